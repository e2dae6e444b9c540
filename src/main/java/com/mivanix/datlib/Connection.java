package com.mivanix.datlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Connection to Dongle. Base interface of all connections. */
public interface Connection {
    //Connection setup
    /** Connect to Dongle using an already open stream. */
    public abstract void connect(InputStream in, OutputStream out)
            throws IOException, DatlibException;
    /** Connect to Dongle using an already open stream and a port name */
    public abstract void connect(InputStream in, OutputStream out, String sPort)
            throws IOException, DatlibException;
    /** Disconnect from Dongle */
    public abstract void disconnect() throws IOException, DatlibException;
    /** Current connection status */
    public boolean isConnected();
    /** Returns the library version information string.
     *
     * @return  the library version string
     */
    public abstract String getLibraryVersion();
    /** Returns the serial number of the Dongle */
    public abstract String getDongleSerialNumber()
            throws IOException, DatlibException;
    /** Returns the hardware revision of the Dongle */
    public abstract String getDongleHWRevision()
            throws IOException, DatlibException;
    
    /**
     * Returns the firmware status of the connected dongle, including
     * information about the applications installed and their versions as well as
     * whether a firmware update is in progress.
     * @return API that provides information about the current status of the
     * firmware
     */
    public abstract IFWStatus getFirmwareStatus() throws IOException, DatlibException;

    /** Returns the current diagnostic status of the dongle */
    public abstract DiagnosticStatus getDiagStatus()
            throws IOException, DatlibException;

    /** Returns a version string. */
    public abstract String getCymotiveVersion()
            throws DatlibException;

    /** Switches the connection to Service mode
     *
     */
    public abstract void switchToServiceMode()
            throws IOException, DatlibException;

    /**
     * This command declares no checked exceptions, unlike the other command methods, so callers
     * need not handle IOException or DatlibException here.
     */
    public abstract void HangUpSimulation();

    /** Returns the diagnostic parameters available in the ECU.
     *
     * @return Diagnostic parameter list (urls)
     *
     */
    public abstract List<Integer> getAvailableDiagParameters()
            throws IOException, DatlibException;



    /** Returns the diagnostic parameters available in the ECU for the given
     * diagnostic parameters categories.
     *
     * @param svtes  List with the Diagnostic parameters categories
     *
     * @return Diagnostic parameter list (Urls)
     */
    List<Integer> getAvailableDiagParameters(final List<Integer> svtes)
            throws IOException, DatlibException;
    
    /** Returns the supported diagnostic parameters in the ECU. */
    public abstract List<Integer> getSupportedDiagParameters()
            throws IOException, DatlibException;

    /** Returns the supported parameters for the given diagnostic parameters categories
     * in the ECU.
     *
     * @param svtes  List with the diagnostic parameters categories
     *
     * @return Diagnostic parameter list (urls)
     */
    public abstract List<Integer> getSupportedDiagParameters(final List<Integer> svtes)
            throws IOException, DatlibException;

    /**
     * Returns the dataset (Dataobject dataset) for the given diagnostic parameter url.
     * @param url Diagnostic parameter url of the dataset
     * @return Data set (Dataobject dataset)
     */
    public abstract DataObject getDataObject(int url)
            throws IOException, DatlibException;

    /**
     * Starts subscription of a kpi id.
     * @param interval defines repeat time interval for the subscription.
     * @param url Diagnostic parameter url of the dataset
     */
    public abstract void subscribeObject(int url, int interval)
            throws IOException, DatlibException;

    /**
     * Stops the subscription with the given kpi id.
     * @param url Diagnostic parameter url of the dataset
     */
    public abstract void unsubscribeObject(int url)
            throws IOException, DatlibException;

    /** Registers a listener for data received */
    public abstract void addDataListener(IDataListener listener);

    /** Unregisters the data listener */
    public abstract void removeDataListener(IDataListener listener);

    /** Clears all Data Listeners */
    public abstract void clearAllDataListeners();
    
