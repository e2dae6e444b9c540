/*
 * Manages one OBD dongle link from Bluetooth socket to authenticated data stream, and receives the
 * dongle library's connection and data callbacks. A caller first stores the PIN and MAC
 * (connectOBD2 or connectWithPin); connectInternal then runs ConnectTask for the Bluetooth socket,
 * and connectDongle hands the socket streams to the library. A successful library connection
 * starts AuthTask (PIN or token). Once authenticated, onData or onDeviceStatus runs the one-time
 * VIN handshake, which saves the session, ensures a vehicle profile and subscribes the remembered
 * signals. connectionState, handshakeDone, pin, vin, macAddress and errorCode are shared and
 * mutated by callbacks, both AsyncTasks and pooled runnables.
 */
package com.torberel.sc.avacar.connectivity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mivanix.datlib.Connection;
import com.mivanix.datlib.ConnectionFactory;
import com.mivanix.datlib.DataObject;
import com.mivanix.datlib.DatlibException;
import com.mivanix.datlib.DiagnosticStatus;
import com.mivanix.datlib.IConnectionListener;
import com.mivanix.datlib.IDataListener;
import com.mivanix.datlib.IDongleStatus;
import com.mivanix.datlib.IFWStatus;
import com.mivanix.datlib.PDUResponse;
import com.torberel.sc.avacar.event.CarEventNotifier;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.holders.FlagText;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.holders.IntBox;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.log.ConnectLogStore;
import com.torberel.sc.avacar.service.ObdService;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.obd.ObdParameters;
import com.torberel.sc.avacar.ui.dongleupdata.DongleFirmwareUpdater;
import com.torberel.sc.avacar.connectivity.ConnectionProgress.ProgressListener;
import com.torberel.sc.avacar.connectivity.ConnectionProgress.ProgressStage;
import com.torberel.sc.avacar.connectivity.tracking.LocationTracker;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ObdConnectionManager implements IConnectionListener, IDataListener {
	/**
	 * Shared instance built when the class loads; its constructor registers it on its own
	 * Connection.
	 */
	public static ObdConnectionManager INSTANCE = new ObdConnectionManager();
	private DongleConnector bluetoothManager = DongleConnector.INSTANCE;
	/**
	 * One library Connection per manager, reused by every connect, authenticate, read, subscribe
	 * and disconnect below.
	 */
	private Connection connection = ConnectionFactory.create();
	/**
	 * Set by connectOBD2 (cut to 8 chars), setPin or connectWithPin, and cleared to "" on
	 * disconnect; when empty, AuthTask authenticates by token instead, and connectAutomatically2
	 * refuses to start.
	 */
	private String pin;
	private String vin;
	private String macAddress;
	/**
	 * serialNumber and dbVersion are filled by readObdInfo and later passed to notifyBindSuccess
	 * and the obd_bind_12 event.
	 */
	private String serialNumber;
	private String dongleName;
	private String dbVersion;

	private final String TAG = "ObdConnectionManager";

	/**
	 * Gate for the connect flow: connectInternal and ConnectTask only proceed from DISCONNECTED,
	 * and readVinFromDongle only reads in AUTHENTICATED.
	 */
	private ConnectionState connectionState = ConnectionState.DISCONNECTED;
	/**
	 * The task references let connectInternal and tryToAuthorize2 skip starting a second task
	 * while one has not finished.
	 */
	private ConnectTask connectTask;
	private AuthTask authTask;

	private List<IDataListener> dataListeners = new LinkedList<IDataListener>();
	/**
	 * Signals to subscribe, kept across connections; they are subscribed when the handshake
	 * completes or immediately if already authenticated.
	 */
	private List<Integer> signalsToSubscribe = new LinkedList<Integer>();

	private List<ProgressListener> stageListeners = new LinkedList<ProgressListener>();
	private ProgressStage connectionStage = ProgressStage.NOT_STARTED;

	/**
	 * Registration happens before any connect so that every library callback reaches this manager.
	 */
	public ObdConnectionManager() {

		connection.addConnectionListener(this);
		connection.addDataListener(this);

	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Only records PIN and MAC and resets handshake and error state; it does not open any
	 * connection. A PIN over 8 chars is cut, e.g. "123456789" becomes "12345678"; a shorter one
	 * makes substring throw, so it is kept whole, and a null PIN stays null.
	 */
	public void connectOBD2(String pin, String macAddress) {
		Logger.debug(TAG, "connectOBD...");
		ConnectLogStore.appendLog("connectOBD()");
		try {
			this.pin = pin.substring(0,8);
		}catch (Exception e){
			this.pin = pin;
		}
		this.macAddress = macAddress;
		// Clearing the flag lets the next onData or onDeviceStatus run the VIN handshake again.
		handshakeDone = false;
		// A new connection starts from the default code; the code a failure set stays until then.
		errorCode = "1001";
		ConnectLogStore.appendLog("ObdConnectionManager.connectOBD()->errorCode = ObdConstants.OBD_CONN_ERROR_CODE_1001");
		Logger.debug(TAG, "connectOBD texaConnectionState: " + connectionState+" pin: "+maskPin(pin)+" mac: "+macAddress);
		ConnectLogStore.appendLog("connectOBD()->connectOBD texaConnectionState: " + connectionState+",pin: "+maskPin(pin)+",mac: "+macAddress);
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getVin() {
		return this.vin;
	}

	/**
	 * Last failure code, read through getErrorCode; reset to "1001" only by connectOBD2.
	 */
	private String errorCode= "1001";
	/**
	 * Every call posts a FlagText(false, code) on the default EventBus, so subscribers see each
	 * failure code even when it repeats.
	 */
	public void setErrorCode(String code){
		this.errorCode = code;
		EventBus.getDefault().post(new FlagText(false,this.errorCode));
	}
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * 断开连接
	 */
	public void disconnect2() {
		disconnectOBD2();
	}
	/**
	 * Work runs on the AsyncTask pool so library callbacks that call this return immediately.
	 * Fields are cleared and the Bluetooth side reset before the library disconnect.
	 */
	public void disconnectOBD2(){
		Logger.debug(TAG, "OBD PRE disconnectOBD");
		ConnectLogStore.appendLog("disconnectOBD()");
		//清空值
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			pin = "";
			vin = "";
			macAddress = "";
			resetConnectionState();
			try {
				try {
					// The library disconnect is skipped when it already reports not connected.
					if (connection.isConnected()) {
						connection.disconnect();
						Logger.debug("ObdConnectionManager", "dongle lib disconnect");
						ConnectLogStore.appendLog("disconnectOBD()->dongle lib disconnect");
					}
				} catch (DatlibException e) {
					Logger.info("ObdConnectionManager", "Exception in disconnect()", e);
					ConnectLogStore.appendLog("disconnectOBD()->dongle lib disconnect:"+e.getMessage());
				}
			} catch (IOException e) {
				Logger.info("ObdConnectionManager", "Exception in disconnect()", e);
				ConnectLogStore.appendLog("disconnectOBD()->Exception in disconnect():"+e.getMessage());
			}
		});
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onConnectionSuccessful() {
		Logger.debug(TAG, "Connected Dongle[" + dongleName + "]");
		ConnectLogStore.appendLog("onConnectionSuccessful()->Connected Dongle["+dongleName+"]");
		// Authentication must follow every successful library connection before data can be read.
		connectionState = ConnectionState.CONNECTED_NOT_AUTHENTICATED;
		CarEventNotifier.getInstance().notifyStatusA();
		tryToAuthorize2();
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onConnectionClosed(boolean voluntary) {
		// A voluntary or error close are handled the same: full teardown, status notification and
		// an IndexedPayload(1, 1) event.
		Logger.warn(TAG, "onConnectionClosed");
		disconnect2();
		CarEventNotifier.getInstance().notifyStatusB();
		EventBus.getDefault().post(new IndexedPayload(1, 1));
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onConnectionClosedOnError(Exception e) {
		Logger.warn(TAG, "onConnectionClosedOnError");
		disconnect2();
		CarEventNotifier.getInstance().notifyStatusB();
		EventBus.getDefault().post(new IndexedPayload(1, 1));
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onConnectionFailed(Exception e) {
		// Unlike a close, a failed connection only tears down and posts no events.
		Logger.warn(TAG, "onConnectionFailed");
		disconnect2();
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onAuthenticateByPIN(boolean b) {
		Logger.debug(TAG, "onAuthenticateByPIN: " + b);
		if (b) {
			// 发送绑定事件 obd_bind_06
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("pin", this.pin);
			hashMap.put("result", "0");
			// The event category depends on whether the app is in the foreground: "9" if so, "13"
			// otherwise.
			EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13",
					9, "obd_bind_06",
					hashMap);
			// AUTHENTICATED is needed before readVinFromDongle will query the dongle.
			connectionState = ConnectionState.AUTHENTICATED;
			// 开启定位
			Runnable runnable =() ->{
				LocationTracker.instance.startTracking();
				readObdInfo();
			};
			AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
		} else {
			ConnectLogStore.appendLog("ObdConnectionManager.disconnectOBD()->errorCode = ObdConstants.OBD_CONN_ERROR_CODE_1004");
			// The waiting AuthTask stops on this state and keeps the refusal's code.
			connectionState = ConnectionState.AUTHENTICATION_FAILED;
			// Code "1004" is kept: AuthTask returns on this state without setting its own code.
			setErrorCode("1004");
			// Passing false always leads to disconnectOBD2.
			handleAuthorization(false);
			// 发送绑定事件 obd_bind_06
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("pin", this.pin);
			hashMap.put("result", "1004");
			EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13",
					9, "obd_bind_06",
					hashMap);
		}
	}

	/**
	 * Disconnects when success is false or the state is already AUTHENTICATED; only a success from
	 * another state sets AUTHENTICATED.
	 */
	private void handleAuthorization(boolean success) {
		Logger.info(TAG, "EXLAP onAuthorization(), is authorized: " + success);
		if (!success || connectionState == ConnectionState.AUTHENTICATED) {
			Logger.info(TAG, "EXLAP onAuthorization(), authorization failed ");
			disconnectOBD2();
		} else {
			connectionState = ConnectionState.AUTHENTICATED;
		}
	}

	/**
	 * Called after PIN authentication and again in the handshake. Any exception sets code "1005";
	 * a serial number read before the failure stays stored.
	 */
	private void readObdInfo(){
		Logger.debug(TAG, "getObdInfo");
		try {
			IFWStatus firmwareStatus;
			String userAppVersion;
			// Serial number, then firmware status with its database and app versions, are read in
			// turn, each from the dongle library.
			serialNumber = connection.getDongleSerialNumber();
			firmwareStatus = connection.getFirmwareStatus();
			dbVersion = firmwareStatus.getDbVersion();
			userAppVersion = firmwareStatus.getUserAppVersion();
			Logger.debug(TAG, "getObdInfo serialNum: "+serialNumber+" dbVersion: "+dbVersion+" userAppVersion: "+userAppVersion);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn(TAG, "getObdInfo error: "+e.toString());
			ConnectLogStore.appendLog("ObdConnectionManager.disconnectOBD()->errorCode = ObdConstants.OBD_CONN_ERROR_CODE_1005");
			setErrorCode("1005");
		}
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onAuthenticateByToken(boolean b) {
		// Only a positive result changes state; on false, AuthTask waits out its fixed delay and
		// reports failure.
		Logger.debug(TAG, "onAuthenticateByToken b: " + b);
		if (b) {
			connectionState = ConnectionState.AUTHENTICATED;
		}
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onData(DataObject dataObject) {

		// The handshake runs on this callback thread before data is dispatched, so the first data
		// object can be held for several seconds by the VIN retries.
		if (!handshakeDone && isReadyToCommunicate()) {
			checkVinAndNotifyIfReady();
		}

		// Every data object is forwarded to each registered listener in the order they were added.
		for (IDataListener dataListener : dataListeners) {
			dataListener.onData(dataObject);
		}
	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onPDUresponse(PDUResponse pduResponse) {

	}

	/**
	 * DatLib callback
	 */
	@Override
	public void onDeviceStatus(IDongleStatus idongleStatus) {
		com.torberel.sc.avacar.ui.log.Logger.info("onDeviceStatus()->" + idongleStatus.getDiagnosticStatus().getDescription());
		ConnectLogStore.appendLog("onDeviceStatus()->" + idongleStatus.getDiagnosticStatus().getDescription());
		Logger.info(DongleFirmwareUpdater.logTag, idongleStatus.getDiagnosticStatus().getDescription());
		// Two diagnostic states start the firmware updater, each with its own tag, unless the
		// updater reports it has finished.
		if (idongleStatus.getDiagnosticStatus() == DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS) {
			if (!DongleFirmwareUpdater.updateFinished) {
				DongleFirmwareUpdater.getInstance().startUpdate(null, "auto-updata-dongle[99002]");
			}
		}
		// The handshake starts from a status callback only for CONFIGUREDANDCONNECTED.
		if (!handshakeDone && isReadyToCommunicate()) {
			if (idongleStatus.getDiagnosticStatus() == DiagnosticStatus.CONFIGUREDANDCONNECTED) {
				checkVinAndNotifyIfReady();
			}
		}
		if (idongleStatus.getDiagnosticStatus() == DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION) {
			if (!DongleFirmwareUpdater.updateFinished) {
				DongleFirmwareUpdater.getInstance().startUpdate(null, "auto-updata-dongle[99004]");
			}
		}
		if (idongleStatus.getDiagnosticStatus() == DiagnosticStatus.CONNECTIONRESET) {
			Logger.debug(TAG, "onDeviceStatus CONNECTIONRESET");
			if (connectionState == ConnectionState.AUTHENTICATION_FAILED) {
			}
			// A connection reset tears down only after the handshake; before it, the reset is
			// logged and otherwise ignored.
			if (handshakeDone) {
				disconnect2();
			}
		}
	}

	/**
	 * Drops the handshake flag, the Bluetooth socket and the progress stage; a stage change back
	 * to NOT_STARTED may also stop location tracking.
	 */
	public void resetConnectionState() {
		handshakeDone = false;
		bluetoothManager.disconnect();
		setStage(ProgressStage.NOT_STARTED);
		// A refused PIN is left for the running AuthTask, which sets DISCONNECTED once it has seen it.
		if (connectionState != ConnectionState.AUTHENTICATION_FAILED || authTask == null
				|| authTask.getStatus() != AsyncTask.Status.RUNNING) {
			connectionState = ConnectionState.DISCONNECTED;
		}
	}
	/**
	 * 启动鉴权
	 */
	private void tryToAuthorize2() {
		Logger.debug(TAG, "tryToAuthorize []" + (authTask==null?"authTask null ":authTask.getStatus()));
		ConnectLogStore.appendLog("tryToAuthorize()->tryToAuthorize []" + (authTask==null?"authTask null ":authTask.getStatus()));
		// A pending or running task is left alone, so repeated connection callbacks start at most
		// one authentication at a time.
		if (authTask == null || authTask.getStatus() == AsyncTask.Status.FINISHED) {
			authTask = new AuthTask();
			authTask.execute();
		}
	}

	/**
	 * True only when the library is connected and authenticated by either PIN or token.
	 */
	public boolean isReadyToCommunicate() {
		return connection.isConnected() && (connection.isAuthenticatedByPIN() || connection.isAuthenticatedByToken());
	}

	public boolean isBluetoothReady() {
		return bluetoothManager.isBluetoothEnabled();
	}

	/**
	 * 启动蓝牙扫描
	 */
	public boolean startBluetoothDiscovery(boolean retry) {	
		setStage(ProgressStage.BLUETOOTH_DISCOVERY_STARTED);
		return bluetoothManager.startScan(retry);
	}
	/**
	 * 默认连接
	 */
	public boolean connectAutomatically2(String macAddress) {
		Logger.debug(TAG, "connectAutomatically");
		ConnectLogStore.appendLog("connectAutomatically()");
		if (Utils2.isEmpty(pin)) {
			return false;
		}
		this.macAddress = macAddress;
		return connectInternal();
	}

	/**
	 * Stores MAC and PIN, then starts the connect flow.
	 */
	public boolean connectWithPin(String macAddress, String pin) {
		boolean connectResult;
		Logger.debug(TAG, "connectWithPIN");
		ConnectLogStore.appendLog("connectWithPIN()");
		this.macAddress = macAddress;
		this.pin = pin;
		connectResult = connectInternal();
		return connectResult;
	}

	/**
	 * 建立连接
	 */
	private boolean connectInternal() {
		Logger.debug(TAG, "connect...");
		ConnectLogStore.appendLog("connect()");
		setStage(ProgressStage.BLUETOOTH_CONNECTION_STARTED);
		boolean connectResult = false;
		// Scanning stops before the socket connect starts.
		bluetoothManager.stopScan();
		Logger.info(TAG, "connect()");
		Logger.info(TAG, "connect");
		// If not already connecting or connected, run the connect process
		if ((connectTask == null || connectTask.getStatus() == AsyncTask.Status.FINISHED)
				&& connectionState == ConnectionState.DISCONNECTED) {
			connectTask = new ConnectTask();
			connectTask.execute();
		}
		return connectResult;
	}

	/**
	 * 连接
	 */
	public void connectDongle() {
		setStage(ProgressStage.BLUETOOTH_OK_DONGLE_STARTET);
		LocationTracker.instance.startTracking();
		try {
			// Without a connected Bluetooth device nothing is attempted and the stage stays at
			// BLUETOOTH_OK_DONGLE_STARTET.
			if (DongleConnector.INSTANCE.getConnectedDevice() != null) {
				final CountDownLatch connectLatch = new CountDownLatch(1);
				new Thread(() -> {
					try {
						// Missing streams release the latch at once so the caller does not wait
						// out the full 10 seconds.
						if (bluetoothManager.getInputStream() == null || bluetoothManager.getOutputStream() == null) {
							connectLatch.countDown();
							return;
						}
						connection.connect(bluetoothManager.getInputStream(), bluetoothManager.getOutputStream(), DongleConnector.INSTANCE.getConnectedDevice().getAddress());
						int i = 0;
						// 最多等待 60 次，每次 500ms
						while (i < 60) {
							if (connection.isConnected()) {
								break;
							}
							i++;
							Thread.sleep(500);
						}
					} catch (Exception ex) {
						Logger.info("ObdConnectionManager", "Exception in connectTask", ex);
						ConnectLogStore.appendLog("handleDeviceConnection()->Exception in connectTask"+ex.getMessage());
					}
					connectLatch.countDown();
				}).start();
				connectLatch.await(10, TimeUnit.SECONDS);
				if (!connection.isConnected()) {
					resetConnectionState();
				}
			}
		} catch (InterruptedException e) {
			Logger.info("ObdConnectionManager", "Exception in connectTask", e);
			ConnectLogStore.appendLog("handleDeviceConnection()->Exception in connectTask"+e.getMessage());
		}
	}

	/**
	 * Becomes true only at the end of a successful handshake; onData and onDeviceStatus check it
	 * so the handshake runs once per connection.
	 */
	boolean handshakeDone = false;

	private void checkVinAndNotifyIfReady() {
		ConnectLogStore.appendLog("checkVinAndNotifyConnectionStateIfReady()");
		Logger.debug(TAG, "checkVinAndNotifyConnectionStateIfReady, will check if status is ready for communication");
		ConnectLogStore.appendLog("checkVinAndNotifyConnectionStateIfReady()->will check if status is ready for communication");
		if (!handshakeDone) {
			Logger.debug(TAG, "Succesfully connected and authenticated with the dongle, will get VIN");
			ConnectLogStore.appendLog("checkVinAndNotifyConnectionStateIfReady()->Succesfully connected and authenticated with the dongle, will get VIN");
				handleConnectionSuccess2();
		}
	}
	/**
	 * Reads the VIN up to 11 times: once, then up to 10 retries with 500 ms sleeps while it is
	 * empty, about 5 s at most. The connection fails only if both the read VIN and the stored
	 * session VIN are empty.
	 */
	public void handleConnectionSuccess2(){
			vin = readVinFromDongle();
			for (int i = 0; i < 10 && TextUtils.isEmpty(vin); i++) {
                vin = readVinFromDongle();
                ConnectLogStore.appendLog("handleConnectionSuccess()->VIN="+vin);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
					Logger.debug(TAG, "Exception while waiting for vin", e);
					ConnectLogStore.appendLog("handleConnectionSuccess()->Exception while waiting for vin,"+e.getMessage());
                }
			}
			Logger.info(TAG, "VIN is [" + vin + "]");
            // Code "1007" is set for an empty read even when a stored VIN lets the connection
            // continue.
            if(Utils2.isEmpty(vin)){
            	ConnectLogStore.appendLog("handleConnectionSuccess()->vin is empty error code=ObdConstants.OBD_CONN_ERROR_CODE_1007");
                setErrorCode("1007");
            }
            String vinStored = SessionStore.getVin();
			if (Utils2.isEmpty(vin) && Utils2.isEmpty(vinStored)) {
				ConnectLogStore.appendLog("handleConnectionSuccess()->Get vin failed and will disconnectOBD");
				disconnectOBD2();
			} else {
				Logger.debug(TAG, "Get VIN success notify success");
				ConnectLogStore.appendLog("handleConnectionSuccess()->Get VIN success notify success");
				//获取dongle序列号及版本号
				readObdInfo();
				// With a stored VIN a sticky IntBox(3) is posted; a differing read VIN also posts
				// IndexedPayload(5, 3, vin) and an obd_bind_12 event with old and new VIN.
				if (!TextUtils.isEmpty(vinStored)) {
					HashMap<String, String> hashMap;
					EventBus.getDefault().postSticky(new IntBox(3));
                    if (!vin.equals(vinStored)) {
                        EventBus.getDefault().post(new IndexedPayload(5, 3, vin));
                        // 发送 obd_bind_12 上报日志有关于vin号的改变
                        hashMap = new HashMap<String, String>();
                        hashMap.put("oldVin", vinStored);
                        hashMap.put("newVin", vin);
						hashMap.put("pin", pin);
						hashMap.put("dongleLocalVer", dbVersion);
                        EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13",
                                9, "obd_bind_12",
                                hashMap);
                    }
				} else {
					// First binding, with no stored VIN: a success FlagText is posted instead.
					EventBus.getDefault().post(new FlagText(true, ""));
				}
				// Receives the VIN as read, before an empty read is replaced by the stored VIN
				// below.
				ObdService.instance.notifyBindSuccess(vin, pin, macAddress, serialNumber);

                // Falls back to the stored VIN so the session keeps a non-empty value.
                if (Utils2.isEmpty(vin)) {
                    vin = vinStored;
                }
                SessionStore.setVin(vin);
                SessionStore.setObdMac(macAddress);
				EventBus.getDefault().post(new IndexedPayload(1,3));

				setStage(ProgressStage.BLUETOOTH_OK_DONGLE_OK);
				ConnectLogStore.appendLog("handleConnectionSuccess()->BLUETOOTH_OK_DONGLE_OK");
				// State, profile and handshakeDone are set before signals are subscribed, so later
				// callbacks skip the handshake.
				connectionState = ConnectionState.AUTHENTICATED;

				ensureVehicleProfile(vin);
				handshakeDone = true;
				VehicleManager.instance.onConfiguredAndConnected();
				// 发送绑定事件 obd_bind_09
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("result", "0");
				EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13",
						9, "obd_bind_09",
						hashMap);
                subscribeAllSignals();

				// 开始行程
				HashMap<String, String> hashMap2 = new HashMap<String, String>();
				// The trip-start event reads the VIN just saved to the session.
				hashMap2.put("vin", SessionStore.getVin());
				EventTracker.getInstance().trackEventWithExtras("12",
						10, "route_rcd_01",
						hashMap2);
			}
	}

	/**
	 * Opens only the Bluetooth socket; returns true on success and null on failure or when a
	 * connect is already in progress.
	 */
	private class ConnectTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The VIN is cleared on every attempt so a stale value cannot leak into the next
			// handshake.
			vin = "";
			Logger.info(TAG, "ConnectTask: set vin to empty");
			ConnectLogStore.appendLog("ConnectTask");
			// Make sure we are not already connected and not in the process
			// of connecting
			if (connectionState == ConnectionState.DISCONNECTED && !bluetoothManager.isSocketConnected()) {
				Logger.info(TAG, "connecting texaConnectionState = ConnectionState.CONNECTING");
				connectionState = ConnectionState.CONNECTING;

				// Connect to the Bluetooth connection
				if (macAddress == null || macAddress.isEmpty()
						|| !bluetoothManager.connectByAddress(macAddress)) {
					Logger.info(TAG, "Bluetooth Connection failed");
                    ConnectLogStore.appendLog("ConnectTask->Bluetooth Connection failed"+macAddress);
					connectionState = ConnectionState.DISCONNECTED;
					setStage(ProgressStage.NOT_STARTED);
					return null;
				} else {
					Logger.info(TAG, "Bluetooth Connection successful");
                    ConnectLogStore.appendLog("ConnectTask->Bluetooth Connection successful");
					return true;
				}
			} else {
				Logger.info(TAG,
						"Connection process was already started, aborting....");
                ConnectLogStore.appendLog("ConnectTask->Connection process was already started, aborting....");
				return null;
			}
		}
	}

	/**
	 * 授权
	 */
	private class AuthTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Logger.info(TAG, "Authentication started.");
			ConnectLogStore.appendLog("AuthTask->Authentication started,,carPin="+maskPin(pin));
			connectionState = ConnectionState.AUTHENTICATING;
			try {
				Logger.info(TAG, "Authentication started,carPin="+maskPin(pin));
				if (TextUtils.isEmpty(pin)) {
					ConnectLogStore.appendLog("AuthTask->carPin is null ,try by token,carPin="+maskPin(pin));
					connection.authenticateByToken();
					Thread.sleep(20000);
					if(isReadyToCommunicate()){
						ConnectLogStore.appendLog("AuthTask->connection.isAuthenticatedByToken successful,carPin="+maskPin(pin));
						return null;
					}
				} else {
					connection.authenticateByPIN(pin);
					for(int i =0;i < 90;i++)
					{
						// The refusal state comes from onAuthenticateByPIN; the task returns to
						// DISCONNECTED here and leaves code "1004" in place.
						if (connectionState == ConnectionState.AUTHENTICATION_FAILED) {
							ConnectLogStore.appendLog("AuthTask->ConnectionState.AUTHENTICATION_FAILED,carPin="+maskPin(pin));
							connectionState = ConnectionState.DISCONNECTED;
							return null;
						}
						// On success the callback has already set AUTHENTICATED, so the task just
						// ends.
						if (connection.isAuthenticatedByPIN()) {
							ConnectLogStore.appendLog("AuthTask->connection.isAuthenticatedByPIN successful,carPin="+maskPin(pin));
							return null;
						}
						Thread.sleep(500);
					}
				}
			} catch (Exception e) {
				Logger.info(TAG, "texaConnection.authenticate by token failed", e);
				ConnectLogStore.appendLog("AuthTask->texaConnection.authenticate by token failed,carPin="+maskPin(pin));
			}
			setStage(ProgressStage.AUTHORIZATION_FAILURE);
			setErrorCode("1006");
			return null;
		}
	}

	// 日志中隐藏 PIN
	private static String maskPin(String pin) {
		return TextUtils.isEmpty(pin) ? pin : "****";
	}

	/**
	 * Looks the VIN up in the local database and creates a default profile through VehicleManager
	 * when none exists.
	 */
	private void ensureVehicleProfile(String vin) {
		MyDBUtil dbu = MyDBUtil.getInstance();
		Vehicle vehicle = dbu.getVehicleByVin(vin);
		if (vehicle != null) {
			Logger.info(TAG, "Connected with already known profile: " + vehicle.getName());
		} else {
			Logger.info(TAG, "Detected new car, will insert new profile for the VIN: " + vin);
			insertVehicleProfile(vin);
		}
	}

	private void insertVehicleProfile(String vin) {
		VehicleManager.instance.createDefaultProfile(vin);
	}

	/**
	 * 读取VIN
	 */
	private String readVinFromDongle() {
		Logger.debug(TAG, "Get VIN from Dangle[" + "]");
		String vin = "";
		if (connectionState == ConnectionState.AUTHENTICATED) {
			DataObject dataObject = readDataObject(ObdParameters.VehicleIdentifier.SELF.getValue());
			Logger.debug(TAG, "Vehicle: " + dataObject);
			if (dataObject != null) {
				try {
					vin = dataObject.getElement(0).getValueAsString();
					if (vin == null) {
						vin = dataObject.getElement(0).getValue().toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
					vin = "";
				}
			}
		}
		// 发送绑定事件 obd_bind_07
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("vin", vin);
		hashMap.put("result",TextUtils.isEmpty(vin)?"1007":"0");
		EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13",
				9, "obd_bind_07",
				hashMap);
		return vin;
	}
	/**
	 * Set true after a successful read of signal 11 and false after a failed one; no other signal
	 * changes it.
	 */
	boolean signal11Active = false;

	/**
	 * 读取参数
	 */
	public DataObject readDataObject( int signalUrl ){
		DataObject dataObject =null;
		Logger.debug(TAG, "OBD CONN signalUrl: "+signalUrl);
		if ( connection.isAuthenticatedByPIN() || connection.isAuthenticatedByToken() ) {
			if ( connection.isConnected() ) {
				try {
					if (signalUrl == 11) {
						dataObject = connection.getDataObject(signalUrl);
						signal11Active = true;
					} else {
						dataObject = connection.getDataObject(signalUrl);
					}
					Logger.debug(TAG, "result: " + dataObject);
				} catch (Exception e) {
					if (signalUrl == 11) {
						signal11Active = false;
					}
					Logger.info(TAG,"Problem with reading parameter: " + signalUrl + " " + e.toString() + " error ");
					Logger.debug(TAG,"",e);
				}
			}
		}
		return dataObject;
	}
	/**
	 * The list is replaced in both branches; only when AUTHENTICATED are signals subscribed now,
	 * otherwise the next handshake subscribes them.
	 */
	public void setSignalsToSubscribe(Collection<Integer> newSignals) {

		Logger.info(TAG, "setSignalsToSubscribe called");

		if (connectionState != ConnectionState.AUTHENTICATED) {
			Logger.info(TAG, "Currently not authenticated, will update the list only");

			signalsToSubscribe.clear();
			signalsToSubscribe.addAll(newSignals);

		} else {

			signalsToSubscribe.clear();
			signalsToSubscribe.addAll(newSignals);

			subscribeAllSignals();
		}
	}

	/**
	 * Subscribes each signal in list order; a failure on one is logged and tracked but does not
	 * stop the rest.
	 */
	public void subscribeAllSignals() {
		for (int newSignal : signalsToSubscribe) {
			subscribeSignal(newSignal);
			Logger.debug(TAG,"Subscribe newSignal: "+newSignal);
		}

	}
	/**
	 * A listener already in the list is not added again, so it receives each data object once.
	 */
	public void addDataListener(IDataListener dataListener) {
		if (!dataListeners.contains(dataListener)) {
			dataListeners.add(dataListener);
		}
	}

	/**
	 * 订阅
	 */
	private boolean subscribeSignal(int signal) {
		boolean success = true;
		try {
			connection.subscribeObject(signal, 1000);
			Logger.info(TAG, "Subscribed signal: " + signal);
			// 发送绑定事件 obd_bind_11
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("signal", "" + signal);
			hashMap.put("result", "0");
			EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13",
					9, "obd_bind_11",
					hashMap);
		} catch (DatlibException | IOException e) {
			success = false;
			Logger.warn(TAG, "Problem with subscribing of value: " + signal);
			Logger.warn(TAG, e.toString());
			// 发送绑定事件 obd_bind_11
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("signal", "" + signal);
			hashMap.put("result", "1");
			EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13",
					9, "obd_bind_11",
					hashMap);
		}
		return success;
	}

	/**
	 * assure that all stage listeners know about connection progress
	 */
	public void addStageListener(ProgressListener stageListener) {
		if (!stageListeners.contains(stageListener)) {
			stageListeners.add(stageListener);
		}
	}

	/**
	 * Notifies listeners of NOT_STARTED directly, without the location-tracking side effect that
	 * setStage applies.
	 */
	public void resetStage() {
		connectionStage = ProgressStage.NOT_STARTED;
		for (ProgressListener stageListener : stageListeners) {
			stageListener.onStageChanged(connectionStage);
		}
	}

	/**
	 * 设置状态
	 */
	private void setStage(ProgressStage newStage) {

		updateStageSideEffects(newStage);

		connectionStage = newStage;

		for (ProgressListener stageListener : stageListeners) {
			stageListener.onStageChanged(connectionStage);
		}
	}

	private void updateStageSideEffects(ProgressStage newStage) {
		// Tracking stops only on a change from another stage to NOT_STARTED, and only when no
		// hands-free partner device is connected.
		if (connectionStage != ProgressStage.NOT_STARTED && newStage == ProgressStage.NOT_STARTED && !HandsFreeManager.getInstance().isPartnerDeviceConnected()) {
			LocationTracker.instance.stopTracking();
		}
	}

	/**
	 * 获取当前状态
	 */
	public ProgressStage getStage() {
		return connectionStage;
	}

	/**
	 * Reports the Bluetooth socket, not the library connection or authentication.
	 */
	public boolean isBluetoothConnected() {
		return bluetoothManager.isSocketConnected();
	}
}
