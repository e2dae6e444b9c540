/*
 * Mutable int pair; the constructor stores its first argument in x and the second in y.
 */
package com.torberel.sc.avacar.holders;

public class PairInt {
    public int x;
    public int y;

    public PairInt(int first, int second) {
        x = first;
        y = second;
    }
}
