/*
 * Mutable int counter in a public field; it starts at 0 by default.
 */
package com.torberel.sc.avacar.holders;

public class CounterBox {
    public int count;
}
