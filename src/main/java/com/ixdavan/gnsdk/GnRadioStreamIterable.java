/*
 * Wraps a native collection of radio streams that hands out GnRadioStreamIterator objects for
 * walking it. It can be built from a native address, with ownership chosen by the caller. It can
 * also be built from a radio_stream_provider and a chunk size, and then it always owns the native
 * object. Each iterator returned owns its own native object and releases it in its own delete.
 */
package com.ixdavan.gnsdk;

public class GnRadioStreamIterable {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;

  protected GnRadioStreamIterable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnRadioStreamIterable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes the provider as both address and object, which keeps the provider wrapper reachable
   * while the native constructor runs.
   */
  public GnRadioStreamIterable(radio_stream_provider provider, long chunk_size) {
    this(gnsdk_javaJNI.new_GnRadioStreamIterable(radio_stream_provider.getCPtr(provider), provider, chunk_size), true);
  }

  public GnRadioStreamIterator at(long i) {
    return new GnRadioStreamIterator(gnsdk_javaJNI.GnRadioStreamIterable_at(swigCPtr, this, i), true);
  }

  public long count() {
    return gnsdk_javaJNI.GnRadioStreamIterable_count(swigCPtr, this);
  }

  /**
   * Frees the native collection only when owned; the address is zeroed in every case, so repeated
   * calls and finalize are harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRadioStreamIterable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GnRadioStreamIterator end() {
    return new GnRadioStreamIterator(gnsdk_javaJNI.GnRadioStreamIterable_end(swigCPtr, this), true);
  }

  protected void finalize() {
    delete();
  }

  public GnRadioStreamIterator getByIndex(long i) {
    return new GnRadioStreamIterator(gnsdk_javaJNI.GnRadioStreamIterable_getByIndex(swigCPtr, this, i), true);
  }

  public GnRadioStreamIterator getIterator() {
    return new GnRadioStreamIterator(gnsdk_javaJNI.GnRadioStreamIterable_getIterator(swigCPtr, this), true);
  }

}
