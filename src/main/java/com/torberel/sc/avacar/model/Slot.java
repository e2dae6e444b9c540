/*
 * Plain mutable holder for a single integer position.
 */
package com.torberel.sc.avacar.model;

public class Slot {
    public int position;
}
