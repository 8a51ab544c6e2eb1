/*
 * Wraps a native list of mood grid result identifiers. With only a protected constructor,
 * instances come from code in this package or subclasses that already hold a native address and
 * say whether they own it. count and getData read it, each result becoming an owning
 * GnMoodgridIdentifier.
 */
package com.ixdavan.gnsdk;

public class moodgrid_result_provider {
	 protected transient long swigCPtr;
	   protected transient boolean swigCMemOwn;
	   
	   protected moodgrid_result_provider(long cPtr, boolean cMemoryOwn) {
	     swigCMemOwn = cMemoryOwn;
	     swigCPtr = cPtr;
	   }
	   
	   protected static long getCPtr(moodgrid_result_provider obj) {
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
	         // Freed only if the creator passed cMemoryOwn as true; otherwise the native list
	         // outlives this wrapper.
	         gnsdk_javaJNI.delete_moodgrid_result_provider(swigCPtr);
	       }
	       swigCPtr = 0;
	     }
	   }
	 
	   
	 
	 public long count() {
	     return gnsdk_javaJNI.moodgrid_result_provider_count(swigCPtr, this);
	   }
	    
	 public GnMoodgridIdentifier getData(long index) {
	    return new GnMoodgridIdentifier(gnsdk_javaJNI.moodgrid_result_provider_getData(swigCPtr, this, index), true);
	  }

}
