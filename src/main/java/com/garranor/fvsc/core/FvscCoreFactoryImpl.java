/*
 * Loads the native libraries when the class is initialised and builds FvscCoreImpl instances,
 * turning their IOException into FvscCoreException. The optional codec libraries are loaded before
 * fvsc, and every load failure is caught and logged as a warning rather than thrown. Class
 * initialisation therefore completes even when fvsc is missing; the failure then shows up at the
 * first native call, such as setDebugMode.
 */
package com.garranor.fvsc.core;

import android.util.Log;

import java.io.IOException;

/**
 * @brief Actual implementation of {@link FvscCoreFactory}.
 */
public class FvscCoreFactoryImpl extends FvscCoreFactory {

    static {
    	// Loaded one by one in this fixed order, ahead of fvsc; a missing one is only logged.
    	loadOptionalLibrary("avutil");
    	loadOptionalLibrary("swscale");
    	loadOptionalLibrary("avcore");
    	loadOptionalLibrary("avcodec");
    	try {
    		System.loadLibrary("fvsc"); 
    	} catch (Throwable ane) {
			Log.w("Fvsc","Message: " + Log.getStackTraceString(ane));
			Log.w("Fvsc","Localized Message: " + ane.getLocalizedMessage());
			Log.w("Fvsc","Unable to load mandatory library fvsc!");
		}
    }

    public native void setDebugMode(boolean enable);

	private static void loadOptionalLibrary(String s) {
		try {
			System.loadLibrary(s);
		} catch (Throwable ane) {
			Log.w("Fvsc","loadOptionalLibrary, Message: " + ane.getMessage());
			Log.w("Fvsc","loadOptionalLibrary, Localized Message: " + ane.getLocalizedMessage());
			Log.w("Fvsc","Unable to load optional library lib"+s);
		}
    }
	
	/**
	 * Both overloads delegate to the matching FvscCoreImpl constructor, which declares
	 * IOException.
	 */
	@Override
	public FvscCore createFvscCore(FvscListener listener) throws FvscCoreException {
		try {
			return new FvscCoreImpl(listener);
		} catch(IOException e) {
			throw new FvscCoreException("Cannot create FvscCore",e);
		}
	}

    @Override
    public FvscCore createFvscCore(FvscListener listener, String basePath, String storePath, Object userdata) throws FvscCoreException {
        try {
            return new FvscCoreImpl(listener, basePath, storePath, userdata);
        } catch (IOException e) {
            throw new FvscCoreException("Cannot create FvscCore", e);
        }
    }
}
