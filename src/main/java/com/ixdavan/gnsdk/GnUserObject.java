/*
 * Holds a native user object pointer whose destructor cannot be reached from Java; isNull forwards
 * to the native side.
 */
package com.ixdavan.gnsdk;

class GnUserObject {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;
  
  protected GnUserObject(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(GnUserObject obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  /**
   * When owned, the first call clears ownership and throws before zeroing the pointer, so a second
   * call only sets the pointer to 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }
  
  public boolean isNull() {
    return gnsdk_javaJNI.GnUserObject_isNull(swigCPtr, this);
  }
  
}
