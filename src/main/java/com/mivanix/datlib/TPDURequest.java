package com.mivanix.datlib;

/**
 * <b>PDU Request</b> class used in call {@link Connection#sendPDU}
*/

public class TPDURequest {
}
