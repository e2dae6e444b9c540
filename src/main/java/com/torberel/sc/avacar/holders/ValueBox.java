/*
 * Wraps one string; the constructor's value argument goes into the public text field.
 */
package com.torberel.sc.avacar.holders;

public class ValueBox {

    public String text;

    public ValueBox(String value) {

        text = value;
    }
}
