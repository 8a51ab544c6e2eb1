/*
 * Wraps a native collection of radio stations that hands out GnRadioStationIterator objects for
 * walking it. It can be built from a native address, with ownership chosen by the caller. It can
 * also be built from a radio_station_provider and a chunk size, in which case it always owns the
 * native object. Every iterator it returns owns its own native object and is freed by its own
 * delete.
 */
package com.ixdavan.gnsdk;

public class GnRadioStationIterable {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;

  protected GnRadioStationIterable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnRadioStationIterable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes the provider both as its address and as an object, which keeps the provider wrapper
   * reachable for the whole native call.
   */
  public GnRadioStationIterable(radio_station_provider provider, long chunk_size) {
    this(gnsdk_javaJNI.new_GnRadioStationIterable(radio_station_provider.getCPtr(provider), provider, chunk_size), true);
  }

  public GnRadioStationIterator at(long i) {
    return new GnRadioStationIterator(gnsdk_javaJNI.GnRadioStationIterable_at(swigCPtr, this, i), true);
  }

  public long count() {
    return gnsdk_javaJNI.GnRadioStationIterable_count(swigCPtr, this);
  }

  /**
   * Only an owning wrapper frees the native collection, but every wrapper ends with swigCPtr at 0,
   * so a repeat call or the finalizer does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRadioStationIterable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GnRadioStationIterator end() {
    return new GnRadioStationIterator(gnsdk_javaJNI.GnRadioStationIterable_end(swigCPtr, this), true);
  }

  protected void finalize() {
    delete();
  }

  public GnRadioStationIterator getByIndex(long i) {
    return new GnRadioStationIterator(gnsdk_javaJNI.GnRadioStationIterable_getByIndex(swigCPtr, this, i), true);
  }

  public GnRadioStationIterator getIterator() {
    return new GnRadioStationIterator(gnsdk_javaJNI.GnRadioStationIterable_getIterator(swigCPtr, this), true);
  }

}
