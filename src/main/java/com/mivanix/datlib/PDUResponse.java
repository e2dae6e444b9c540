/*
 * Holds one PDU notification as an array of rows, each with CAN id, timestamp and data bytes, and
 * renders it as text for logging.
 */
package com.mivanix.datlib;

/**
 * Defines the Response received by the PDU Notification Event
 * - source CAN ID and DataField
*/

public class PDUResponse {

    public int ErrorCode;
    public int FragmentID;
    public PDURow[] rows;

    public static final class PDURow {
        public int index;
        public int timestamp;
        public int errorCode;
        public int canId;
        public byte[] data;
    }

    /**
     * Prints the first size bytes as two-digit hex joined by spaces, starting a new line every 16
     * bytes; the mask makes a byte of -1 print as FF.
     */
    private String formatBytes(byte[] data, int size) {
        final StringBuffer ret= new StringBuffer(100);

        for(int i= 0; i<size; i++) {
            if((i%16)==0) {
                ret.append("\n");
            }
            ret.append(String.format("%02X", data[i] & 0x000000FF));

            ret.append(" ");
        }

        return ret.toString();
    }
    public String toString() {
        final StringBuffer ret= new StringBuffer();
        // A FragmentID of -1 leaves the fragment field out of the header.
        if (FragmentID != -1) {
            ret.append(String.format("PDUNotify {ErrorCode : %s " +
                    "Fragment: %s\n",
                    ErrorCode, FragmentID));
        }else{
            ret.append(String.format("PDUNotify {ErrorCode : %s \n",
                    ErrorCode));
        }
        for(PDURow row : rows) {

            // canId appears twice, decimal then hex, e.g. 2024 (0x7e8).
            ret.append(String.format("\n{PDUIndex: %d,\n" +
                    "Timestamp :%d,\n" +
                    "ErrorCode: %d,\n" +
                    "CANID: %d (0x%x),\n" +
                    "DataField: %s}\n", row.index,row.timestamp, row.errorCode, row.canId, row.canId, formatBytes(row.data, row.data.length)));
        }

        return ret.append("}").toString();
    }


}
