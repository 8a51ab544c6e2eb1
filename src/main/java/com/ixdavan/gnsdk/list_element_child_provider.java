/*
 * Wraps a native element collection held by raw address. count reports its size and getData(index)
 * hands back each element as a new GnListElement that owns its native object; delete or finalize
 * frees the collection only when this wrapper owns it.
 */
package com.ixdavan.gnsdk;

public class list_element_child_provider {
	 /**
	  * Native address of the wrapped object; zero means there is none, either never set or cleared
	  * by delete.
	  */
	 protected transient long swigCPtr;
	   protected transient boolean swigCMemOwn;
	   
	   protected list_element_child_provider(long cPtr, boolean cMemoryOwn) {
	     swigCMemOwn = cMemoryOwn;
	     swigCPtr = cPtr;
	   }
	   
	   protected static long getCPtr(list_element_child_provider obj) {
	     return (obj == null) ? 0 : obj.swigCPtr;
	   }
	
	   @Override
	   protected void finalize() {
	     delete();
	   }
	   
	   public synchronized void delete() {
	     if (swigCPtr != 0) {
	       // Only an owning wrapper frees the native object; a borrowing one just forgets the
	       // address.
	       if (swigCMemOwn) {
	         swigCMemOwn = false;
	         gnsdk_javaJNI.delete_list_element_child_provider(swigCPtr);
	       }
	       swigCPtr = 0;
	     }
	   }
	 
	   public list_element_child_provider() {
	     this(gnsdk_javaJNI.new_list_element_child_provider(), true);
	   }
	
	 public long count() {
	     // Passing this alongside the address keeps the wrapper reachable, so finalize cannot free
	     // the native object while the call runs.
	     return gnsdk_javaJNI.list_element_child_provider_count(swigCPtr, this);
	   }
	 
	 
  
  public GnListElement getData(long index) {
    return new GnListElement(gnsdk_javaJNI.list_element_child_provider_getData(swigCPtr, this, index), true);
  }

}
