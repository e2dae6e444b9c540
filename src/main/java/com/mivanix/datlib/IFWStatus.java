package com.mivanix.datlib;

/** This Class defines the Firmware information provided by the Dongle */
public interface IFWStatus {
    //
    // Public Enums
    //
    /** Dongle application mode, see {@link #getCurrentAppMode} */
    public enum AppMode {
        /**
         * toString returns the label, not the constant name. SERVICE_APP prints "ServiceApp", and
         * valueOf cannot parse that label back.
         */
        UNKNOWN ("unknown"),
        USER_APP ("UserApp"),
        SERVICE_APP ("ServiceApp"),
        ULOADER ("uLoader");
        
        private String label;
        
        private AppMode(String label) {
            this.label= label;
        }
        
        @Override
        public String toString() {
            return label;
        }
    };
    
    
    //
    // Public Methods
    //
    /**
     * Returns the uloader version of the Dongle
     * @return {@link String}
     */
    String getuLoaderVersion();
    /**
     * Returns the user application version of the Dongle
     * @return {@link String}
     */
    String getUserAppVersion();
    /**
     * Returns the Service application version of the Dongle
     * @return {@link String}
     */
    String getServiceAppVersion();
    /**
     * Returns the Database version of the Dongle
     * @return {@link String}
     */
    String getDbVersion();
    /**
     * Returns the current Application Mode of the Dongle, see {@link AppMode}
     * @return {@link AppMode}
     */
    AppMode getCurrentAppMode();
    /**
     * Returns a boolean if Dongle update firmware process is in progress
     * @return boolean true if update firmware is in Progress otherwise false
     */
    boolean isUpdateInProgress();

}
