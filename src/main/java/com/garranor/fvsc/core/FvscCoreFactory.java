package com.garranor.fvsc.core;

/**
 * @brief FvscCoreFactory is the link between java and native instances of object
 * You use a {@link FvscCore} just by creating an instance with {@link #createFvscCore(FvscListener)}
 */
public abstract class FvscCoreFactory {
	/**
	 * Created lazily by instance(); null until then or after a failed load.
	 */
	static FvscCoreFactory theCoreFactory;
	private static String factoryName = "com.garranor.fvsc.core.FvscCoreFactoryImpl";

    /**
     * update the Factory class name
     *
     * :Note:
     * Must be set at the beginning of your program; the value is latched.
     * */
	public static void setFactoryClassName(String classname) {
	    // Only read when instance() first builds the singleton, so a change after that has no
	    // effect.
	    factoryName = classname;
	}

	/**
     *@return factory singleton
     */
	public static final synchronized FvscCoreFactory instance() {
		// Any failure to load or instantiate the class is only logged, so callers can get null
		// back.
		try {		
			if (theCoreFactory == null) {
			    Class<?> lFactoryClass = Class.forName(factoryName);
			    // The named class must extend FvscCoreFactory and have a public no-argument
			    // constructor, or the cast or instantiation fails.
			    theCoreFactory = (FvscCoreFactory)lFactoryClass.newInstance();
			}
		} catch(Exception e) {
			System.err.println("Cannot instantiate factory [" + factoryName + "]");
		}
		return theCoreFactory;
	}

    /**
     * @param listener receives the core callbacks
     * @return a {@link FvscCore}
     */
	public abstract FvscCore createFvscCore(FvscListener listener) throws FvscCoreException;

	 /**
	  * basePath and storePath are passed as the user and factory config paths for native init.
	  */
	 public abstract FvscCore createFvscCore(FvscListener listener,String basePath,String storePath,Object userdata) throws FvscCoreException; 
    /**
     * @param enable toggle display of debug traces.
     */
	public abstract void setDebugMode(boolean enable);
}
