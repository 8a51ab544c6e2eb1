/*
 * Wraps a native list of elements by raw address. count gives its size, getData wraps each element
 * in an owning GnListElement, and the public constructor creates and owns a fresh native list.
 */
package com.ixdavan.gnsdk;

public class list_element_provider {
	  protected transient long swigCPtr;
	   protected transient boolean swigCMemOwn;
	   
	   protected list_element_provider(long cPtr, boolean cMemoryOwn) {
	     swigCMemOwn = cMemoryOwn;
	     swigCPtr = cPtr;
	   }
	   protected static long getCPtr(list_element_provider obj) {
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
	         // The ownership flag is cleared before the native free, and the pointer is then
	         // zeroed, so a later delete or finalize does nothing.
	         gnsdk_javaJNI.delete_list_element_provider(swigCPtr);
	       }
	       swigCPtr = 0;
	     }
	   }
	  
	   public list_element_provider() {
		     this(gnsdk_javaJNI.new_list_element_provider(), true);
		   }
	   
	   public long count() {
		    return gnsdk_javaJNI.list_element_provider_count(swigCPtr, this);
		  }
	   
	   public GnListElement getData(long index) {
			    // The index reaches native code unchecked. The result wrapper is created owning
			    // its object, so that element is freed by its own delete or finalize, not by this
			    // list.
			    return new GnListElement(gnsdk_javaJNI.list_element_provider_getData(swigCPtr, this, index), true);
			  }

}
