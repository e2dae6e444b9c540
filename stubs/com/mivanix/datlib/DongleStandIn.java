/*
 * Stand-in for the OBD dongle and its native driver (libdat and friends, which can't be had).
 * ConnectionFactory hands it out when the system property avacar.dongle is "stub". It takes the
 * streams of the Bluetooth socket as the real driver does, checks the PIN it is set up with
 * (system property avacar.dongle.pin, default 12345678) and then a token, reports its serial
 * number, hardware revision, firmware and diagnostic status, and serves every data object that is
 * subscribed, at the period asked, with values that follow a simple drive: the car stands with
 * its engine running for five seconds after connecting (system property avacar.dongle.parked, in
 * seconds), then the speed rises, cruises and falls in a four-minute drive; the odometer advances
 * with it and the fuel drops. The warning lights on are the ids that the system property
 * avacar.dongle.warnings lists (comma-separated, e.g. 0x10002,0x10007; read at every report); none by
 * default. Every other warning light it serves is reported as out.
 */
package com.mivanix.datlib;

import com.torberel.sc.avacar.obd.ObdParameters;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DongleStandIn implements Connection {

    public static final String PIN_PROPERTY = "avacar.dongle.pin";
    public static final String VIN_PROPERTY = "avacar.dongle.vin";
    public static final String PARKED_PROPERTY = "avacar.dongle.parked";
    public static final String WARNINGS_PROPERTY = "avacar.dongle.warnings";

    // the dongle's objects (url) and their elements
    static final int SPEED = 0x17, SPEED_VALUE = 0x20000;
    static final int ODOMETER = 0x04, ODOMETER_VALUE = 0x20004;
    static final int FUEL = 0x07, FUEL_RELATIVE = 0x20001, FUEL_LITERS = 0x20002;
    static final int CONSUMPTION = 0x1, CONSUMPTION_AVG = 0x2001A, CONSUMPTION_NOW = 0x20019;
    static final int ENGINE = 0x0E, ENGINE_SPEED = 0x40000;
    static final int COOLANT = 0x10, COOLANT_TEMPERATURE = 0x40001;
    static final int DISPLAY = 0x14, DISPLAY_VOLTAGE = 0x50001;
    static final int SERVICE = 0x08, MILAGE_SINCE_SERVICE = 0x70008, DAYS_SINCE_SERVICE = 0x70009,
            NEXT_SERVICE_TIME = 0x70007, NEXT_SERVICE_MILAGE = 0x70006,
            MAX_MILAGE_TO_SERVICE = 0x70011, MAX_DAYS_TO_SERVICE = 0x70010;
    static final int VEHICLE = 0x16, VIN = 0x60000;
    static final int WARNINGS = 0x0B;
    static final int SERVICE_ALERT = 0x09;

    private static final double DRIVE_S = 240, TOP_SPEED = 80;
    private static final double START_ODOMETER = 12000, TANK_LITERS = 55, START_FUEL = 40,
            LITERS_PER_KM = 0.07, SERVICE_EVERY_KM = 15000;

    private final List<IConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<IDataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, ScheduledFuture<?>> subscriptions = new ConcurrentHashMap<>();
    private ScheduledExecutorService scheduler;
    private InputStream in;
    private OutputStream out;
    private volatile boolean connected;
    private volatile boolean byPin;
    private volatile boolean byToken;
    private volatile boolean tokenIssued;
    private double parkedSeconds;
    private long startMillis;
    private long lastMillis;
    private double kilometers;
    /** 3 as delivered, then the version that the image of the last update names ("DP2 firmware v4": 4). */
    private volatile String firmwareVersion = "3";

    @Override
    public void connect(InputStream in, OutputStream out) throws IOException, DatlibException {
        connect(in, out, null);
    }

    @Override
    public synchronized void connect(InputStream in, OutputStream out, String sPort) throws IOException, DatlibException {
        if (in == null || out == null) {
            IOException e = new IOException("no stream to the dongle");
            for (IConnectionListener l : connectionListeners) {
                l.onConnectionFailed(e);
            }
            throw e;
        }
        this.in = in;
        this.out = out;
        connected = true;
        byPin = false;
        byToken = false;
        parkedSeconds = Double.parseDouble(System.getProperty(PARKED_PROPERTY, "5"));
        startMillis = lastMillis = System.currentTimeMillis();
        kilometers = 0;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        for (IConnectionListener l : connectionListeners) {
            l.onConnectionSuccessful();
        }
    }

    @Override
    public synchronized void disconnect() throws IOException, DatlibException {
        if (!connected) {
            return;
        }
        connected = false;
        byPin = false;
        byToken = false;
        subscriptions.clear();
        scheduler.shutdownNow();
        in = null;
        out = null;
        for (IConnectionListener l : connectionListeners) {
            l.onConnectionClosed(true);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getLibraryVersion() {
        return "stand-in 1.0";
    }

    @Override
    public String getDongleSerialNumber() throws IOException, DatlibException {
        requireConnected();
        return "SIM" + String.format("%08d", Math.abs(pin().hashCode()) % 100000000);
    }

    @Override
    public String getDongleHWRevision() throws IOException, DatlibException {
        requireConnected();
        return "HW1.0";
    }

    @Override
    public IFWStatus getFirmwareStatus() throws IOException, DatlibException {
        requireConnected();
        return new IFWStatus() {
            public String getuLoaderVersion() { return "1.0.0.0"; }
            public String getUserAppVersion() { return "1.2.0.0"; }
            public String getServiceAppVersion() { return "1.1.0.0"; }
            public String getDbVersion() { return firmwareVersion; }
            public AppMode getCurrentAppMode() { return AppMode.USER_APP; }
            public boolean isUpdateInProgress() { return false; }
        };
    }

    @Override
    public DiagnosticStatus getDiagStatus() throws IOException, DatlibException {
        requireConnected();
        return DiagnosticStatus.CONFIGUREDANDCONNECTED;
    }

    @Override
    public void authenticateByPIN(String pin) throws IOException, DatlibException {
        requireConnected();
        byPin = pin != null && pin.equals(pin());
        if (byPin) {
            tokenIssued = true;
        }
        for (IConnectionListener l : connectionListeners) {
            l.onAuthenticateByPIN(byPin);
        }
        reportStatus();
    }

    @Override
    public void authenticateByPIN(String pin, String verificationKey) throws IOException, DatlibException {
        authenticateByPIN(pin);
    }

    /** Succeeds once a PIN login of this dongle has issued a token. */
    @Override
    public void authenticateByToken() throws IOException, DatlibException {
        requireConnected();
        byToken = tokenIssued;
        for (IConnectionListener l : connectionListeners) {
            l.onAuthenticateByToken(byToken);
        }
        reportStatus();
    }

    @Override
    public boolean isAuthenticatedByToken() {
        return connected && byToken;
    }

    @Override
    public boolean isAuthenticatedByPIN() {
        return connected && byPin;
    }

    @Override
    public void resetToken() throws IOException, DatlibException {
        tokenIssued = false;
        byToken = false;
    }

    @Override
    public void acquireToken(boolean forceRefresh) throws DatlibException {
        if (!byPin) {
            throw new DatlibException("not authenticated by PIN");
        }
        tokenIssued = true;
    }

    @Override
    public DataObject getDataObject(int url) throws IOException, DatlibException {
        requireAuthenticated();
        return read(url);
    }

    @Override
    public void subscribeObject(final int url, int interval) throws IOException, DatlibException {
        requireAuthenticated();
        ScheduledFuture<?> old = subscriptions.remove(url);
        if (old != null) {
            old.cancel(false);
        }
        subscriptions.put(url, scheduler.scheduleAtFixedRate(() -> {
            DataObject object = read(url);
            for (IDataListener l : dataListeners) {
                l.onData(object);
            }
        }, 0, Math.max(interval, 100), TimeUnit.MILLISECONDS));
    }

    @Override
    public void unsubscribeObject(int url) throws IOException, DatlibException {
        ScheduledFuture<?> old = subscriptions.remove(url);
        if (old != null) {
            old.cancel(false);
        }
    }

    @Override
    public void addDataListener(IDataListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    @Override
    public void removeDataListener(IDataListener listener) {
        dataListeners.remove(listener);
    }

    @Override
    public void clearAllDataListeners() {
        dataListeners.clear();
    }

    @Override
    public void addConnectionListener(IConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    @Override
    public void removeConnectionListener(IConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void clearConnectionListener() {
        connectionListeners.clear();
    }

    /** Accepts any non-empty image and reports progress in tenths. */
    @Override
    public void performUpdateAsync(File fwImage, File cfgImage, IUpdateProgressListener listener)
            throws IOException, DatlibException {
        if (fwImage == null || !fwImage.isFile() || fwImage.length() == 0) {
            throw new DatlibException("no firmware image");
        }
        try (FileInputStream image = new FileInputStream(fwImage)) {
            runUpdate(versionOf(image), listener);
        }
    }

    @Override
    public void performUpdateAsync(FileInputStream fwImage, FileInputStream cfgImage, IUpdateProgressListener listener)
            throws IOException, DatlibException {
        if (fwImage == null || fwImage.available() == 0) {
            throw new DatlibException("no firmware image");
        }
        runUpdate(versionOf(fwImage), listener);
    }

    /** The version that the image names after a v, or null when it names none. */
    private static String versionOf(InputStream image) {
        java.util.Scanner scanner = new java.util.Scanner(image, "ISO-8859-1");
        return scanner.findWithinHorizon("[vV](\\d+)", 0) == null ? null : scanner.match().group(1);
    }

    private void runUpdate(final String version, final IUpdateProgressListener listener) throws DatlibException {
        requireAuthenticated();
        scheduler.execute(() -> {
            listener.onUpdateStarted();
            for (int i = 1; i <= 10; i++) {
                listener.onProgressChanged(i / 10f);
            }
            if (version != null) firmwareVersion = version;
            listener.onUpdateSuccess();
        });
    }

    @Override
    public String getCymotiveVersion() throws DatlibException {
        throw new DatlibException("not supported by the stand-in");
    }

    @Override
    public void switchToServiceMode() throws IOException, DatlibException {
        throw new DatlibException("not supported by the stand-in");
    }

    @Override
    public void HangUpSimulation() {
        for (IConnectionListener l : connectionListeners) {
            l.onConnectionClosedOnError(new IOException("connection lost"));
        }
    }

    @Override
    public List<Integer> getAvailableDiagParameters() throws IOException, DatlibException {
        return getSupportedDiagParameters();
    }

    @Override
    public List<Integer> getAvailableDiagParameters(List<Integer> svtes) throws IOException, DatlibException {
        return getSupportedDiagParameters(svtes);
    }

    @Override
    public List<Integer> getSupportedDiagParameters() throws IOException, DatlibException {
        return getSupportedDiagParameters(null);
    }

    @Override
    public List<Integer> getSupportedDiagParameters(List<Integer> svtes) throws IOException, DatlibException {
        List<Integer> urls = new ArrayList<>();
        for (int url : new int[]{SPEED, ODOMETER, FUEL, CONSUMPTION, ENGINE, COOLANT, DISPLAY, SERVICE, VEHICLE, WARNINGS, SERVICE_ALERT}) {
            urls.add(url);
        }
        if (svtes != null) {
            svtes.addAll(urls);
        }
        return urls;
    }

    @Override
    public void readMemoryAsync(int address, int size, File outputFileName) throws IOException, DatlibException {
        throw new DatlibException("not supported by the stand-in");
    }

    @Override
    public int sendPDU(int CANID, PDUProtocol protocol, int flags, TPDUCommunicationParameter[] communicationParameters,
                       TPDURequest[] pduRequest) throws IOException, DatlibException {
        throw new DatlibException("not supported by the stand-in");
    }

    private static String pin() {
        return System.getProperty(PIN_PROPERTY, "12345678");
    }

    private void requireConnected() throws DatlibException {
        if (!connected) {
            throw new DatlibException("not connected");
        }
    }

    private void requireAuthenticated() throws DatlibException {
        requireConnected();
        if (!byPin && !byToken) {
            throw new DatlibException("not authenticated");
        }
    }

    private void reportStatus() {
        final int auth = byPin ? 1 : byToken ? 2 : 0;
        IDongleStatus status = new IDongleStatus() {
            public boolean isAuthenticatedByPIN() { return auth == 1; }
            public boolean isAuthenticatedByToken() { return auth == 2; }
            public DiagnosticStatus getDiagnosticStatus() { return DiagnosticStatus.CONFIGUREDANDCONNECTED; }
            @Override
            public String toString() { return "DongleStatus " + getDiagnosticStatus() + " auth " + auth; }
        };
        for (IDataListener l : dataListeners) {
            l.onDeviceStatus(status);
        }
    }

    /** Speed in km/h, t seconds after connecting: parked, then up for a minute, cruise two, down one. */
    private double speedAt(double t) {
        double phase = t % (parkedSeconds + DRIVE_S) - parkedSeconds;
        if (phase < 0) {
            return 0;
        } else if (phase < 60) {
            return TOP_SPEED * phase / 60;
        } else if (phase < 180) {
            return TOP_SPEED - 10 * Math.sin((phase - 60) / 120 * Math.PI);
        }
        return TOP_SPEED * (DRIVE_S - phase) / 60;
    }

    private synchronized DataObject read(int url) {
        long now = System.currentTimeMillis();
        double t = (now - startMillis) / 1000.0;
        double speed = speedAt(t);
        kilometers += speed * (now - lastMillis) / 3600000.0;
        lastMillis = now;
        double fuel = Math.max(0, START_FUEL - kilometers * LITERS_PER_KM);
        DataObject o = new DataObject(url);
        switch (url) {
            case SPEED:
                add(o, SPEED_VALUE, speed);
                break;
            case ODOMETER:
                add(o, ODOMETER_VALUE, START_ODOMETER + kilometers);
                break;
            case FUEL:
                add(o, FUEL_RELATIVE, fuel / TANK_LITERS * 100);
                add(o, FUEL_LITERS, fuel);
                break;
            case CONSUMPTION:
                add(o, CONSUMPTION_AVG, LITERS_PER_KM * 100);
                add(o, CONSUMPTION_NOW, speed > 0 ? LITERS_PER_KM * 100 * (0.8 + speed / 200) : 0);
                break;
            case ENGINE:
                add(o, ENGINE_SPEED, 800 + speed * 30);
                break;
            case COOLANT:
                add(o, COOLANT_TEMPERATURE, Math.min(90, 20 + t));
                break;
            case DISPLAY:
                add(o, DISPLAY_VOLTAGE, speed > 0 ? 14.2 : 12.6);
                break;
            case SERVICE:
                double sinceService = (START_ODOMETER + kilometers) % SERVICE_EVERY_KM;
                add(o, MILAGE_SINCE_SERVICE, sinceService);
                add(o, DAYS_SINCE_SERVICE, 100);
                add(o, NEXT_SERVICE_MILAGE, SERVICE_EVERY_KM - sinceService);
                add(o, NEXT_SERVICE_TIME, 265);
                add(o, MAX_MILAGE_TO_SERVICE, SERVICE_EVERY_KM);
                add(o, MAX_DAYS_TO_SERVICE, 365);
                break;
            case VEHICLE:
                o.addElement(new DataElement(VIN, 0, System.getProperty(VIN_PROPERTY, "LSVAU2180N2183294"),
                        DataElement.TEXT, DataElement.STATE_OK, ""));
                break;
            case WARNINGS:
                // every warning light it serves, lit when the property lists it, else out
                java.util.Set<Integer> lit = new java.util.HashSet<>();
                for (String id : System.getProperty(WARNINGS_PROPERTY, "").split(",")) {
                    if (!id.trim().isEmpty()) lit.add(Integer.decode(id.trim()));
                }
                for (ObdParameters.WarningOrFaultId id : ObdParameters.WarningOrFaultId.values()) {
                    if (id != ObdParameters.WarningOrFaultId.SELF) {
                        o.addElement(new DataElement(id.getValue(), 0, lit.contains(id.getValue()),
                                DataElement.ACTIVITY, DataElement.STATE_OK, ""));
                    }
                }
                break;
            default:
                // no fault or service alert is active
                break;
        }
        return o;
    }

    private static void add(DataObject o, int element, double value) {
        o.addElement(new DataElement(element, 1, value, DataElement.ABSOLUTE, DataElement.STATE_OK, ""));
    }
}
