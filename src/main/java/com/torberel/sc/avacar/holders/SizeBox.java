/*
 * Wraps one int size, given at construction and freely reassignable.
 */
package com.torberel.sc.avacar.holders;

public class SizeBox {

    public int size;

    public SizeBox(int size) {

        this.size = size;
    }
}
