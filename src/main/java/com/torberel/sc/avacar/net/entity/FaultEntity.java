package com.torberel.sc.avacar.net.entity;

/**
 * One vehicle fault shown in the fault list. url is the fault's UDS signal id, which also keys the
 * list's rows.
 */
public class FaultEntity {

    private int url;
    private String title;
    private String desc;
    private boolean open;
    private int level;

    public FaultEntity(int url, String title, String desc, boolean open, int level) {
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.open = open;
        this.level = level;
    }

    public int getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getLevel() {
        return level;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
