package com.mivanix.datlib;

/**
 * Hands out the dongle connection: the native driver's ConnectionImpl, or, when the system
 * property {@code avacar.dongle} is {@code stub}, the dongle stand-in (stubs/).
 */
public final class ConnectionFactory {

    public static final String DONGLE_PROPERTY = "avacar.dongle";

    private ConnectionFactory() {
    }

    public static Connection create() {
        if ("stub".equals(System.getProperty(DONGLE_PROPERTY))) {
            return new DongleStandIn();
        }
        return new ConnectionImpl();
    }
}
