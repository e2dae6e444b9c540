package com.mivanix.datlib;

/**
 * Enum that represents the protocol identifier used to send PDU(s) to a CAN ID.
 */

public enum PDUProtocol {
    ISOUDSonCAN(0),
    KWPonCAN(1),
    ISOOBDonCAN(2),
    VW2000LPonTP20(3),
    /**
     * Code 4 is unused, so NO_PROTOCOLTYPE has ordinal 4 but code 5.
     */
    NO_PROTOCOLTYPE(5);

    private int code;
    private PDUProtocol(int code){
        this.code = code;
    }

    public int getCode(){
        return  code;
    }
}
