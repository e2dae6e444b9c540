/*
 * Wraps one string in a public field; the constructor copies label into text.
 */
package com.torberel.sc.avacar.holders;

public class LabelBox {
    public String text;

    public LabelBox(String label) {
        text = label;
    }
}
