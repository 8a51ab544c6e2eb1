/*
 * Walks natively held radio streams: hasNext checks for another stream and next returns it as an
 * owning GnRadioStream. __ref__ returns a non-owning wrapper of the stream the iterator refers to,
 * and distance compares positions with another iterator on the native side.
 */
package com.ixdavan.gnsdk;

public class GnRadioStreamIterator {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;

  protected GnRadioStreamIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnRadioStreamIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public GnRadioStreamIterator(radio_stream_provider provider, long index) {
    this(gnsdk_javaJNI.new_GnRadioStreamIterator(radio_stream_provider.getCPtr(provider), provider, index), true);
  }

  /**
   * Ownership false means deleting this GnRadioStream never calls delete_GnRadioStream.
   */
  public GnRadioStream __ref__() {
    return new GnRadioStream(gnsdk_javaJNI.GnRadioStreamIterator___ref__(swigCPtr, this), false);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRadioStreamIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null other reaches the native call as address 0 through getCPtr.
   */
  public long distance(GnRadioStreamIterator other) {
    return gnsdk_javaJNI.GnRadioStreamIterator_distance(swigCPtr, this, GnRadioStreamIterator.getCPtr(other), other);
  }

  protected void finalize() {
    delete();
  }

  public boolean hasNext() {
    return gnsdk_javaJNI.GnRadioStreamIterator_hasNext(swigCPtr, this);
  }

  /**
   * Every call returns a new owning wrapper, so each stream obtained here is freed by its own
   * delete.
   */
  public GnRadioStream next() {
    return new GnRadioStream(gnsdk_javaJNI.GnRadioStreamIterator_next(swigCPtr, this), true);
  }

}
