/*
 * Package-private wrapper over a native byte object whose only constructor is protected. isNull is
 * answered by native code.
 */
package com.ixdavan.gnsdk;

class GnByteObject {
  protected transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnByteObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnByteObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public boolean isNull() {
    return gnsdk_javaJNI.GnByteObject_isNull(swigCPtr, this);
  }

  /**
   * For an owned object this throws after clearing the owner flag and leaves the handle set. A
   * non-owned handle is just zeroed.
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

}
