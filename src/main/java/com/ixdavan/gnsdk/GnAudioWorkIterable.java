/*
 * Wraps a native iterable over the audio works of a GnAudioWorkProvider. The Java object holds
 * only a native handle, and each lookup method gets a fresh GnAudioWorkIterator from native code,
 * owned by the wrapper it returns. The handle is usable until delete zeroes it, whether delete is
 * called directly or from finalize.
 */
package com.ixdavan.gnsdk;

public class GnAudioWorkIterable {
  protected transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnAudioWorkIterable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to handle 0.
   */
  protected static long getCPtr(GnAudioWorkIterable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public GnAudioWorkIterable(GnAudioWorkProvider provider, long index) {
    this(gnsdk_javaJNI.new_GnAudioWorkIterable(GnAudioWorkProvider.getCPtr(provider), provider, index), true);
  }

  public GnAudioWorkIterator at(long index) {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_at(swigCPtr, this, index), true);
  }

  public long count() {
    return gnsdk_javaJNI.GnAudioWorkIterable_count(swigCPtr, this);
  }

  public GnAudioWorkIterator end() {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_end(swigCPtr, this), true);
  }

  public GnAudioWorkIterator getByIndex(long index) {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_getByIndex(swigCPtr, this, index), true);
  }

  public GnAudioWorkIterator getIterator() {
    return new GnAudioWorkIterator(gnsdk_javaJNI.GnAudioWorkIterable_getIterator(swigCPtr, this), true);
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when this wrapper owns it. The owner flag is cleared before the
   * free, so a later delete or finalize cannot free it twice. The handle is zeroed whether or not
   * it was owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnAudioWorkIterable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
