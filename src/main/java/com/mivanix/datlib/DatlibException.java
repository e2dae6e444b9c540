/*
 * Base checked exception of the library; toString puts the message in quotes, so a missing message
 * prints as "null" between them.
 */
package com.mivanix.datlib;

/** Base type for DAT Exceptions */
public class DatlibException extends Exception {

    public DatlibException() { /* EMPTY DEFAULT CONSTRUCTOR */ }

    public DatlibException(final String message) { super(message); }
    
    public DatlibException(final String message, final Throwable cause) {
        super(message, cause);
    }

    @Override
    public String toString() {
        return String.format("DatlibException(\"%s\")", getMessage());
    }
}
