package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnDataObject, the base of its result objects (the SDK is not available here): it keeps
 * the handle and ownership flag its subclasses share, and delete() only drops them.
 */
public class GnDataObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnDataObject(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
    swigCMemOwn = cMemoryOwn;
  }

  protected static long getCPtr(GnDataObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }
}
