/*
 * Plain mutable holder pairing an integer index with an untyped value.
 */
package com.torberel.sc.avacar.model;

public class IndexedValue {
    public int index;
    public Object value;
}
