/*
 * Sends a message as a JSON POST over HTTP or HTTPS and turns the server's reply into one of the
 * integer result codes below. upload chooses the connection type from the URL scheme; for https it
 * first builds an SSLContext from asset files named in ServiceParams and gives up with FAILURE if
 * that cannot be built. sendData then sets the request headers, optionally gzips the body, writes
 * it, and on HTTP 200 reads the whole reply through readData and parses it with Gson into a
 * BaseResp. Any exception along the way ends in FAILURE, and no state is kept between calls beyond
 * constants. createTrustManagerFactory builds a trust manager factory from a list of certificate
 * streams.
 */
package com.torberel.sc.analysis.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.torberel.sc.analysis.PointerApplication;
import com.torberel.sc.analysis.modle.Headers;
import com.torberel.sc.analysis.modle.ServiceParams;
import com.torberel.sc.analysis.modle.resp.BaseResp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * 文件上传工具类
 */
public class UploadUtils {


    /**
     * Used for both connect and read timeouts, which HttpURLConnection takes in milliseconds, so
     * 100000000 ms is about 27.8 hours.
     */
    private static final int TIME_OUT = 100000000;



    /**
     * 上传成功
     */
    public static final int SUCCESS = 0;
    /**
     * 上传失败
     */
    public static final int FAILURE = 1;

    /**
     * 存在空值校验失败
     */
    public static final int FAILURE_EXIST_NULL_VALUE = 2;
    /**
     * 客户端密钥（摘要值）不匹配
     */
    public static final int FAILURE_CLIENT_SECRETKEY_NOT_MATCH = 3;


    /**
     * Log tag used only by the log calls in createTrustManagerFactory.
     */
    private static final String TAG = "uploadFile";

    /**
     * Compared against the lowercased URL protocol in upload, so a scheme written as "HTTPS" also
     * takes the TLS path.
     */
    public static final String HTTPS = "https";

    /**
     * POST请求方式
     */
    private static final String METHOD_POST = "POST";

    /**
     * 提交信息至指定服务器
     *
     * @param url           上传地址
     * @param msg           待提交的信息
     * @return 提交结果码
     */
    public static int uploadMsg(String url, Headers headers, String msg, ServiceParams serviceParams) {
        // Delegates unchanged, so it returns the same codes as upload.
        return upload(url, headers, msg, serviceParams);
    }

    /**
     * An empty or null msg returns FAILURE before any connection is opened, and a malformed URL or
     * an I/O error while opening also ends in FAILURE.
     */
    public static int upload(String url, Headers headers, String msg, ServiceParams serviceParams) {

        if (TextUtils.isEmpty(msg)) {
            return FAILURE;
        }
        try {
            URL uri = new URL(url);
            HttpURLConnection connection = null;
            if (uri.getProtocol().toLowerCase().equals(HTTPS)) {
                // https
                HttpsURLConnection conn = (HttpsURLConnection) uri.openConnection();
                connection = conn;
                // getSSLContext returns null when serviceParams is null, so an https upload needs
                // a non-null ServiceParams or it fails here.
                SSLContext sc = getSSLContext(PointerApplication.getContext(), serviceParams);
                if (sc == null) {
                    return FAILURE;
                }
                // The socket factory must be set before the connection is made, which only happens
                // when sendData asks for the output stream.
                conn.setSSLSocketFactory(sc.getSocketFactory());

            } else {
                // http
                connection = (HttpURLConnection) uri.openConnection();
            }

            // Gzip is applied only when serviceParams is non-null and asks for it, so a call with
            // null params sends the body uncompressed.
            return sendData(connection, headers, msg, serviceParams != null && serviceParams.isGzipMsg());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            L.e(e);
        }

        return FAILURE;
    }


    /**
     * The result starts as FAILURE, so a non-200 status, an empty reply body or any exception
     * returns FAILURE; the connection is disconnected in finally on every path.
     */
    private static int sendData(HttpURLConnection conn, Headers headers, String msg, boolean gzipEnabled) {
        int responseValue = FAILURE;
        DataOutputStream dos = null;
        try {

            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);// 允许输入
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false); // 不使用Cache
            conn.setRequestMethod(METHOD_POST); //设置为POST请求方式
            conn.setRequestProperty("Charset", String.valueOf(StandardCharsets.UTF_8));
            // These defaults are set before the caller's headers, and setRequestProperty replaces
            // an existing value, so a Headers entry with the same name overrides them.
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            if (headers != null) {
                for (int i = 0, size = headers.size(); i < size; i++) {
                    conn.setRequestProperty(headers.name(i), headers.value(i));
                }
            }

