package com.mivanix.datlib;

/**
 *
 * <b>PDU communication parameter</b> used in call {@link Connection#sendPDU}
*/

public class TPDUCommunicationParameter {
}
