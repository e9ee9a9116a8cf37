/*
 * Signals failures of the camera core, keeping any wrapped throwable in mE so printStackTrace
 * prints this trace and then the cause's trace.
 */
package com.garranor.fvsc.core;

/**
 * @brief FvscCoreException is the main FvscCore exception class
 */
public class FvscCoreException
    extends Exception {
	Throwable mE;
	public FvscCoreException() {
    }
	
    public FvscCoreException(String name) {
        super(name);
    }
    
    public FvscCoreException(Throwable t){
    	this(t.getClass().getName() + " " + t.getMessage());
    	mE = t;
    }
    
    public FvscCoreException(String name, Throwable t) {
        super(name + "caused by [" + t.getClass().getName() + " " + t.getMessage() + "]");
        mE = t;
    }
    
    public void printStackTrace(){
    	super.printStackTrace();
    	// mE is set only by the two Throwable constructors, so the other constructors print a
    	// single trace.
    	if (mE!=null){
    		mE.printStackTrace();
    	}
    }
    
}