            // Getting the output stream opens the connection, so every request property has to be
            // set above this line.
            OutputStream outputStream = conn.getOutputStream();
            dos = new DataOutputStream(outputStream);
            String params = msg;
            if (TextUtils.isEmpty(params)) {
                params = "";
            }
            if (gzipEnabled) {
                // The compressed String is written as UTF-8 bytes just like the plain body, and no
                // Content-Encoding header is added here.
                params = GzipUtils.compress(params);
            }
            dos.write(params.getBytes(StandardCharsets.UTF_8));
            dos.flush();
            // Asking for the response code completes the request; only a 200 reply is read and
            // parsed.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = readData(conn);
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    BaseResp baseResp = gson.fromJson(response, BaseResp.class);
                    // A reply with success true gives SUCCESS; otherwise its code is matched
                    // case-insensitively, so "e0003" gives FAILURE_CLIENT_SECRETKEY_NOT_MATCH,
                    // "E0002" gives FAILURE_EXIST_NULL_VALUE, and any other code or a null parse
                    // result gives FAILURE.
                    responseValue = baseResp == null ? FAILURE : (baseResp.isSuccess() ? SUCCESS : ("E0002".equalsIgnoreCase(baseResp.getCode()) ? FAILURE_EXIST_NULL_VALUE : ("E0003".equalsIgnoreCase(baseResp.getCode()) ? FAILURE_CLIENT_SECRETKEY_NOT_MATCH : FAILURE)));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            L.e(e);
        } catch (IOException e) {
            e.printStackTrace();
            L.e(e);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // readData already disconnects after reading, and this call covers the paths where
            // readData was never reached.
            conn.disconnect();
        }
        return responseValue;
    }

    /**
     * Reads the whole response body in 1024-byte chunks; an I/O error leaves the result as "",
     * which sendData treats as FAILURE.
     */
    private static String readData(HttpURLConnection connection) {

        BufferedInputStream input = null;
        ByteArrayOutputStream output = null;
        String data = "";
        try {
            input = new BufferedInputStream(connection.getInputStream());
            output = new ByteArrayOutputStream();
            byte[] size = new byte[1024];
            while (true) {
                int read = input.read(size, 0, size.length);
                if (read == -1) break;// 不断的读取数据
                output.write(size, 0, read);
            }
            // ByteArrayOutputStream.toString() decodes using the platform default charset.
            data = output.toString();
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected once the body is read, so the caller cannot read from
            // it again.
            connection.disconnect();
        }


        return data;
    }


    /**
     * Returns null when serviceParams is null or when any step throws, since the exception is only
     * logged. Key managers are built only when both the key store name and password are non-empty,
     * and trust managers only when a trust store name is given; a null array passed to
     * SSLContext.init makes it fall back to the installed providers' default managers.
     */
    private static SSLContext getSSLContext(Context context, ServiceParams serviceParams) {
        SSLContext sc = null;
        if(serviceParams != null) {
            try {
                String keyStoreType = KeyStore.getDefaultType();
                String clientKeyStoreName = serviceParams.getClientKeyStoreName();
                String clientKeyStorePassword = serviceParams.getClientKeyStorePassword();
                // 获取密钥
                KeyManager[] kms = null;
                if(!TextUtils.isEmpty(clientKeyStoreName) && !TextUtils.isEmpty(clientKeyStorePassword)) {
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // The key store file is opened from the app's assets by name, and the same
                    // password unlocks both the store and the keys at the init call below.
                    InputStream keyFile = context.getResources().getAssets().open(clientKeyStoreName);
                    try {
                        keyStore.load(keyFile, clientKeyStorePassword.toCharArray());
                    } finally {
                        keyFile.close();
                    }
                    // 密钥管理器
                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
                    keyManagerFactory.init(keyStore, clientKeyStorePassword.toCharArray());
                    kms = keyManagerFactory.getKeyManagers();
                }

                String trustKeyStoreName = serviceParams.getTrustKeyStoreName();
                // 获取信任证书
                TrustManager[] tms = null;
                if(!TextUtils.isEmpty(trustKeyStoreName)) {
                    KeyStore trustKeyStore = KeyStore.getInstance(keyStoreType);
                    InputStream trustFile = context.getResources().getAssets().open(trustKeyStoreName);
                    // Loading with null creates an empty key store, which has to be done before
                    // setCertificateEntry can add to it.
                    trustKeyStore.load(null, null);
                    try {
                        BufferedInputStream certificateFile = new BufferedInputStream(trustFile);
                        // Only one certificate is read from the trust file, using the "BC"
                        // provider, and it is stored under the alias "ca".
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
                        trustKeyStore.setCertificateEntry("ca", certificateFactory.generateCertificate(certificateFile));
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } finally {
                        trustFile.close();
                    }
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(trustKeyStore);
                    tms = tmf.getTrustManagers();
                }
                // The key and trust managers built above go into a TLS context, with null letting
                // init pick its default source of randomness.
                sc = SSLContext.getInstance("TLS");
                sc.init(kms, tms, null);
            } catch (Exception e) {
                Log.e(UploadUtils.class.getSimpleName(), e.toString());
            }
        }
        return sc;
    }


    /**
     * 根据给定的证书流创建信任管理器工厂
     */
    private TrustManagerFactory createTrustManagerFactory(List<InputStream> certificates) {

        // Create a KeyStore containing our trusted CAs
        CertificateFactory certificateFactory;
        try {
            // Any failure in creating the certificate factory, the key store or the trust manager
            // factory is logged and returns null instead of throwing.
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            L.e(TAG, "Problem with creating X.509 certificate factory");
            L.e(TAG, e.getMessage());
            return null;
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
        } catch (KeyStoreException e) {
            L.e(TAG, "Exception: " + e.getMessage());
            return null;
        } catch (CertificateException e) {
            L.e(TAG, "Exception: " + e.getMessage());
            return null;
        } catch (NoSuchAlgorithmException e) {
            L.e(TAG, "Exception: " + e.getMessage());
            return null;
        } catch (IOException e) {
            L.e(TAG, "Exception: " + e.getMessage());
            return null;
        }

        // Populate the keystore from the provided certificates.
        int certificateIdx = 0;
        for (InputStream certificateFile : certificates) {
            // The index is incremented before use, so aliases start at "certificate1"; with three
            // streams where the second fails to parse, the entries are certificate1 and
            // certificate3.
            ++certificateIdx;

            BufferedInputStream inputStream = new BufferedInputStream(certificateFile);
            try {
                Certificate certificate = certificateFactory.generateCertificate(inputStream);
                L.d(TAG, "Generated certificate for certificateFile  " + certificateFile);

                // The cast holds because the factory above was created for X.509.
                L.d(TAG, "certificate=" + ((X509Certificate) certificate).getSubjectDN());

                try {
                    keyStore.setCertificateEntry("certificate" + certificateIdx, certificate);
                } catch (KeyStoreException e) {
                    L.e(TAG, "KeyStoreException: " + e.getMessage());
                    continue;
                }
            } catch (CertificateException e) {
                L.e(TAG, "Exception: " + e.getMessage());
                // A stream that cannot be parsed is skipped and the remaining certificates are
                // still added.
                continue;
            } finally {
                try {
                    // Every caller stream is closed here, even when parsing failed, so the method
                    // takes ownership of the streams it is given.
                    certificateFile.close();
                    inputStream.close();
                } catch (IOException e) {
                    L.e(TAG, "IO Exception: " + e.getMessage());
                }
            }
        }

        // Create a TrustManagerFactory with the custom trust information
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            L.e(TAG, "NoSuchAlgorithmException: " + e.getMessage());
            return null;
        }
        try {
            // With an empty list the key store has no entries and the factory is built from that
            // empty store.
            trustManagerFactory.init(keyStore);
        } catch (KeyStoreException e) {
            L.e(TAG, "KeyStoreException: " + e.getMessage());
            return null;
        }
        L.d(TAG, "Successfully created the custom TrustManager factory");

        return trustManagerFactory;
    }


}
