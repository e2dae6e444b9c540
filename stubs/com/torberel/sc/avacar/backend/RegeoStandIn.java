package com.torberel.sc.avacar.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the map provider's reverse-geocoding server, which the map search SDK
 * (GeocodeSearch.getFromLocationAsyn) asks with POST https://...amap.com/v3/geocode/regeo and which
 * can't be reached here. It is an HTTPS proxy on 127.0.0.1: the JVM's https.proxyHost/proxyPort
 * send the SDK's CONNECT here, it answers 200 and ends TLS itself with the certificate of the key
 * store that the system property avacar.regeo.keyStore names (made for *.amap.com at build time,
 * password changeit; the JVM trusts it through javax.net.ssl.trustStore). A regeo request gets the
 * nearest place of the data file beside it (places.json) as its formatted address; anything else
 * gets 404.
 */
public class RegeoStandIn {

    public static final String KEY_STORE_PROPERTY = "avacar.regeo.keyStore";

    private final JsonArray places;
    private ServerSocket server;

    public RegeoStandIn() throws IOException {
        try (InputStream in = RegeoStandIn.class.getResourceAsStream("places.json")) {
            places = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class);
        }
    }

    public static void main(String[] args) throws Exception {
        new RegeoStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 18443);
    }

    public RegeoStandIn start(int port) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEY_STORE_PROPERTY))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread connection = new Thread(() -> serve(client, tls), "regeo-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "regeo-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The proxy's CONNECT, then the requests inside the tunnel. */
    private void serve(Socket client, SSLContext tls) {
        try (Socket plain = client) {
            String[] connect = readHead(plain.getInputStream()).get("").split(" ");
            if (!"CONNECT".equals(connect[0])) {
                answer(plain.getOutputStream(), 404, "");
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String host = connect[1].substring(0, connect[1].lastIndexOf(':'));
            try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(plain, host, plain.getPort(), true)) {
                tunnel.setUseClientMode(false);
                Map<String, String> head = readHead(tunnel.getInputStream());
                byte[] body = new byte[Integer.parseInt(head.getOrDefault("content-length", "0"))];
                for (int read = 0; read < body.length; ) {
                    int n = tunnel.getInputStream().read(body, read, body.length - read);
                    if (n < 0) break;
                    read += n;
                }
                String[] request = head.get("").split(" ");
                if ("POST".equals(request[0]) && request[1].startsWith("/v3/geocode/regeo")) {
                    JsonObject place = regeo(form(new String(body, StandardCharsets.UTF_8)).get("location"));
                    System.out.println("[regeo] " + host + " " + place.getAsJsonObject("regeocode").get("formatted_address").getAsString());
                    answer(tunnel.getOutputStream(), 200, place.toString());
                } else {
                    answer(tunnel.getOutputStream(), 404, "");
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[regeo] " + e);
        }
    }

    /** The request line under "", the headers under their lower-case names. */
    private static Map<String, String> readHead(InputStream in) throws IOException {
        Map<String, String> head = new HashMap<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            if (c != '\n') {
                if (c != '\r') line.write(c);
                continue;
            }
            String text = line.toString("UTF-8");
            line.reset();
            if (text.isEmpty()) break;
            if (!head.containsKey("")) {
                head.put("", text);
            } else if (text.indexOf(':') > 0) {
                head.put(text.substring(0, text.indexOf(':')).trim().toLowerCase(Locale.US), text.substring(text.indexOf(':') + 1).trim());
            }
        }
        if (!head.containsKey("")) throw new IOException("no request");
        return head;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void answer(OutputStream out, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json;charset=UTF-8"
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The nearest place of the data file to "lon,lat", as the provider's answer. */
    JsonObject regeo(String location) {
        String[] lonLat = location.split(",");
        double lon = Double.parseDouble(lonLat[0]), lat = Double.parseDouble(lonLat[1]);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLon = (place.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = place;
            }
        }
        JsonObject component = new JsonObject();
        component.addProperty("country", "中国");
        component.addProperty("province", nearest.get("province").getAsString());
        component.addProperty("city", nearest.get("city").getAsString());
        component.addProperty("district", nearest.get("district").getAsString());
        component.addProperty("township", nearest.get("name").getAsString());
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", nearest.get("province").getAsString() + nearest.get("city").getAsString()
                + nearest.get("district").getAsString() + nearest.get("name").getAsString());
        regeocode.add("addressComponent", component);
        // These lists are always empty in this stub, while the real provider can fill them with
        // nearby points of interest, roads, crossings and areas.
        for (String list : new String[]{"pois", "roads", "roadinters", "aois"}) regeocode.add(list, new JsonArray());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("info", "OK");
        answer.addProperty("infocode", "10000");
        answer.add("regeocode", regeocode);
        return answer;
    }
}
