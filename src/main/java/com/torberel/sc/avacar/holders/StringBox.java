/*
 * Holds a single string reference, passed in through the constructor and public afterwards.
 */
package com.torberel.sc.avacar.holders;

public class StringBox {

    public String text;

    public StringBox(String text) {

        this.text = text;
    }
}
