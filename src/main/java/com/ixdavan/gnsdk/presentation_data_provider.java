/*
 * Wraps a native list of mood grid data points. Its two constructors allocate the native list with
 * either the default or a chosen presentation type, and the wrapper then owns it. count and
 * getData(index) read the list, each entry coming back as an owning GnMoodgridDataPoint.
 */
package com.ixdavan.gnsdk;

public class presentation_data_provider {
	protected transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected presentation_data_provider(long cPtr, boolean cMemoryOwn) {
		     swigCMemOwn = cMemoryOwn;
		     swigCPtr = cPtr;
		   }
	protected static long getCPtr(presentation_data_provider obj) {
		     return (obj == null) ? 0 : obj.swigCPtr;
		   }
	@Override
	   protected void finalize() {
	     delete();
	   }
	public synchronized void delete() {
		     if (swigCPtr != 0) {
		       if (swigCMemOwn) {
		         swigCMemOwn = false;
		         gnsdk_javaJNI.delete_presentation_data_provider(swigCPtr);
		       }
		       swigCPtr = 0;
		     }
		   }
	
	
	public presentation_data_provider() {
	     // Uses the native overload that takes no presentation type; the _SWIG_0 and _SWIG_1 entry
	     // points select between the two native constructors.
	     this(gnsdk_javaJNI.new_presentation_data_provider__SWIG_0(), true);
	   }
	
	/**
	 * The enum is passed as its swigValue integer; a null type throws NullPointerException before
	 * any native allocation happens.
	 */
	public presentation_data_provider(GnMoodgridPresentationType type) {
	     this(gnsdk_javaJNI.new_presentation_data_provider__SWIG_1(type.swigValue()), true);
	   }
	public long count() {
		    return gnsdk_javaJNI.presentation_data_provider_count(swigCPtr, this);
		  }
	
	public GnMoodgridDataPoint getData(long index) {
	    // Each returned data point owns its native object independently of this list, so deleting
	    // the list does not delete points already fetched.
	    return new GnMoodgridDataPoint(gnsdk_javaJNI.presentation_data_provider_getData(swigCPtr, this, index), true);
	  }
}
