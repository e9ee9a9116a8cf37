package com.garranor.fvsc;

/**
 * Checked exception for this app. Its four constructors mirror Exception's, so the message and
 * cause are passed on unchanged.
 */
public class FvscException extends Exception {

    /**
     * Constructor without parameter
     * @see Exception#Exception()
     */
    public FvscException() { 
        super(); 
    }

    /**
     * Constructor with a message
     * @see Exception#Exception(String)
     */
    public FvscException(String msg) { 
        super(msg); 
    }
    
    /**
     * Constructor with a Throwable parameter
     * @param throwable a Throwable (in particular any exception)
     * @see Exception#Exception(Throwable)
     */
    public FvscException(Throwable throwable) {
        super(throwable);
    }
    
    /**
     * Constructor with a message and a Throwable parameter
     * @param msg a custom message
     * @param throwable a Throwable (in particular any exception)
     * @see Exception#Exception(String, Throwable)
     */
    public FvscException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
