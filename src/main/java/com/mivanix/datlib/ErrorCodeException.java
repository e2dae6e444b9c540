/*
 * Library exception that stores a numeric error code with its message.
 */
package com.mivanix.datlib;

public class ErrorCodeException extends DatlibException {

    private int errorCode;

    public ErrorCodeException(String msg, int errorCode){
        super(msg);
        this.errorCode = errorCode;
    }
}
