/*
 * Wraps a native buffer, created either empty or from a byte array and a size. size reads the
 * length back from native code.
 */
package com.ixdavan.gnsdk;

public class GnBuffer {
  protected transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnBuffer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnBuffer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public GnBuffer() {
    this(gnsdk_javaJNI.new_GnBuffer__SWIG_0(), true);
  }

  /**
   * The array and the separate size both go to native code unchanged.
   */
  public GnBuffer(byte[] bytes, long size) {
    this(gnsdk_javaJNI.new_GnBuffer__SWIG_1(bytes, size), true);
  }

  public long size() {
    return gnsdk_javaJNI.GnBuffer_size(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native buffer at most once, and only if this wrapper owns it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnBuffer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
