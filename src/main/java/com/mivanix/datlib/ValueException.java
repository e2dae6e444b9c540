/*
 * Thrown when a value does not fit the requested type.
 */
package com.mivanix.datlib;

public class ValueException extends DatlibException {

    private Object value;

    public ValueException(final String msg, final Object value){
        super(msg);
        this.value = value;
    }
}
