package com.torberel.sc.avacar.connectivity;

/**
 * Constants are listed in connection order, so reordering them changes their ordinal values.
 */
public enum ConnectionState {
    DISCONNECTED,               // Device is not connected
    CONNECTING,                 // Device is trying to establish connection
    CONNECTED_NOT_AUTHENTICATED,// Device is connected, but authentication has not yet started
    AUTHENTICATING,             // Authentication procedure is running
    AUTHENTICATED,              // Authentication was successful
    AUTHENTICATION_FAILED       // Authentication was unsuccessful
}
