/*
 * Callbacks for incoming data objects, dongle status and PDU responses.
 */
package com.mivanix.datlib;

public interface IDataListener {
    void onData(final DataObject dataObject);
    void onDeviceStatus(final IDongleStatus dongleStatus);
    void onPDUresponse(final PDUResponse pduresponse);
}
