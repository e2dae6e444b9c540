/*
 * Carries one change event as a position, a text value and a flag telling whether it comes from
 * initialisation.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.model;

public class EventBusCheckChange {
    public int position;
    public String des;
    public boolean isInit;

    public EventBusCheckChange(int position, String des , boolean isInit) {
        this.position = position;
        this.des = des;
        this.isInit = isInit;
    }
}
