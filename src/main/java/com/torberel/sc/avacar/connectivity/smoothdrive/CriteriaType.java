/*
 * Names the five measured quantities that SmoothDriveCriteria keeps score bands for, each with a
 * German label.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive;

public enum CriteriaType {

    RPM ("Motordrehzahl"),
    ACCELERATION("Beschleunigung"),
    BRAKE ("Bremsen"),
    SPEED ("Geschwindigkeit"),
    COOLANT ("Kühlmitteltemperatur");

    private String label;

    CriteriaType(final String label) {
        this.label = label;
    }

}
