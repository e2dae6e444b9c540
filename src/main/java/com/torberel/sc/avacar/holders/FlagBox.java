/*
 * Wraps one boolean, set at construction and writable directly afterwards.
 */
package com.torberel.sc.avacar.holders;

public class FlagBox {

    public boolean flag;

    public FlagBox(boolean flag) {

        this.flag = flag;
    }
}
