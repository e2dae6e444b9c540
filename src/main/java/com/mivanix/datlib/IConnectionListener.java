package com.mivanix.datlib;

/**
 * Receives the connection's life-cycle and authentication results.
 */
public interface IConnectionListener {
    void onConnectionSuccessful();

    void onConnectionFailed(Exception ex);

    /** routine is true for a disconnect that was asked for. */
    void onConnectionClosed(boolean routine);

    void onConnectionClosedOnError(Exception ex);

    void onAuthenticateByPIN(boolean result);

    void onAuthenticateByToken(boolean result);
}
