/*
 * Connects Java callers to a native dongle library. A reader thread passes incoming bytes to the
 * native side through lib_fromNet. Outgoing bytes come back through from_lib_toNet into sendToNet.
 * handleMessage decodes serialized Request replies and sends each one, by the integer handle in
 * its extra field, to whoever is waiting for it. Most blocking operations follow one pattern: a
 * lib_ call returns a handle, waitForResult parks on a one-slot queue kept for that handle in
 * pendingResults, and deliverResult fills that queue, while handle -1 carries unsolicited data
 * objects to data listeners. Most listener events are posted to one single-thread executor, each
 * working over a copy of a synchronized listener list. A token fetched after PIN authentication is
 * encrypted with an RSA key pair kept in the Android keystore and written to an app file named by
 * a SHA-1 of the alias, and is read back the same way for token authentication.
 */
package com.mivanix.datlib;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.mivanix.proto.Ack;
import com.mivanix.proto.Blob;
import com.mivanix.proto.Bounds2;
import com.mivanix.proto.Datum;
import com.mivanix.proto.Envelope;
import com.mivanix.proto.InnerMessage;
import com.mivanix.proto.PageMessage;
import com.mivanix.proto.Request;
import com.mivanix.proto.SubscribeResponse;
import com.mivanix.proto.UnsubscribeResult;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * Implements Connection for callers and is also its own IConnectionListener and IDataListener, so
 * its on... methods are both part of the public surface and the place where events are passed on
 * to the registered listeners.
 */
final public class ConnectionImpl implements Connection, IConnectionListener, IDataListener {
    /**
     * lib_startUpdate returns a session handle. sendUpdateChunk and sendUpdateComplete pass that
     * handle back as res and wait on it, and they ignore what lib_sendUpdateData and
     * lib_completeUpdate return.
     */
    native int lib_startUpdate(long fileSize);
    native int lib_sendUpdateData(int res, byte[] updateData, long dataSize);
    native int lib_completeUpdate(int res, byte[] signature, long signatureSize);
    native int lib_switchToServiceMode();

    /**
     * isConnected asks lib_isConnected every time, and waitForResult calls lib_cancelOp after
     * every wait, so these four are the only connection state there is.
     */
    native boolean lib_cancelOp();
    native boolean lib_connect();
    native void lib_disconnect();
    native boolean lib_isConnected();

    /**
     * lib_getToken and lib_resetToken return handles that are waited on. The int from
     * lib_authenticateByToken is never waited on.
     */
    native int lib_getToken();
    native int lib_resetToken();
    native int lib_authenticateByToken(byte[] token);
    native boolean lib_isAuthenticatedByToken();

    /**
     * Passes the alias and PIN to the native library for authentication.
     *
     * @param alias
     *            alias
     *
     * @param pin
     *            pin
     */
    native void lib_authenticateByPIN(String alias, String pin);

    /**
     * queries authentication status
     *
     * @return true on authentication success
     */
    native boolean lib_isAuthenticatedByPIN();

    /**
     * Each query below returns a handle that is given to waitForResult, which fails at once and
     * cancels when the handle is 0.
     */
    native int lib_getDataObject(int nb);

    native int lib_getFirmwareStatus();

    native int lib_getAvailableDiagParameters();

    native int lib_getSupportedDiagParameters();

    native int lib_getDiagStatus();

    native void lib_hangUpSimulation();

    native int lib_subscribeObject(int nb, int period);

    native int lib_unsubscribeObject(int res);

    native int lib_readMemoryAsync(int addr, int size);

    native int lib_getDongleSerialNumber();

    native int lib_getDongleHWRevision();

    /**
     * The connect methods call this with an empty array and length -1 before connecting. The
     * stream reader also passes the -1 that read returns at end of stream, before it throws.
     */
    native void lib_fromNet(byte[] bytes, long length);

    /**
     * sendPDU2 fills the parameters named res and len with its protocol and canID arguments, then
     * waits 5000 ms on the returned handle.
     */
    native int lib_sendPDU(int res, int code, int len, TPDUCommunicationParameter[] params, TPDURequest[] requests);

    native String lib_getLibVersion();

    native int lib_getCymotiveVersion();

    /**
     * Every traversal copies the list while holding the list's own monitor, so callbacks run with
     * no lock held, and a listener may add or remove listeners while it is being called.
     */
    private final List<IConnectionListener> connectionListeners = Collections.synchronizedList(new ArrayList<IConnectionListener>());
    private final List<IDataListener> dataListeners = Collections.synchronizedList(new ArrayList<IDataListener>());

    /**
     * Keystore alias used to store and look up the token, not the token bytes themselves. It is
     * set by the connect methods, and authenticateWithStoredToken does nothing while it is null.
     */
    String token = null;

    static final DatLog log = new DatLog();

    /**
     * One thread runs every posted callback in the order it was submitted. These callbacks never
     * run on the reader thread or on the caller's thread, and never at the same time as each
     * other.
     */
    ExecutorService callbackExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Maps an operation handle to a queue of capacity one that the waiter and the deliverer share.
     * Whichever of them reaches createResultQueue first creates it, so a reply that arrives before
     * the wait starts is kept.
     */
    private ConcurrentHashMap<Integer, BlockingQueue<Object>> pendingResults = new ConcurrentHashMap<Integer, BlockingQueue<Object>>();
    /**
     * Maps a data object id to every native subscription handle made for it, so one
     * unsubscribeObject releases all of them.
     */
    private ConcurrentHashMap<Integer, ArrayList<Integer>> subscriptions = new ConcurrentHashMap<Integer, ArrayList<Integer>>();

    /**
     * Set only by connect2. While channel is non-null, sendToNet sends datagrams to address and
     * ignores outputStream.
     */
    private SelectableChannel channel;
    private Selector selector;

    /**
     * Passed on as the padding choice when a token is stored after PIN authentication. False
     * selects the padded RSA transformations.
     */
    boolean noPadding = false;
    boolean ready = true;
    private String lastResponse;

    private static boolean initialized = false;

    /**
     * Its single permit stops two closeConnection calls from running the teardown at the same
     * time, for example the reader's close on error and a caller's disconnect.
     */
    private Semaphore disconnectLock = new Semaphore(1);

    KeyStore m_keyStore;
    private InetSocketAddress address;
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * The thread that feeds lib_fromNet. It is non-null while a reader is live, and the connect
     * methods use that to refuse a second connect.
     */
    private Thread readerThread;
    /**
     * Used only to find the cache directory in performUpdateFromStreams. The token file paths call
     * getApplication again instead.
     */
    Application application;

