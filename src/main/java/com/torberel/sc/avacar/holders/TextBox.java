/*
 * Holds one string field, set by the constructor and writable afterwards.
 */
package com.torberel.sc.avacar.holders;

public class TextBox {

    public String text;

    public TextBox(String text) {

        this.text = text;
    }
}
