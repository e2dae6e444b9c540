/*
 * Lists the stages a connection moves through, failures included, and a listener callback that
 * receives the new stage.
 */
package com.torberel.sc.avacar.connectivity;

public interface ConnectionProgress {

    interface ProgressListener {

        void onStageChanged(ProgressStage stage);
    }

    enum ProgressStage {
        NOT_STARTED, BLUETOOTH_DISCOVERY_STARTED, BLUETOOTH_CONNECTION_STARTED, BLUETOOTH_OK_DONGLE_STARTET, VIN_FAILURE,
        AUTHORIZATION_FAILURE, BLUETOOTH_OK_DONGLE_OK,
    }
}
