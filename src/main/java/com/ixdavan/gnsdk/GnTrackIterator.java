/*
 * Wraps a native track iterator, held as a raw pointer, that walks the tracks of a GnTrackProvider
 * from a starting position; hasNext and next step through it, distance measures between two
 * iterators, and delete, also run by finalize, frees the native object at most once and only while
 * this wrapper owns it.
 */
package com.ixdavan.gnsdk;

public class GnTrackIterator {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;
  
  protected GnTrackIterator(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  public GnTrackIterator(GnTrackProvider source, long position) {
    this(gnsdk_javaJNI.new_GnTrackIterator(GnTrackProvider.getCPtr(source), source, position), true);
  }
  
  protected static long getCPtr(GnTrackIterator obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  /**
   * Passes false as the ownership flag, unlike next, which passes true.
   */
  public GnTrack __ref__() {
    return new GnTrack(gnsdk_javaJNI.GnTrackIterator___ref__(swigCPtr, this), false);
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnTrackIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public long distance(GnTrackIterator to) {
    return gnsdk_javaJNI.GnTrackIterator_distance(swigCPtr, this, GnTrackIterator.getCPtr(to), to);
  }
  
  protected void finalize() {
    delete();
  }
  
  public boolean hasNext() {
    return gnsdk_javaJNI.GnTrackIterator_hasNext(swigCPtr, this);
  }
  
  public GnTrack next() {
    return new GnTrack(gnsdk_javaJNI.GnTrackIterator_next(swigCPtr, this), true);
  }
  
}