    /**
     * Memory read from dongle memory to a local file
     *
     * @param address Memory address
     * @param size Size in bytes
     * @param outputFileName file to write to
     *
     */
    public abstract void readMemoryAsync(int address, int size, File outputFileName)
            throws IOException,DatlibException;

    /** Registers a listener for connection state changes */
    public abstract void addConnectionListener(IConnectionListener listener);

    /** Unregisters the connection listener */
    public abstract void removeConnectionListener(IConnectionListener listener);

    /** Clears all connection listeners */
    public abstract void clearConnectionListener();
    
    /**
     * Perform a partial or full installation of updates in the dongle in an asynchronous manner.
     * @param fwImage A {@link File} with the firmware image
     * @param cfgImage A {@link File} with the configuration image
     * @param listener A {@link IUpdateProgressListener} that listens to progress of the firmware update
     * @throws IOException if there any problem in the communication
     * @throws DatlibException if something fails in the firmware processing
     */
    public abstract void performUpdateAsync(File fwImage, File cfgImage, IUpdateProgressListener listener)
            throws IOException, DatlibException;
    /**
     * Perform a partial or full installation of updates in the dongle in an asynchronous manner.
     * @param fwImage A {@link FileInputStream} with the firmware image
     * @param cfgImage A {@link FileInputStream} with the configuration image
     * @param listener A {@link IUpdateProgressListener} that listens to progress of the firmware update
     * @throws IOException if there any problem in the communication
     * @throws DatlibException if something fails in the firmware processing
     */
    public abstract void performUpdateAsync(FileInputStream fwImage,
                                            FileInputStream cfgImage,
                                            IUpdateProgressListener listener)
            throws IOException, DatlibException;

    /**
     * Sends Protocol Data Unit(s) (PDU) to a target CANID
     * @param CANID the target CAN id
     * @param protocol The protocol identifier to be used
     * @param flags request flags
     * @param communicationParameters List of communication parameters to be used
     * @param pduRequest List of PDU(s) to be sent to a target CANID
     * @throws IOException if there any problem in the communication
     * @throws DatlibException if something fails in the processing
     */
    public abstract int sendPDU(int CANID,
                                PDUProtocol protocol,
                                int flags,
                                TPDUCommunicationParameter[] communicationParameters,
                                TPDURequest[] pduRequest)
            throws IOException, DatlibException;

    /**
     * Reset the authentication status applied by {@link #authenticateByPIN(String)} and {@link #authenticateByToken}
     * @throws IOException if there is a communication problem
     * @throws DatlibException if the command execution fails
     * @see #authenticateByToken()
     * @see #authenticateByPIN(String)
     */
    void resetToken() throws IOException, DatlibException;

    /**
     * Authenticates the connection by token.
     *
     * @throws IOException if there is a communication problem
     * @throws DatlibException if the command execution fails
     */
    public void authenticateByToken() throws IOException, DatlibException;


    /**
     * Returns true if the connection has been already authenticated by token. Reset the authentication status by calling {@link #resetToken()}
     * @see #resetToken()
     * @return The authentication flag.
     */
    public boolean isAuthenticatedByToken();

    /**
     * Returns true if the connection has been already authenticated by PIN. Reset the authentication status by calling {@link #resetToken()}
     * @see #resetToken()
     * @return The authentication flag.
     */
    public boolean isAuthenticatedByPIN();

    
    
    /**
     * Acquires a token.
     * @throws DatlibException If the token acquisition fails.
     */
    void acquireToken(boolean forceRefresh) throws DatlibException;

    /**
     * Authenticates the connection by PIN.
     * @param token PIN
     * @throws IOException if there is a communication problem
     * @throws DatlibException if the command execution fails
     */
    public void authenticateByPIN(String token) throws IOException, DatlibException;
    /**
     * Authenticates the connection by PIN.
     * @param token PIN
     * @param verificationKey verification key
     * @throws IOException if there is a communication problem
     * @throws DatlibException if the command execution fails
     */
    public void authenticateByPIN(String token, String verificationKey) throws IOException, DatlibException;

}
