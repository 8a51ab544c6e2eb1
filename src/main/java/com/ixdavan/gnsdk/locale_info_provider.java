/*
 * Wraps a native collection of locale entries by raw address. count and getData(index) read it,
 * each call returning a new owning GnLocaleInfo, and delete releases the collection once if this
 * wrapper owns it.
 */
package com.ixdavan.gnsdk;

public class locale_info_provider {
	protected transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	 protected locale_info_provider(long cPtr, boolean cMemoryOwn) {
		     swigCMemOwn = cMemoryOwn;
		     swigCPtr = cPtr;
		   }
	 /**
	  * A null wrapper maps to address zero, so callers passing it to native code get a null
	  * pointer rather than an exception.
	  */
	 protected static long getCPtr(locale_info_provider obj) {
		     return (obj == null) ? 0 : obj.swigCPtr;
		   }
	 @Override
	   protected void finalize() {
	     delete();
	   }
	 /**
	  * Synchronized so two threads, or a thread and the finalizer, cannot both pass the checks and
	  * free the native object twice.
	  */
	 public synchronized void delete() {
		     if (swigCPtr != 0) {
		       if (swigCMemOwn) {
		         swigCMemOwn = false;
		         gnsdk_javaJNI.delete_locale_info_provider(swigCPtr);
		       }
		       swigCPtr = 0;
		     }
		   }
	 public locale_info_provider() {
		     this(gnsdk_javaJNI.new_locale_info_provider(), true);
		   }
	 public long count() {
		    return gnsdk_javaJNI.locale_info_provider_count(swigCPtr, this);
		  }
	 public GnLocaleInfo getData(long index) {
		    return new GnLocaleInfo(gnsdk_javaJNI.locale_info_provider_getData(swigCPtr, this, index), true);
		  }
}