    /**
     * Both lookups are best effort: a failure prints its stack trace and leaves that field null.
     * AndroidKeyStore has to be loaded, here with a null parameter, before containsAlias, getKey
     * or deleteEntry can be used.
     */
    protected ConnectionImpl() {
        try {
            application = getApplication();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            m_keyStore = KeyStore.getInstance("AndroidKeyStore");
            m_keyStore.load(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // The native libraries load once, when the class is initialised, so every native method
        // above is bound before any instance exists. A missing library makes class loading fail.
        DatLog.setLevel(5);
        System.loadLibrary("mbedtls");
        System.loadLibrary("protobuf");
        System.loadLibrary("dongle");
        System.loadLibrary("dongles");
        System.loadLibrary("dat");
    }

    /**
     * Gets the process Application through ActivityThread.currentApplication by reflection, so no
     * Context has to be passed in. Each token store and retrieve calls it again to reach the files
     * directory.
     */
    public static Application getApplication() throws Exception {
        final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        final Method method = activityThreadClass.getMethod("currentApplication");
        return (Application) method.invoke(null, (Object[]) null);
    }

    /**
     * The native side reports update progress as an Integer equal to one of these ordinals. The
     * three update steps each compare the reply with the ordinal they expect, so the order of
     * these constants must not change.
     */
    enum UpdateState {
        UPDATE_NONE, UPDATE_STARTED, UPDATE_FAILED, UPDATE_COMPLETE, UPDATE_CHUNK_SENT,
    }

    @Override
    public void HangUpSimulation() {
        lib_hangUpSimulation();

    }

    @Override
    public void connect(InputStream in, OutputStream out) throws IOException, DatlibException {
        connectStreams(in, out, null);
    }

    @Override
    public void connect(InputStream ins, OutputStream outs, String token) throws IOException, DatlibException {
        connectStreams(ins, outs, token);
    }

    /**
     * The streams and alias are set before the native side is reset, and any open connection is
     * closed first. The reader starts before lib_connect because incoming bytes reach the native
     * side only through it. A failed lib_connect stops the reader and throws.
     */
    public void connectStreams(InputStream ins, OutputStream outs, String token) throws IOException, DatlibException {

        inputStream = ins;
        outputStream = outs;
        this.token = token;

        lib_fromNet(new byte[0], -1);

        if (isConnected()) {
            disconnect();
        }

        // readerThread is cleared only by closeConnection or by a failed lib_connect. A reader
        // that is still set after the disconnect above therefore makes this connect throw.
        if (readerThread != null) {
            DatLog.warn("connect2", "Previous execution still in progress");
            throw new DatlibException("Previous execution still in progress");
        }

        // The reader holds the stream in a final local, so a later connect that replaces
        // inputStream does not change what this thread reads.
        final InputStream in = inputStream;
        readerThread = new Thread(new Runnable() {
            public void run() {

                // Each read of at most 1024 bytes goes to the native side exactly as received; no
                // message boundaries are found on the Java side.
                final int capacity = 1024;

                try {
                    final byte[] barray = new byte[capacity];

                    while (true) {
                        final int size = in.read(barray);

                        // The interrupt flag is checked only after read returns, so the bytes of
                        // that read are dropped once the thread has been stopped.
                        if (Thread.currentThread().isInterrupted())
                            return;

                        // At end of stream size is -1. It is still passed on before the loop
                        // throws, so the native side also sees the end.
                        lib_fromNet(barray, size);

                        if (size < 0)
                            throw new IOException("End of stream");
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    // An interrupted reader was stopped by closeConnection or by a failed connect,
                    // so it returns without closing the connection a second time.
                    if (Thread.currentThread().isInterrupted())
                        return;

                    try {
                        // Any other read failure closes the connection with that exception, so
                        // connection listeners get onConnectionClosedOnError.
                        closeConnection(e);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (DatlibException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
            }
        });
        readerThread.start();

        if (!lib_connect()) {
            // The reader is cleared under the same instance lock that closeConnection uses, so
            // this cleanup and a concurrent close do not both act on the same thread object.
            synchronized (this) {
                if (readerThread != null) {
                    readerThread.interrupt();
                    readerThread = null;
                }
            }
            throw new DatlibException();
        }

        onConnectionSuccessful();
    }

    protected void connect2(SelectableChannel chan, InetSocketAddress addr) throws IOException, DatlibException {
        connect2(chan, addr, null);
    }

    /**
     * Same flow as connectStreams, but over a datagram channel. The channel is registered for
     * reads with a new selector, and sendToNet sends to addr for as long as channel stays set.
     * Unlike connectStreams, this also clears the subscription record.
     */
    public void connect2(SelectableChannel chan, InetSocketAddress addr, String token) throws IOException, DatlibException {
        address = addr;
        channel = chan;
        this.token = token;
        subscriptions.clear();

        lib_fromNet(new byte[0], -1);

        // register throws IllegalBlockingModeException for a blocking channel, so the channel is
        // switched to non-blocking first.
        channel.configureBlocking(false);

        selector = Selector.open();

        channel.register(selector, SelectionKey.OP_READ, channel);

        if (isConnected()) {
            disconnect();
        }

        if (readerThread != null) {
            DatLog.warn("connect2", "Previous execution still in progress");
            throw new DatlibException("Previous execution still in progress");
        }

        readerThread = new Thread(new Runnable() {
            public void run() {

                final int capacity = 1024;

                try {
                    while (true) {
                        // select blocks until a datagram is ready. Interrupting this thread makes
                        // select return, and the check below turns that into an exception that
                        // ends the loop.
                        selector.select();
                        if (Thread.currentThread().isInterrupted())
                            throw new InterruptedException();
                        Iterator<SelectionKey> i = selector.selectedKeys().iterator();

                        while (i.hasNext()) {
                            SelectionKey key = i.next();
                            // Selected keys have to be removed by hand; a key left in the set
                            // would be handled again on the next pass.
                            i.remove();

                            SelectableChannel c = (SelectableChannel) key.channel();

                            if (key.isReadable()) {
                                // Each datagram gets a new buffer. receive keeps at most 1024
                                // bytes and discards the rest of a longer datagram.
                                ByteBuffer buf = ByteBuffer.allocate(capacity);
                                buf.clear();
                                DatagramChannel dchan = (DatagramChannel) c;
                                dchan.receive(buf);
                                // After receive, position is the datagram length. If no datagram
                                // was waiting, receive returns null and size is 0. Only the first
                                // size bytes of the backing array hold data.
                                int size = buf.position();
                                buf.flip();
                                byte[] barray = buf.array();

                                lib_fromNet(barray, size);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Unlike the stream reader, this path calls closeConnection even after an
                    // interrupt. The selector and the channel are closed first, so the key is
                    // cancelled before listeners are told.
                    try {
                        selector.close();
                        channel.close();
                        closeConnection(e);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (DatlibException e1) {
                        e1.printStackTrace();
                    }
                    log.info("run", "left...");

                    return;
                }
            }
        });
        readerThread.start();

        if (!lib_connect())
            throw new DatlibException();

        onConnectionSuccessful();
    }

    /**
     * Collections.synchronizedList needs its own monitor held for any traversal, so the copy is
     * taken inside that lock and the caller iterates the copy without it.
     */
    private ArrayList<IConnectionListener> copyConnectionListeners() {
        synchronized (connectionListeners) {
            return new ArrayList<>(connectionListeners);
        }
    }

    /**
     * Tears the connection down in a fixed order. Listeners are told first, while isConnected
     * still returns true; then the reader is stopped, then lib_cancelOp and lib_disconnect run. A
     * null e reports a routine close and any other value a close on error. It does nothing when
     * the connection is not open, an interrupt while waiting for the permit abandons the close,
     * and exceptions raised during teardown are printed, not thrown.
     */
    void closeConnection(Exception e) throws IOException, DatlibException {

        log.info("ENTER", "disconnect");

        try {
            disconnectLock.acquire();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return;
        }

        try {

            if (isConnected() == false)
                return;

            if (e == null)
                onConnectionClosed(true);
            else
                onConnectionClosedOnError(e);

            synchronized (this) {
                if (readerThread != null) {
                    assert (readerThread.getId() != Thread.currentThread().getId());

                    readerThread.interrupt();
                    readerThread = null;
                }

            }

            lib_cancelOp();

            lib_disconnect();

        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        } finally {
            // The permit is released on every path after the acquire succeeded, including the
            // early return when the connection is not open.
            disconnectLock.release();
        }
    }

    @Override
    public void disconnect() throws IOException, DatlibException {
        closeConnection(null);
    }

    /**
     * Snapshot of one device status report. statusCode is matched against the DiagnosticStatus
     * codes. authState is 1 for PIN and 2 for token authentication, and any other value reports
     * neither.
     */
    class DongleStatusImpl implements IDongleStatus {

        int statusCode;
        int authState;

        @Override
        public boolean isAuthenticatedByPIN() {
            return (authState == 1);
        }

        @Override
        public boolean isAuthenticatedByToken() {
            return (authState == 2);
        }

        public DongleStatusImpl(int s, int i) {
            statusCode = s;
            authState = i;
        }

        /**
         * Compares the raw code with each constant's getCode in turn. A code that matches none
         * returns UNKNOWNERRORREASON, unless assertions are enabled, in which case the assert
         * throws first.
         */
        @Override
        public DiagnosticStatus getDiagnosticStatus() {
            if (DiagnosticStatus.DEVICEISBUSY.getCode() == statusCode)
                return DiagnosticStatus.DEVICEISBUSY;

            if (DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS.getCode() == statusCode)
                return DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS;

            if (DiagnosticStatus.CONFIGUREDANDNOTCONNECTED.getCode() == statusCode)
                return DiagnosticStatus.CONFIGUREDANDNOTCONNECTED;

            if (DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION.getCode() == statusCode)
                return DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION;

            if (DiagnosticStatus.CONFIGUREDANDCONNECTED.getCode() == statusCode)
                return DiagnosticStatus.CONFIGUREDANDCONNECTED;

            if (DiagnosticStatus.NOTCONFIGUREDANDNOTCONNECTED.getCode() == statusCode)
                return DiagnosticStatus.NOTCONFIGUREDANDNOTCONNECTED;

            if (DiagnosticStatus.ERRORCORRUPTEDDEVICE.getCode() == statusCode)
                return DiagnosticStatus.ERRORCORRUPTEDDEVICE;

            if (DiagnosticStatus.ERRORMEMORYPROBLEM.getCode() == statusCode)
                return DiagnosticStatus.ERRORMEMORYPROBLEM;

            if (DiagnosticStatus.CONNECTIONRESET.getCode() == statusCode)
                return DiagnosticStatus.CONNECTIONRESET;

            if (DiagnosticStatus.PROTOBUFDECODEERROR.getCode() == statusCode)
                return DiagnosticStatus.PROTOBUFDECODEERROR;

            if (DiagnosticStatus.UNKNOWNERRORREASON.getCode() == statusCode)
                return DiagnosticStatus.UNKNOWNERRORREASON;

            assert (false);
            return DiagnosticStatus.UNKNOWNERRORREASON;
        }

        @Override
        public String toString() {
            return String.format("DeviceStatus -> {%s; %s; %s;}", getDiagnosticStatus().getDescription(), isAuthenticatedByPIN(),
                    isAuthenticatedByToken());
        }
    }

    /**
     * Built from the Bounds2 reply to a firmware status request. currentAppMode is set to USER_APP
     * whatever the reply says, and updateInProgress is true when the reply's end column is
     * non-zero.
     */
    class FirmwareStatusImpl implements IFWStatus {

        String dbVersion;
        AppMode currentAppMode;
        String serviceAppVersion;
        String userAppVersion;
        String uLoaderVersion;
        boolean updateInProgress;

        public FirmwareStatusImpl(Bounds2 bounds) {
            // The start line becomes dbVersion as a decimal string. The second version blob
            // becomes the service app version, the first the user app version and the third the
            // loader version.
            dbVersion = String.format("%d", bounds.getStartLine());
            currentAppMode = AppMode.USER_APP;
            serviceAppVersion = formatVersion(bounds.getSecond().getVersion());
            userAppVersion = formatVersion(bounds.getFirst().getVersion());
            uLoaderVersion = formatVersion(bounds.getThird().getVersion());
            updateInProgress = (bounds.getEndColumn() != 0);
        }

        String formatVersion(ByteString bb) {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bb.size() && i < 4; i++) {
                sb.append(String.format(".%d", bb.byteAt(i)));
            }
            return sb.substring(1);
        }

        @Override
        public AppMode getCurrentAppMode() {
            return currentAppMode;
        }

        @Override
        public String getDbVersion() {
            return dbVersion;
        }

        @Override
        public String getServiceAppVersion() {
            return serviceAppVersion;
        }

        @Override
        public String getUserAppVersion() {
            return userAppVersion;
        }

        @Override
        public String getuLoaderVersion() {
            return uLoaderVersion;
        }

        @Override
        public boolean isUpdateInProgress() {
            return updateInProgress;
        }

        @Override
        public String toString() {
            return String.format("IFWStatusImpl -> {" + " m_CurrentAppMode = %s;" + "                    m_DbVersion = %s;"
                    + "                    m_ServiceAppVersion = %s;" + "                    m_UserAppVersion = %s;"
                    + "                    m_uLoaderVersion = %s;" + "                    m_isUpdateInProgress = %s;" + "}",
                    currentAppMode.toString(), dbVersion, serviceAppVersion, userAppVersion, uLoaderVersion, updateInProgress);
        }

    }

    /////////
    // Access to the lib's.

    public void from_lib_toNet(byte[] a) {
        // Outgoing bytes go straight to sendToNet on the calling thread, with no queue in between.
        sendToNet(a);
    }

    /**
     * Builds one PDUResponse from an error code and an array of serialized Request messages, one
     * row per element. Each fragment's width, height, offset and depth fill the row's index,
     * timestamp, CAN id and error code, and FragmentID stays -1. With assertions off, a message
     * without a fragment yields a row built from protobuf's default Ack. A parse failure drops the
     * whole response; otherwise data listeners receive it on the callback thread.
     */
    public void from_lib_onPDUResponse(int moe, Object[] params) {

        try {
            PDUResponse r = new PDUResponse();

            r.ErrorCode = moe;
            r.FragmentID = -1; // unknown!

            int size = params.length;
            r.rows = new PDUResponse.PDURow[size];

            for (int i = 0; i < size; i++) {
                Object msg = params[i];

                Request req = parseResponse((byte[]) msg);

                if (req.hasPduFragment() == false) {
                    log.debug("from_lib_onPDUResponse", "Received isn't PDUFragment!!!");
                    assert (false);
                }

                Ack ack = req.getPduFragment();

                r.rows[i] = new PDUResponse.PDURow();
                r.rows[i].index = ack.getWidth();
                r.rows[i].timestamp = ack.getHeight();
                r.rows[i].canId = ack.getOffset();
                r.rows[i].errorCode = ack.getDepth();

                int l = ack.getPayload().size();
                r.rows[i].data = new byte[l];
                // The payload is copied into a new array for each row, so every row owns its
                // bytes.
                ack.getPayload().copyTo(r.rows[i].data, 0, 0, l);
            }

            onPDUresponse(r);

        } catch (DatlibException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Hands the payload to deliverResult unchanged. It returns the handle when the payload was
     * queued or dispatched, and 0 when it was dropped.
     */
    public int notifyWithResult(int reply, Object payload) {
        return deliverResult(reply, payload);
    }

    public void onAnyMessage(Object result) {
        this.handleMessage(result);
    }

    /**
     * Decodes one serialized Request and delivers the first reply kind it matches to the handle in
     * its extra field. Diagnostic status and data object replies pass on the raw bytes, because
     * fetchDiagStatus and parseDataObject parse them again. An empty result becomes "", an error
     * an ErrorCodeException, a string result the String, an int result an Integer, and subscribe
     * or unsubscribe replies a Boolean that is true only for status OK. A message of any other
     * kind, or one that fails to parse, is dropped.
     */
    void handleMessage(Object result) {
        try {

            byte[] data = (byte[]) result;

            Request request = parseResponse((byte[]) result);

            try {
                request.hasNotification();
                request.hasPduFragment();
                request.hasIntResult();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }

            if (request.hasDiagStatus()) {
                deliverResult(request.getExtra(), result);
            } else if (request.hasEmptyResult()) {
                deliverResult(request.getExtra(), "");
            } else if (request.hasError()) {
                deliverResult(request.getExtra(), new ErrorCodeException(request.getError().getKey().toString(), request.getError().getKey().getNumber()));
            } else if (request.hasStringResult()) {
                int reply = request.getExtra();
                // The last string reply is also kept in lastResponse before it is delivered.
                lastResponse = request.getStringResult().getKey();
                deliverResult(reply, lastResponse);
            } else if (request.hasToken()) {
                int reply = request.getExtra();
                Blob v = request.getToken();

                // A missing or empty token is delivered to the waiter for this handle as a
                // DatlibException.
                if (v != null && v.getInitializedFlag()) {
                    ByteString td = v.getValue();
                    if (td == null || td.isEmpty())
                        deliverResult(reply, new DatlibException("Empty tocken received ..."));
                    else
                        deliverResult(reply, td.toByteArray());
                } else {
                    deliverResult(reply, new DatlibException("Got no token in responce ..."));
                }
            } else if (request.hasIntResult()) {
                int reply = request.getExtra();
                Integer v = new Integer(request.getIntResult().getValue());
                deliverResult(reply, v);
            } else if (request.hasDataObject()) {
                // An extra of 0 marks an unsolicited data object. It is sent to -1, so
                // deliverResult parses it and passes it to data listeners. A non-zero extra
                // completes a getDataObject wait.
                int replyHash = request.getExtra();
                if (replyHash != 0) {
                    deliverResult(replyHash, result);
                } else {
                    deliverResult(-1, result);
                }
            } else if (request.hasSubscribeResponse()) {
                int reply = request.getExtra();
                SubscribeResponse.Status status = request.getSubscribeResponse().getStatus();

                Boolean v = (status == SubscribeResponse.Status.OK);
                deliverResult(reply, v);
            } else if (request.hasUnsubscribeResult()) {
                int reply = request.getExtra();
                UnsubscribeResult.Code status = request.getUnsubscribeResult().getStatus();

                Boolean v = (status == UnsubscribeResult.Code.OK);
                deliverResult(reply, v);
            }
        } catch (DatlibException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sends over the datagram channel to address whenever channel is set, writes to outputStream
     * otherwise, and does nothing when neither is set. Each call sends the whole array as one
     * datagram or one write. Every failure is printed, so callers are not told that a send failed.
     */
    public void sendToNet(byte[] bytes) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(bytes);

            if (channel != null) {
                try {
                    DatagramChannel dchan = (DatagramChannel) channel;
                    dchan.send(buf, address);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (outputStream != null){
                try {
                    outputStream.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the keystore-backed store on API 23 and later and the legacy store below that, with the
     * instance's noPadding field as the padding choice. On failure it logs the token's length,
     * never its contents, and rethrows.
     */
    public void onTokenStore(String alias, Object token) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                storeTokenWithKeyStore(alias, token, noPadding);
            } else {
                storeTokenLegacy(alias, token, noPadding);
            }
        } catch (Exception e) {
            if (token != null) {
                byte[] btoken = (byte[]) token;
                log.error("TS", String.format("%s -> %d %s %s", e, btoken.length, alias, "<hidden>"));
            } else
                log.error("TS", String.format("%s -> %d %s %s", e, -1, alias, "<null>"));
            throw e;
        }

    }

    /**
     * Same dispatch as onTokenStore but with the padding given by the caller. acquireToken calls
     * it with the alias held in the token field.
     */
    public void storeToken(String alias, Object token, boolean noPadding) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                storeTokenWithKeyStore(alias, token, noPadding);
            } else {
                storeTokenLegacy(alias, token, noPadding);
            }
        } catch (Exception e) {
            if (token != null) {
                byte[] btoken = (byte[]) token;
                log.error("TS", String.format("%s -> %d %s %s", e, btoken.length, alias, "<hidden>"));
            } else
                log.error("TS", String.format("%s -> %d %s %s", e, -1, alias, "<null>"));
            throw e;
        }
    }

    /**
     * Dispatches by API level like storeToken. noPadding has to match the flag used when the token
     * was stored, because the file can only be decrypted with the same transformation. That is why
     * authenticateWithStoredToken tries false and then true.
     */
    public byte[] retrieveToken(String alias, boolean noPadding) throws Exception {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return retrieveTokenWithKeyStore(alias, noPadding);
            } else {
                return retrieveTokenLegacy(alias, noPadding);
            }
        } catch (Exception e) {
            byte[] ret = null;
            if (ret != null)
                log.error("TG", String.format("%s -> %d %s %s", e, ret.length, alias, Base64.encodeToString(ret, 1)));
            else
                log.error("TG", String.format("%s -> %d %s %s", e, -1, alias, "<null>"));
            throw e;
        }
    }

    /**
     * Sends the signature to close the session and waits on the session handle res. A reply other
     * than UPDATE_COMPLETE throws OperationException of type OP_CONFIGUPDATE_CLOSE carrying that
     * reply; an interrupt throws the same type with code -1. A timeout comes out of waitForResult
     * as OP_TIMEOUT.
     */
    private void sendUpdateComplete(int res, byte[] signature, int s) throws DatlibException {
        lib_completeUpdate(res, signature, s);

        log.info("_sendComplete", String.format("%d > [ / %d]", res, s));

        try {
            // The cast throws ClassCastException when the reply is not an Integer, for example the
            // "" that an empty result is delivered as.
            Integer result = (Integer) waitForResult(res);

            if (result != UpdateState.UPDATE_COMPLETE.ordinal())
                throw new OperationException(OperationException.OperationType.OP_CONFIGUPDATE_CLOSE, result, "Can't close configuration update session");

        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new OperationException(OperationException.OperationType.OP_CONFIGUPDATE_CLOSE, -1, "Configuration update terminated on closing session");
        }

    }

    /**
     * Sends one chunk and waits on the session handle res for UPDATE_CHUNK_SENT. totalSize is only
     * logged, and performUpdate passes the chunk's starting offset in it.
     */
    private void sendUpdateChunk(int res, byte[] chunk, int totalSize, int chunkSize) throws DatlibException {
        lib_sendUpdateData(res, chunk, chunkSize);

        log.info("_sendUpdateChunk", String.format("%d -> [%d / %d]", res, totalSize, chunkSize));

        try {
            Integer result = (Integer) waitForResult(res);

            if (result != UpdateState.UPDATE_CHUNK_SENT.ordinal())
                throw new OperationException(OperationException.OperationType.OP_CONFIGUPDATE_SEND, result, String.format("Can't send configuration update chunk"));

        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new OperationException(OperationException.OperationType.OP_CONFIGUPDATE_SEND, -1, "Configuration update terminated on sending chunk");
        }

    }

    /**
     * Opens the update session and returns its handle, which the chunk and completion calls reuse.
     * A handle of 0 fails at once inside waitForResult, and a reply other than UPDATE_STARTED
     * throws OP_CONFIGUPDATE_OPEN.
     */
    private int startUpdate(int size) throws DatlibException {
        int res = lib_startUpdate(size);

        log.info("_startUpdate", String.format("%d -> [ / %d ]", res, size));

        try {
            Integer result = (Integer) waitForResult(res);

            if (result != UpdateState.UPDATE_STARTED.ordinal())
                throw new OperationException(OperationException.OperationType.OP_CONFIGUPDATE_OPEN, result, "Can't start configuration update session");

        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new OperationException(OperationException.OperationType.OP_CONFIGUPDATE_OPEN, -1, "Configuration update terminated on openning session");
        }
        return res;
    }

    /**
     * Runs after every wait, whatever its outcome, and removes the handle's queue. A queue that
     * still holds an item here got a reply after the poll had already given up, and that reply is
     * discarded with the queue.
     */
    private void freeSlot(int reply) {
        synchronized (pendingResults) {

            BlockingQueue<Object> o = pendingResults.remove(reply);

            if (o == null) {
                log.info("freeSlot", String.format("No such transaction: %s", reply));
            } else {
                int sz = o.size();
                if (sz != 0)
                    log.info("freeSlot", String.format("Transaction wasn't finished: %s (sz:%s)", reply, sz));
            }
        }
    }

    private Object waitForResult(Integer h) throws DatlibException, InterruptedException {
        // 3000 ms is the default wait. sendPDU2 waits 5000 ms and fetchDataObject 20000 ms.
        return waitForResult(h, 3000);
    }

    /**
     * Blocks for up to timeout ms waiting for the reply to handle h. A handle of 0 is treated as a
     * failed call: it cancels and throws at once. After the poll, lib_cancelOp always runs. A null
     * poll becomes OP_TIMEOUT carrying the elapsed ms; for example, with 3000 ms and no reply the
     * message reads about "Timeout (3001 ms > 3000 ms)". A DatlibException delivered as the reply
     * is thrown here, and freeSlot runs on every path.
     */
    private Object waitForResult(Integer h, long timeout) throws DatlibException, InterruptedException {

        log.info("waitForResult", String.format("%d", h));

        if (h == 0) {
            lib_cancelOp();
            throw new DatlibException("Operation failed...");
        }

        try {

            long startTime = System.currentTimeMillis();

            Object result = createResultQueue(h).poll(timeout, TimeUnit.MILLISECONDS);

            long duration = System.currentTimeMillis() - startTime;

            lib_cancelOp();

            if (result == null)
                throw new OperationException(OperationException.OperationType.OP_TIMEOUT, (int) duration,
                        String.format("Timeout (%d ms > %s ms)", duration, timeout));
            if (result instanceof DatlibException) {
                throw (DatlibException) result;
            }

            return result;
        } catch (InterruptedException ex) {
            lib_cancelOp();
            throw ex;
        } finally {
            freeSlot(h);
        }
    }

    /**
     * putIfAbsent under the pendingResults lock gives the waiter and the deliverer the same
     * one-slot queue, whichever arrives first. The same lock keeps this step and freeSlot's
     * removal from overlapping.
     */
    private BlockingQueue<Object> createResultQueue(Integer h) {
        synchronized (pendingResults) {
            BlockingQueue<Object> bq = new ArrayBlockingQueue<Object>(1);

            BlockingQueue<Object> currentQueue = pendingResults.putIfAbsent(h, bq);

            if (currentQueue == null)
                currentQueue = bq;

            return currentQueue;
        }
    }

    private int deliverResult(int hash, Object result) {
        // hash > 0 - result of a pending operation
        // hash == -1 - unsolicited data object
        // returns 0 when the result was not delivered

        log.info("notifyWithResult", String.format("%d", hash));

        // A positive handle offers the result to its queue for up to 100 ms. The queue holds one
        // item, so a second reply for a handle whose first reply has not been taken yet fails the
        // offer and returns 0. A successful offer returns the handle unchanged, for example 7 for
        // handle 7.
        if (hash > 0) {
            try {
                boolean r = createResultQueue(hash).offer(result, 100, TimeUnit.MILLISECONDS);

                if (!r) {
                    log.error("_notifyWithResult", String.format("Can't put results (already done?): %d", hash));
                    hash = 0;
                }
            } catch (InterruptedException e) {
                log.error("_notifyWithResult", String.format("Impossible (1)... : %d", hash));
                e.printStackTrace();
                hash = 0;
            }
        } else if (hash < 0) {
            switch (hash) {
                case -1: // continuous result
                    try {
                        onData(parseDataObject((byte[]) result));
                    } catch (DatlibException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    log.info("notifyWithResult", String.format("Not handled (%d)!!!", hash));
                    hash = 0;
                    break;
            }
        } else {
            assert (hash != 0);
            hash = 0;
        }

        return hash;
    }

    /**
     * Wraps any IOException from parsing, including protobuf's exception for malformed input, as a
     * DatlibException with the same message.
     */
    Request parseResponse(byte[] data) throws DatlibException {
        Request response;

        try {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            response = Request.parseFrom(is);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DatlibException(e.getMessage());
        }

        return response;
    }

    static String stringOfObject(Object obj, String defaultValue) {
        return obj != null ? obj.toString() : defaultValue;
    }

    static String stringOf(Object obj) {
        return stringOfObject(obj, "<null>");
    }

    /**
     * Removes every handle recorded for res and unsubscribes each one in turn, waiting for each
     * reply. An id with nothing recorded does nothing. The record is removed before any reply, so
     * a wait that throws leaves the later handles in that group without an unsubscribe.
     */
    void releaseSubscription(int res) throws IOException, DatlibException {

        log.info("ENTER", "unsubscribeObject");

        ArrayList<Integer> op_group = subscriptions.remove(res);

        if (op_group != null) {
            for (Integer h : op_group) {
                int rh = lib_unsubscribeObject(h);
                try {
                    waitForResult(rh);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            log.info("LEAVE", "unsubscribeObject");
        }
    }

    /**
     * The handle is recorded only after the reply arrives, because a timeout, error reply or
     * refusal throws before that point. An interrupted wait still records it. Repeated subscriptions to one id
     * are grouped, so unsubscribeObject releases all of them.
     */
    void createSubscription(int id, int interval) throws IOException, DatlibException {

        log.info("ENTER", "subscribeObject");
        Integer h = lib_subscribeObject(id, interval);

        try { // to control result ...
            // Boolean.FALSE.equals is used instead of a cast, so only an explicit false fails. A
            // reply of any other type counts as success.
            if (Boolean.FALSE.equals(waitForResult(h)))
                throw new DatlibException("Can't subscribe object");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ArrayList<Integer> op_group = subscriptions.get(id);

        if (op_group == null) {
            op_group = new ArrayList<>();
            subscriptions.put(id, op_group);
        }

        op_group.add(h);

        log.info("LEAVE", "subscribeObject");
    }

    /**
     * Turns a data object reply into a DataObject with one DataElement per entry, each carrying
     * the entry's index, flags and offset. The number passed after the value is 1 for booleans, 0
     * for floats and ints, and 8 for bytes decoded as UTF-8 text; floats are widened to Double. A
     * reply without a data object gives an empty DataObject. Entries with no value are logged and
     * skipped.
     */
    private DataObject parseDataObject(byte[] data) throws DatlibException {
        Request response = parseResponse(data);
        DataObject dataObject = new DataObject();

        if (response.hasDataObject()) {
            InnerMessage inner = response.getDataObject().getInner();
            if (inner != null) {
                int sz = inner.getEntryCount();
                dataObject.setUrl(inner.getCount());

                for (int i = 0; i < sz; i++) {
                    Datum datum = inner.getEntry(i);
                    if (datum == null) {
                        log.error("nbDataObject", "null element in DO!!!");
                        continue;
                    }

                    // An entry with no flags field gets 0.
                    int flags = datum.hasFlags() ? datum.getFlags() : 0;

                    if (datum.hasBoolValue()) {
                        dataObject.addElement(new DataElement(datum.getIndex(), flags, Boolean.valueOf(datum.getBoolValue()), 1, datum.getOffset(), ""));
                    } else if (datum.hasFloatValue()) {
                        dataObject.addElement(new DataElement(datum.getIndex(), flags, Double.valueOf(datum.getFloatValue()), 0, datum.getOffset(), ""));
                    } else if (datum.hasIntValue()) {
                        dataObject.addElement(new DataElement(datum.getIndex(), flags, Integer.valueOf(datum.getIntValue()), 0, datum.getOffset(), ""));
                    } else if (datum.hasBytesValue()) {
                        try {
                            // Decoding happens before the cut, so a whole character is dropped,
                            // not a byte: the bytes of "abc" give "ab".
                            String stringvalue = new String(datum.getBytesValue().toByteArray(), "UTF-8");

                            int l = stringvalue.length();
                            // The last character of a bytes value is dropped. An empty value is
                            // kept as it is.
                            dataObject.addElement(new DataElement(datum.getIndex(), flags, l > 0 ? stringvalue.substring(0, l - 1) : stringvalue, 8, datum.getOffset(), ""));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        log.error("nbDataObject", String.format("can't interpret DataObject!!!"));
                    }
                }
            }
        }

        return dataObject;
    }

    /**
     * Waits 5000 ms and returns the reply as an Integer. protocol and canID fill the native
     * parameters named res and len.
     */
    int sendPDU2(int protocol, PDUProtocol code, int canID, TPDUCommunicationParameter[] params, TPDURequest[] requests) throws IOException,
            DatlibException {

        log.info("ENTER", "sendPDU");

        Integer h = lib_sendPDU(protocol, code.getCode(), canID, params, requests);

        Object id = null;

        try {
            id = waitForResult(h, 5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The flag is set again before the exception, so code further up the stack still sees
            // the interrupt. Most other queries here only print the interrupt and go on.
            Thread.currentThread().interrupt();
            throw new DatlibException("Operation interrupted");
        }

        log.info("sendPDU", "pass...");

        return (Integer) id;
    }

    /**
     * Wraps the raw status and authentication codes in a DongleStatusImpl and passes it to data
     * listeners through onDeviceStatus.
     */
    public void _onDeviceStatus(int stat, int aflags) {
        log.debug("_onDeviceStatus", String.format("%d %d", stat, aflags));
        this.onDeviceStatus(new DongleStatusImpl(stat, aflags));
    }

    /**
     * Returns every key in the reply's Envelope. When userParams is given, it also appends the
     * keys whose value at the same index is non-zero, and keys past the end of the value list are
     * never appended. For keys 10, 11, 12 with values 0, 5 the result is [10, 11, 12] and
     * userParams gains 11. A reply of another kind is logged and gives an empty list.
     */
    List<Integer> querySupportedDiagParameters(List<Integer> userParams) throws IOException, DatlibException {

        log.info("ENTER", "getSupportedDiagParameters");

        Integer h = lib_getSupportedDiagParameters();

        Object id = null;

        try {
            id = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // parse result

        Request response = parseResponse((byte[]) id);

        ArrayList<Integer> gis = new ArrayList<>();

        if (response.hasSupportedParameters()) {
            Envelope envelope = response.getSupportedParameters();

            if (envelope != null) {

                int sz = envelope.getKeyCount();
                int aisz = envelope.getValueCount();

                gis = new ArrayList<>(sz);

                for (int i = 0; i < sz; i++) {
                    gis.add(envelope.getKey(i));

                    if ((userParams != null) && (aisz > i) && (envelope.getValue(i) != 0))
                        userParams.add(envelope.getKey(i));
                }
            }
        } else {
            log.error("Error", "getSupportedDiagParameters: Wrond type returned!");
        }

        return gis;
    }

    /**
     * Pairs ids and flags from the PageMessage the same way the supported-parameter query pairs
     * keys and values. userParams is appended to, never cleared.
     */
    List<Integer> queryAvailableDiagParameters(List<Integer> userParams) throws IOException, DatlibException {

        log.info("ENTER", "getAvailableDiagParameters");

        Integer h = lib_getAvailableDiagParameters();

        Object id = null;

        try {
            id = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // parse result

        Request response = parseResponse((byte[]) id);

        List<Integer> gis = new ArrayList<>();

        if (response.hasAvailableParameters()) {
            PageMessage page = response.getAvailableParameters();

            if (page != null) {

                int sz = page.getIdsCount();
                int aisz = page.getFlagsCount();

                gis = new ArrayList<>(sz);

                for (int i = 0; i < sz; i++) {
                    gis.add(page.getIds(i));

                    if ((userParams != null) && (aisz > i) && (page.getFlags(i) != 0))
                        userParams.add(page.getIds(i));
                }
            }
        } else {
            log.error("Error", "getAvailableDiagParameters: Wrond type returned!");
        }

        log.info("LEAVE", "getAvailableDiagParameters");

        return gis;
    }

    /////////
    // Driver interface

    @Override
    public void readMemoryAsync(int dumpStartAddress, int dumpSize, File dumpFile) throws IOException, DatlibException {
        // Runs synchronously despite its name. It reads the range in chunks of at most 512 bytes,
        // one native read and one wait per chunk, and appends each reply to the file. An existing
        // file is deleted and created again first. Start 1000 with size 1200 gives chunks at 1000
        // of 512, at 1512 of 512, and at 2024 of 176.
        log.info("ENTER", "readMemoryAsync " + "address=" + dumpStartAddress + ", " + "size=" + dumpSize + ", " + "dumpFile=" + dumpFile.toString());

        File writableFile = null;
        try {
            if (dumpFile.exists()) {
                String path = dumpFile.getAbsolutePath();
                dumpFile.delete();
                writableFile = new File(path);
                boolean result = dumpFile.createNewFile();
                log.info("readMemory EXI", "result=" + result);
            } else {
                boolean result = dumpFile.createNewFile();
                log.info("readMemory NEW", "result=" + result);
                writableFile = dumpFile;
            }
        } catch (Exception ex) {
            log.info("readMemory Exception", ex.toString());
        }

        if (writableFile == null)
            throw new DatlibException("Can't find/create file at" + dumpFile.toString());

        final int chunkSize = 512;

        // Append mode on a file that has just been emptied puts each chunk after the one before
        // it.
        final FileOutputStream os = new FileOutputStream(writableFile, true);
        try {

        int _currentAddress = dumpStartAddress;

        while (_currentAddress < dumpStartAddress + dumpSize) {

            log.info("readMemory BEGIN LOOP", "_currentAddress=" + _currentAddress);

            // size of current chunk can be smaller that max if reading to end of range
            int _trimmedChunkSize = (_currentAddress + chunkSize > dumpStartAddress + dumpSize)
                    ? dumpStartAddress + dumpSize - _currentAddress
                    : chunkSize;

            log.info("readMemoryLoop", "_trimmedChunkSize=" + _trimmedChunkSize);

            Integer h = lib_readMemoryAsync(_currentAddress, _trimmedChunkSize);

            Object data = null;

            try {
                data = waitForResult(h);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // toHexString indexes the reply up to the requested chunk length, so the reply has to
            // be at least that long.
            String chunk = toHexString((byte[]) data, _trimmedChunkSize);

            log.info("readMemoryAsync", chunk);

            // The whole reply is written, not just the requested length, so the file grows by the
            // reply's size.
            os.write((byte[]) data);
            os.flush();

            _currentAddress += _trimmedChunkSize;

            log.info("readMemory END LOOP", "_currentAddress=" + _currentAddress);
        }

        } finally {
            os.close();
        }
    }

    /**
     * Formats the first length bytes as two-digit uppercase hex, each followed by a space. Masking
     * with 0xff prints byte -1 as FF instead of FFFFFFFF.
     */
    private String toHexString(byte[] bytes, int length) {
        StringBuffer sb = new StringBuffer(100);

        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
            sb.append(" ");
        }

        return sb.toString();
    }

    @Override
    public synchronized void addConnectionListener(IConnectionListener cl) {
        synchronized (connectionListeners) {
            // Duplicates are not filtered out, so a listener added twice is called twice for each
            // event.
            connectionListeners.add(cl);
        }
    }

    @Override
    public synchronized void addDataListener(IDataListener dl) {
        synchronized (dataListeners) {
            dataListeners.add(dl);
        }
    }

    @Override
    public void authenticateByPIN(String PIN) throws IOException, DatlibException {
        // "default" is the alias used when the caller gives none.
        authenticateByPIN("default", PIN);
    }

    @Override
    public void authenticateByPIN(String dbUri, String PIN) throws IOException, DatlibException {
        // A null PIN returns without calling the native side. The native call returns nothing, so
        // there is no reply to wait for; isAuthenticatedByPIN reads the status.
        if (PIN != null) {
            lib_authenticateByPIN(dbUri, PIN);
        }
    }

    @Override
    public void authenticateByToken() throws IOException, DatlibException {
        authenticateWithStoredToken();
    }

    @Override
    public synchronized void clearAllDataListeners() {
        synchronized (dataListeners) {
            dataListeners.clear();
        }
    }

    @Override
    public synchronized void clearConnectionListener() {
        synchronized (connectionListeners) {
            connectionListeners.clear();
        }
    }

    @Override
    public DataObject getDataObject(int nb) throws IOException, DatlibException {
        return fetchDataObject(nb);
    }

    /**
     * Waits up to 20000 ms, the longest wait in this class, then parses the raw reply bytes that
     * handleMessage passed on unchanged.
     */
    DataObject fetchDataObject(int nb) throws IOException, DatlibException {

        log.info("ENTER", "getDataObject");

        Integer h = lib_getDataObject(nb);

        Object data = null;

        try {
            data = waitForResult(h, 20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DataObject rdi = parseDataObject((byte[]) data);

        log.info("LEAVE", "getDataObject");

        return rdi;
    }

    @Override
    public IFWStatus getFirmwareStatus() throws IOException, DatlibException {
        return fetchFirmwareStatus();
    }

    /**
     * Parses the raw reply again. Any reply kind other than firmware status throws a
     * DatlibException with no message.
     */
    IFWStatus fetchFirmwareStatus() throws IOException, DatlibException {

        log.info("ENTER", "getFirmwareStatus");

        Integer h = this.lib_getFirmwareStatus();

        Object resp = null;

        try {
            resp = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Request response = parseResponse((byte[]) resp);

        FirmwareStatusImpl result;

        if (response.hasFirmwareStatus()) {
            Bounds2 bounds = response.getFirmwareStatus();
            result = new FirmwareStatusImpl(bounds);
        } else {
            throw new DatlibException();
        }

        return result;
    }

    @Override
    public int sendPDU(int protocol, PDUProtocol code, int canID, TPDUCommunicationParameter[] params, TPDURequest[] requests) throws IOException,
            DatlibException {
        return sendPDU2(protocol, code, canID, params, requests);
    }

    @Override
    public DiagnosticStatus getDiagStatus() throws IOException, DatlibException {
        return fetchDiagStatus();
    }

    /**
     * Runs the whole update on the calling thread. It opens a session sized to the data file,
     * reads the signature, sends the data in 577-byte chunks with each one confirmed before the
     * next, and then closes the session with the signature. A 1200-byte file goes out as chunks of
     * 577, 577 and 46, reported as progress of about 0.48, 0.96 and 1.0, and the log shows 3
     * chunks. A failure is printed and rethrown without any listener callback.
     */
    void performUpdate(File data, File sig, IUpdateProgressListener uilistener) throws DatlibException, IOException {

        try {

            log.info("sendUpdate", "\n=======================================\n" + "Start configuration update\n"
                    + "=======================================\n");
            FileInputStream fin = new FileInputStream(data);
            FileInputStream fsig = null;
            try {
            // The signature stream is opened inside the try, so fin is still closed by the finally
            // when the signature file cannot be opened.
            fsig = new FileInputStream(sig);

            // STEP 1
            // open the update session
            int fsize = (int) data.length();
            int res = startUpdate(fsize);

            if (uilistener != null)
                uilistener.onUpdateStarted();

            // STEP 2
            // read the signature
            int siglen = (int) sig.length();
            byte[] signature = new byte[siglen];
            int signbytes = fsig.read(signature, 0, siglen);
            assert (signbytes == siglen);

            // STEP 3
            // send chunks of configuration data
            int chunkSize = 577;
            byte[] chunk = new byte[chunkSize];
            int cnt = 0;
            for (int offset = 0; offset < fsize;) {
                // read and send a chunk of data from the input
                int bytesRead = fin.read(chunk, 0, chunkSize);

                sendUpdateChunk(res, chunk, offset, bytesRead);

                offset += bytesRead;

                if (uilistener != null)
                    uilistener.onProgressChanged((float) (offset) / (float) (fsize));

                ++cnt;
                log.info("sendUpdate",
                        String.format("\n=======================================\n" + "Sent %d of %d chunk\n"
                                + "=======================================\n", cnt, (fsize + chunkSize - 1) / chunkSize));
            }

            // STEP 4
            // close the session
            sendUpdateComplete(res, signature, siglen);

            if (uilistener != null)
                uilistener.onUpdateSuccess();

            log.info("sendUpdate", "\n=======================================\n" + "End configuration update\n"
                    + "=======================================\n");
            } finally {
                fin.close();
                if (fsig != null)
                    fsig.close();
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies both streams into temporary files in the app cache directory, because performUpdate
     * takes each length from File.length before it sends anything. The caller's streams are read
     * to the end but not closed here.
     */
    void performUpdateFromStreams(FileInputStream data, FileInputStream sig, IUpdateProgressListener uilistener) throws IOException, DatlibException {

        File fd = File.createTempFile("_tmp", ".dat", application.getCacheDir());
        File fs = File.createTempFile("_tmp", ".sig", application.getCacheDir());
        FileOutputStream ss = new FileOutputStream(fd);

        int read = 0;
        byte[] bytes = new byte[1024];

        while ((read = data.read(bytes)) != -1) {
            ss.write(bytes, 0, read);
        }

        ss.flush();
        ss.close();

        ss = new FileOutputStream(fs);
        while ((read = sig.read(bytes)) != -1) {
            ss.write(bytes, 0, read);
        }

        ss.flush();
        ss.close();

        performUpdateAsync(new File(fd.getAbsolutePath()), new File(fs.getAbsolutePath()), uilistener);
    }

    @Override
    public void performUpdateAsync(FileInputStream data, FileInputStream sig, IUpdateProgressListener uilistener) throws IOException, DatlibException {
        performUpdateFromStreams(data, sig, uilistener);
    }

    @Override
    public void performUpdateAsync(File data, File sig, IUpdateProgressListener uilistener) throws DatlibException, IOException {
        performUpdate(data, sig, uilistener);
    }

    @Override
    public synchronized void removeConnectionListener(IConnectionListener cl) {
        synchronized (connectionListeners) {
            // List.remove drops only the first occurrence, so a listener that was added twice
            // stays registered once.
            connectionListeners.remove(cl);
        }
    }

    @Override
    public synchronized void removeDataListener(IDataListener dl) {
        synchronized (dataListeners) {
            dataListeners.remove(dl);
        }
    }

    @Override
    public void subscribeObject(int nb, int period) throws IOException, DatlibException {
        createSubscription(nb, period);
    }

    @Override
    public void switchToServiceMode() throws IOException, DatlibException {
        // The returned handle is not waited on, so this returns as soon as the native call does.
        lib_switchToServiceMode();
    }

    @Override
    public void unsubscribeObject(int nb) throws IOException, DatlibException {
        releaseSubscription(nb);
    }

    @Override
    public void resetToken() throws IOException, DatlibException {
        requestTokenReset();
    }

    /**
     * Waits for the reply and discards it. Only a zero handle, a timeout or a DatlibException
     * reply reaches the caller.
     */
    void requestTokenReset() throws IOException, DatlibException {

        log.info("ENTER", "resetToken");

        Integer h = lib_resetToken();

        try {
            waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDongleSerialNumber() throws IOException, DatlibException {
        return fetchDongleSerialNumber();
    }

    /**
     * The reply must be a String, which is what handleMessage produces for a string result. Any
     * other reply type throws ClassCastException at the cast.
     */
    String fetchDongleSerialNumber() throws IOException, DatlibException {

        log.info("ENTER", "getDongleSerialNumber");

        Integer h = lib_getDongleSerialNumber();

        Object num = null;

        try {
            num = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return (String) num;
    }

    @Override
    public String getDongleHWRevision() throws IOException, DatlibException {
        return fetchDongleHWRevision();
    }

    String fetchDongleHWRevision() throws IOException, DatlibException {

        log.info("ENTER", "getDongleHWRevision");

        Integer h = lib_getDongleHWRevision();

        Object hw = null;

        try {
            hw = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        log.info("getDongleHWRevision", "");

        return (String) hw;
    }

    @Override
    public String getCymotiveVersion() throws DatlibException {

        log.info("ENTER", "getCymotiveVersion");

        Integer h = lib_getCymotiveVersion();

        Object hw = null;

        try {
            hw = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // stringOf logs <null> when an interrupted wait left hw unset.
        log.info("getCymotiveVersion", stringOf(hw));

        return (String) hw;
    }

    /**
     * Maps the protobuf status to DiagnosticStatus by ordinal, so the two enums must list their
     * values in the same order. The third protobuf value, for example, becomes
     * DiagnosticStatus.values()[2].
     */
    DiagnosticStatus fetchDiagStatus() throws IOException, DatlibException {

        log.info("ENTER", "getDiagStatus");

        Integer h = lib_getDiagStatus();

        Object stat = null;

        try {
            stat = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Request response = parseResponse((byte[]) stat);

        return DiagnosticStatus.values()[response.getDiagStatus().getStatus().ordinal()];
    }

    ///////////
    // Administrative functions

    @Override
    public String getLibraryVersion() {
        return lib_getLibVersion();
    }

    /**
     * Nothing is cached; each call asks the native side, so the close and connect paths always see
     * the current native state.
     */
    @Override
    public boolean isConnected() {
        return lib_isConnected();
    }

    @Override
    public boolean isAuthenticatedByPIN() {
        return lib_isAuthenticatedByPIN();
    }

    @Override
    public boolean isAuthenticatedByToken() {
        return lib_isAuthenticatedByToken();
    }

    /**
     * Unlike the methods that post to callbackExecutor, this and the two close notifications below
     * call listeners on the current thread. Each call is guarded, so a listener that throws does
     * not stop the listeners after it.
     */
    @Override
    public void onConnectionFailed(Exception ex) {

        log.info("ENTER", String.format("CL_grp.size = %s", connectionListeners.size()));

        for (IConnectionListener l : copyConnectionListeners()) {
            try {
                l.onConnectionFailed(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        log.info("LEAVE", "onConnectionFailed...");
    }

    @Override
    public void onConnectionClosed(boolean routine) {

        log.info("ENTER", String.format("CL_grp.size = %s", connectionListeners.size()));

        for (IConnectionListener l : copyConnectionListeners()) {
            try {
                l.onConnectionClosed(routine);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        log.info("LEAVE", "onConnectionClosed...");
    }

    @Override
    public void onConnectionClosedOnError(Exception ex) {

        log.info("ENTER", String.format("CL_grp.size = %s", connectionListeners.size()));

        for (IConnectionListener l : copyConnectionListeners()) {
            try {
                l.onConnectionClosedOnError(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        log.info("LEAVE", "onConnectionClosedOnError...");
    }

    @Override
    public void onConnectionSuccessful() {
        // Both connect methods call this after lib_connect succeeds. Listeners run later on the
        // callback thread, so connect may return before they do. A listener that throws ends this
        // loop, and the listeners after it miss the event.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<IConnectionListener> connectionListeners1;
                synchronized (connectionListeners) {
                    connectionListeners1 = new ArrayList<>(connectionListeners);
                }

                for (IConnectionListener l : connectionListeners1) {
                    l.onConnectionSuccessful();
                }
            }
        });
    }

    @Override
    public void onData(final DataObject data) {
        // Data objects from deliverResult's -1 path arrive here. They are posted in order, so
        // listeners see them in the order they were parsed.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<IDataListener> dataListeners1;
                synchronized (dataListeners) {
                    dataListeners1 = new ArrayList<>(dataListeners);
                }
                for (IDataListener r : dataListeners1) {
                    r.onData(data);
                }
            }
        });
    }

    @Override
    public void onDeviceStatus(final IDongleStatus ds) {
        log.debug("_onDeviceStatus", String.format("+++ calling (1) onDeviceStatus(%s) size = %d", ds.toString(), dataListeners.size()));

        // Device status goes to data listeners, not to connection listeners.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<IDataListener> dataListeners1;
                synchronized (dataListeners) {
                    dataListeners1 = new ArrayList<>(dataListeners);
                }

                for (final IDataListener dl : dataListeners1) {
                    log.debug("_onDeviceStatus", String.format("+++ calling (2) onDeviceStatus(%s)", ds.toString()));

                    dl.onDeviceStatus(ds);
                }
            }
        });
    }

    @Override
    public void onPDUresponse(final PDUResponse r) {

        // All data listeners receive the same PDUResponse instance.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ArrayList<IDataListener> dataListeners1;
                synchronized (dataListeners) {
                    dataListeners1 = new ArrayList<>(dataListeners);
                }

                for (IDataListener dl : dataListeners1) {
                    dl.onPDUresponse(r);
                }
            }
        });
    }

    /**
     * Called with the result of a PIN authentication attempt. On success a token is acquired before the listeners are notified.
     *
     * @param result
     *            indicating whether the authentication attempt was successful
     */
    @Override
    public void onAuthenticateByPIN(final boolean result) {

        // acquireToken blocks on a native reply, so it runs on the callback thread. Callbacks
        // queued behind it wait up to its 3000 ms timeout. If the token cannot be fetched, the
        // error is printed and listeners are still told the PIN succeeded.
        callbackExecutor.execute(new Runnable() {
            public void run() {
                if (result) {
                    try {
                        acquireToken(noPadding);
                    } catch (DatlibException e) {
                        e.printStackTrace();
                    }
                }

                ArrayList<IConnectionListener> connectionListeners1;
                synchronized (connectionListeners) {
                    connectionListeners1 = new ArrayList<>(connectionListeners);
                }

                for (IConnectionListener ea : connectionListeners1) {
                    ea.onAuthenticateByPIN(result);
                }
            }
        });
    }

    /**
     * The parameter is the padding choice, not a result: it is passed to storeToken as noPadding.
     * The token bytes are stored under the alias held in the token field, which the connect
     * methods set.
     */
    @Override
    public void acquireToken(boolean result) throws DatlibException {

        log.info("ENTER", "getToken");

        Integer h = lib_getToken();

        Object token = null;

        try {
            token = waitForResult(h);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        assert (token != null);

        byte[] td = (byte[]) token;

        storeToken(this.token, token, result);
    }

    @Override
    public void onAuthenticateByToken(final boolean result) {

        callbackExecutor.execute(new Runnable() {
            public void run() {
                ArrayList<IConnectionListener> connectionListeners1;
                synchronized (connectionListeners) {
                    connectionListeners1 = new ArrayList<>(connectionListeners);
                }

                for (IConnectionListener ea : connectionListeners1) {
                    ea.onAuthenticateByToken(result);
                }
            }
        });
    }

    /**
     * Does nothing when no alias was given at connect. Otherwise it decrypts the stored token,
     * trying the padded form first and then the form without padding; only the second failure is
     * thrown, as a DatlibException. The int returned by the native call is not waited on.
     */
    void authenticateWithStoredToken() throws IOException, DatlibException {

        log.info("ENTER", "authenticateByToken");

        if (token != null) {

            // This local holds the token bytes and hides the field of the same name, so the alias
            // is read as this.token.
            byte[] token = null;

            try {
                token = retrieveToken(this.token, false);

            } catch (Exception e) {
                try {
                    token = retrieveToken(this.token, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new DatlibException(e1.getMessage());
                }
            }

            lib_authenticateByToken(token);
        }
    }

    /**
     * Used below API 23. It replaces any key under alias with a new 2048-bit RSA pair valid for
     * one year from now. It then encrypts the Base64 text of the token with the public key and
     * writes it to the file named hashSha1(alias) in the app files directory. noPadding selects
     * raw RSA, otherwise PKCS#1 padding. The key and the file are replaced together on each store,
     * and failures are printed, not thrown.
     */
    public void storeTokenLegacy(String alias, Object token, boolean noPadding) {

        if (noPadding) {
            byte[] btoken = (byte[]) token;

            try {
                if (m_keyStore.containsAlias(alias))
                    m_keyStore.deleteEntry(alias);

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplication().getBaseContext()).setAlias(alias)
                        .setKeyType(KeyProperties.KEY_ALGORITHM_RSA).setKeySize(2048).setSubject(new X500Principal("CN=test"))
                        .setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build();

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                kpGenerator.initialize(spec);

                KeyPair kp = kpGenerator.generateKeyPair();
                RSAPublicKey publicKey = (RSAPublicKey) kp.getPublic();

                String filePath = getApplication().getFilesDir().getAbsolutePath() + File.separator + hashSha1(alias);

                Cipher input = Cipher.getInstance("RSA/ECB/NoPadding", "AndroidOpenSSL");

                input.init(Cipher.ENCRYPT_MODE, publicKey);

                // The cipher buffers everything written and encrypts at close as a single RSA
                // block. The Base64 text therefore has to fit one 2048-bit block: 256 bytes raw,
                // 245 with PKCS#1 padding.
                CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(filePath), input);
                cipherOutputStream.write(Base64.encode((byte[]) token, Base64.DEFAULT));
                cipherOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            byte[] btoken = (byte[]) token;

            try {
                if (m_keyStore.containsAlias(alias))
                    m_keyStore.deleteEntry(alias);

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplication().getBaseContext()).setAlias(alias)
                        .setKeyType(KeyProperties.KEY_ALGORITHM_RSA).setKeySize(2048).setSubject(new X500Principal("CN=test"))
                        .setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build();

                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                kpGenerator.initialize(spec);

                KeyPair kp = kpGenerator.generateKeyPair();
                RSAPublicKey publicKey = (RSAPublicKey) kp.getPublic();

                String filePath = getApplication().getFilesDir().getAbsolutePath() + File.separator + hashSha1(alias);

                Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");

                input.init(Cipher.ENCRYPT_MODE, publicKey);

                CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(filePath), input);
                cipherOutputStream.write(Base64.encode(btoken, Base64.DEFAULT));
                cipherOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * API 23 and later. It has the same file layout and key replacement as the legacy store, but
     * generates the pair with KeyGenParameterSpec for decryption, with OAEP SHA-256 padding or,
     * when noPadding is set, none. Failures are printed, not thrown.
     */
    @TargetApi(23)
    public void storeTokenWithKeyStore(String alias, Object token, boolean noPadding) {

        if (noPadding) {

            byte[] btoken = (byte[]) token;

            try {
                if (m_keyStore.containsAlias(alias))
                    m_keyStore.deleteEntry(alias);

                Calendar.getInstance().add(Calendar.YEAR, 1);
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build();

                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyGen.initialize(spec);
                KeyPair kp = keyGen.generateKeyPair();

                String filePath = getApplication().getFilesDir().getAbsolutePath() + File.separator + hashSha1(alias);

                Cipher input = Cipher.getInstance("RSA/ECB/NoPadding");

                input.init(Cipher.ENCRYPT_MODE, kp.getPublic());

                CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(filePath), input);
                cipherOutputStream.write(Base64.encode((byte[]) token, Base64.DEFAULT));
                cipherOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            byte[] btoken = (byte[]) token;

            try {
                if (m_keyStore.containsAlias(alias))
                    m_keyStore.deleteEntry(alias);

                Calendar.getInstance().add(Calendar.YEAR, 1);
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .build();

                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyGen.initialize(spec);
                KeyPair kp = keyGen.generateKeyPair();

                String filePath = getApplication().getFilesDir().getAbsolutePath() + File.separator + hashSha1(alias);

                Cipher input = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");

                input.init(Cipher.ENCRYPT_MODE, kp.getPublic());

                // OAEP with SHA-256 on a 2048-bit key fits at most 190 bytes in one block. A
                // 128-byte token becomes 172 Base64 characters plus line breaks, which is still
                // under that limit.
                CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(filePath), input);
                cipherOutputStream.write(Base64.encode((byte[]) token, Base64.DEFAULT));
                cipherOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the token file its name. The alias bytes, in the platform default charset, are hashed
     * with SHA-1, and the 20-byte digest is written as 28 URL-safe Base64 characters, so the name
     * contains no slash. The same alias always gives the same file name, which is how store and
     * retrieve find the same file.
     */
    public static String hashSha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] data = text.getBytes();
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(data, 0, data.length);
        byte[] sha1hash = sha.digest();
        return Base64.encodeToString(sha1hash, Base64.URL_SAFE);
    }

    /**
     * Reverses storeTokenLegacy. It fetches the private key under alias, reads the file in one
     * read of up to 1000 bytes, decrypts it with the transformation chosen by noPadding, and
     * decodes the Base64 text back into token bytes. An unknown alias throws DatlibException, and
     * a missing file throws FileNotFoundException.
     */
    public byte[] retrieveTokenLegacy(String alias, boolean noPadding) throws Exception {

        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) m_keyStore.getEntry(alias, null);
        if (privateKeyEntry == null) {
            throw new DatlibException(String.format("Bad keystore alias '%s'", alias));
        }

        RSAPrivateKey privateKey = (RSAPrivateKey) privateKeyEntry.getPrivateKey();

        String filePath = getApplication().getFilesDir().getAbsolutePath() + File.separator + hashSha1(alias);

        Cipher output = noPadding ? Cipher.getInstance("RSA/ECB/NoPadding", "AndroidOpenSSL") : Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");

        output.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] data = new byte[1000];

        FileInputStream fin = new FileInputStream(filePath);
        int rsize;
        try {
            rsize = fin.read(data);
        } finally {
            fin.close();
        }

        // A 2048-bit key produces 256 bytes of ciphertext, so the 1000-byte buffer holds the whole
        // file.
        byte[] base64 = output.doFinal(data, 0, rsize);

        byte[] result = Base64.decode(base64, Base64.DEFAULT);

        return result;
    }

    /**
     * getKey returns null for an unknown alias, and that becomes a DatlibException. The file is
     * then read and decoded as in the legacy path, using OAEP SHA-256 or no padding.
     */
    @TargetApi(23)
    public byte[] retrieveTokenWithKeyStore(String alias, boolean noPadding) throws Exception {

        PrivateKey privateKey = (PrivateKey) m_keyStore.getKey(alias, null);
        if (privateKey == null) {
            throw new DatlibException(String.format("Bad keystore alias '%s'", alias));
        }

        String filePath = getApplication().getFilesDir().getAbsolutePath() + File.separator + hashSha1(alias);

        Cipher output = noPadding ? Cipher.getInstance("RSA/ECB/NoPadding") : Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");

        output.init(Cipher.DECRYPT_MODE, privateKey);

        FileInputStream fileInputStream = new FileInputStream(filePath);

        byte[] data = new byte[1000];

        int rsize;
        try {
            rsize = fileInputStream.read(data);
        } finally {
            fileInputStream.close();
        }

        byte[] base64 = output.doFinal(data, 0, rsize);

        byte[] result = Base64.decode(base64, Base64.DEFAULT);

        return result;
    }

    @Override
    public List<Integer> getAvailableDiagParameters(List<Integer> userParams) throws IOException, DatlibException {

        return queryAvailableDiagParameters(userParams);
    }

    @Override
    public List<Integer> getAvailableDiagParameters() throws IOException, DatlibException {
        // With no list to fill, only the full id list comes back.
        return queryAvailableDiagParameters((List<Integer>) null);
    }

    @Override
    public List<Integer> getSupportedDiagParameters(List<Integer> userParams) throws IOException, DatlibException {
        return querySupportedDiagParameters(userParams);
    }

    @Override
    public List<Integer> getSupportedDiagParameters() throws IOException, DatlibException {
        return querySupportedDiagParameters((List<Integer>) null);
    }

}
