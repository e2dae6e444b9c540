/*
 * Pairs a boolean with a string; both public fields stay writable after construction.
 */
package com.torberel.sc.avacar.holders;

public class FlagText {

    public boolean flag;
    public String text;

    public FlagText(boolean flag, String text) {

        this.flag = flag;
        this.text = text;
    }
}
