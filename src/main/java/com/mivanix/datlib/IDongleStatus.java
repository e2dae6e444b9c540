package com.mivanix.datlib;

/**
 * The dongle's diagnostic status and how the current session was authenticated.
 */
public interface IDongleStatus {
    boolean isAuthenticatedByPIN();

    boolean isAuthenticatedByToken();

    DiagnosticStatus getDiagnosticStatus();
}
