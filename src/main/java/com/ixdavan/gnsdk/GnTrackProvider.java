/*
 * Wraps a native track provider built from a GnDataObject and a return_fields string; count and
 * getData read tracks by ordinal, and delete, also run by finalize, releases the native object
 * once while owned.
 */
package com.ixdavan.gnsdk;

public class GnTrackProvider {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;
  
  protected GnTrackProvider(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  public GnTrackProvider(GnDataObject source, String return_fields) {
    this(gnsdk_javaJNI.new_GnTrackProvider(GnDataObject.getCPtr(source), source, return_fields), true);
  }
  
  protected static long getCPtr(GnTrackProvider obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  public long count() {
    return gnsdk_javaJNI.GnTrackProvider_count(swigCPtr, this);
  }
  
  /**
   * Zeroing the pointer makes later calls no-ops, and ownership is cleared before the native
   * delete so it cannot run twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnTrackProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void finalize() {
    delete();
  }
  
  public GnTrack getData(long ordinal) {
    return new GnTrack(gnsdk_javaJNI.GnTrackProvider_getData(swigCPtr, this, ordinal), true);
  }
  
}
