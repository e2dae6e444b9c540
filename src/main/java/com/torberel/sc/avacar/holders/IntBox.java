/*
 * Wraps a single int that callers read and write directly after construction.
 */
package com.torberel.sc.avacar.holders;

public class IntBox {

    public int value;

    public IntBox(int value) {

        this.value = value;
    }
}
