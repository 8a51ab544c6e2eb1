/*
 * Wraps a native list of mood grid providers by raw address. count gives the number, getData wraps
 * entry index in an owning GnMoodgridProvider, and the public constructor allocates a list this
 * wrapper owns.
 */
package com.ixdavan.gnsdk;

public class moodgrid_provider {
	protected transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected moodgrid_provider(long cPtr, boolean cMemoryOwn) {
	     swigCMemOwn = cMemoryOwn;
	     swigCPtr = cPtr;
	   }
	protected static long getCPtr(moodgrid_provider obj) {
	     return (obj == null) ? 0 : obj.swigCPtr;
	   }
	/**
	 * Releases native memory at garbage collection when delete was not called; after an explicit
	 * delete this is a no-op.
	 */
	@Override
	  protected void finalize() {
	    delete();
	  }
	public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        gnsdk_javaJNI.delete_moodgrid_provider(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	public moodgrid_provider() {
	     this(gnsdk_javaJNI.new_moodgrid_provider(), true);
	   }
	public long count() {
	    return gnsdk_javaJNI.moodgrid_provider_count(swigCPtr, this);
	  }
	/**
	 * Each call builds a new owning wrapper, so two calls with the same index give two Java
	 * objects.
	 */
	public GnMoodgridProvider getData(long index) {
	    return new GnMoodgridProvider(gnsdk_javaJNI.moodgrid_provider_getData(swigCPtr, this, index), true);
	  }
}
