package com.mivanix.datlib;

public class OperationException extends DatlibException {

    //
    // Public Enums
    //
    /** Defines the type(source) exception that can be thrown from the datlib */
    public enum OperationType {
        OP_NONE,
        OP_TIMEOUT,
        OP_CONFIGUPDATE_OPEN,
        OP_CONFIGUPDATE_SEND,
        OP_CONFIGUPDATE_CLOSE,
        OP_PDU_FORMAT,
        OP_PDU_ERROR,
    }
    
    
    //
    // Private / Protected Members
    //
    private OperationType operation;
    /**
     * This is an Integer and may be null, in which case toString prints "null".
     */
    private Integer errorCode;
    
    
    
    //
    // Public Constructor(s)
    //
    public OperationException(OperationType operation, Integer errorCode, String msg){
        super(msg);
        this.operation = operation;
        this.errorCode   = errorCode;
    }

    
    //
    // Public Methods
    //
    /**
     * Returns the operation type
     * 
     * @return {@link OperationType}
     */
    public OperationType getOperation() {
        return operation;
    }
    
    /**
     * Returns the error code given for this exception.
     * 
     * @return The {@link Integer} errorcode
     */
    public Integer getErrorCode() {
        return errorCode;
    }
    
    @Override
    public String toString() {
        // operation must not be null, or getOperation().toString() throws NullPointerException.
        return String.format("DatlibExceptionOP( \"%s\", operation:%s, ErrorCode: %s )"
                ,getMessage(), getOperation().toString(), getErrorCode());
    }

}
