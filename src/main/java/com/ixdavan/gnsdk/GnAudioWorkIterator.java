/*
 * Wraps a native iterator over audio works, stepped with hasNext and next. Each next returns a
 * GnAudioWork that owns its native object. __ref__ returns one created with ownership off.
 */
package com.ixdavan.gnsdk;

public class GnAudioWorkIterator {
  protected transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnAudioWorkIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnAudioWorkIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public GnAudioWorkIterator(GnAudioWorkProvider provider, long index) {
    this(gnsdk_javaJNI.new_GnAudioWorkIterator(GnAudioWorkProvider.getCPtr(provider), provider, index), true);
  }

  public GnAudioWork __ref__() {
    return new GnAudioWork(gnsdk_javaJNI.GnAudioWorkIterator___ref__(swigCPtr, this), false);
  }

  /**
   * The other iterator's handle is passed along with this one's, and a null argument becomes
   * handle 0.
   */
  public long distance(GnAudioWorkIterator pOther) {
    return gnsdk_javaJNI.GnAudioWorkIterator_distance(swigCPtr, this, GnAudioWorkIterator.getCPtr(pOther), pOther);
  }

  public boolean hasNext() {
    return gnsdk_javaJNI.GnAudioWorkIterator_hasNext(swigCPtr, this);
  }

  public GnAudioWork next() {
    return new GnAudioWork(gnsdk_javaJNI.GnAudioWorkIterator_next(swigCPtr, this), true);
  }

  protected void finalize() {
    delete();
  }

  /**
   * Same ownership rule as the other wrappers: the owner flag is cleared before the native free
   * and the handle is zeroed afterwards, so repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnAudioWorkIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
