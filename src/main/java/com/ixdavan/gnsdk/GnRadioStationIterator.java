/*
 * Steps through natively held radio stations. hasNext asks the native side whether another station
 * remains, and next returns it as an owning GnRadioStation. __ref__ gives a non-owning wrapper of
 * the station the iterator refers to, and distance returns the native distance to another
 * iterator.
 */
package com.ixdavan.gnsdk;

public class GnRadioStationIterator {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;

  protected GnRadioStationIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnRadioStationIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public GnRadioStationIterator(radio_station_provider provider, long index) {
    this(gnsdk_javaJNI.new_GnRadioStationIterator(radio_station_provider.getCPtr(provider), provider, index), true);
  }

  /**
   * Built with ownership false, so deleting the returned station never calls
   * delete_GnRadioStation.
   */
  public GnRadioStation __ref__() {
    return new GnRadioStation(gnsdk_javaJNI.GnRadioStationIterator___ref__(swigCPtr, this), false);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRadioStationIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null other is sent as address 0 through getCPtr.
   */
  public long distance(GnRadioStationIterator other) {
    return gnsdk_javaJNI.GnRadioStationIterator_distance(swigCPtr, this, GnRadioStationIterator.getCPtr(other), other);
  }

  protected void finalize() {
    delete();
  }

  public boolean hasNext() {
    return gnsdk_javaJNI.GnRadioStationIterator_hasNext(swigCPtr, this);
  }

  /**
   * Each call wraps a new owning GnRadioStation, so every returned station frees its own native
   * object when deleted.
   */
  public GnRadioStation next() {
    return new GnRadioStation(gnsdk_javaJNI.GnRadioStationIterator_next(swigCPtr, this), true);
  }

}
