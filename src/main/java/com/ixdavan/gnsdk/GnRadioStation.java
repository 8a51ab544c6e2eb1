/*
 * Wraps a native radio station and exposes its parts, each fetched through gnsdk_javaJNI and
 * returned as a new Java wrapper. Two addresses are kept: the base GnDataObject receives the
 * address converted by GnRadioStation_SWIGUpcast, and swigCPtr keeps the original for the
 * station's own calls. The delete method releases this level first, then passes on to
 * GnDataObject.delete.
 */
package com.ixdavan.gnsdk;

public class GnRadioStation extends GnDataObject {
  private transient long swigCPtr;

  protected GnRadioStation(long cPtr, boolean cMemoryOwn) {
    super(gnsdk_javaJNI.GnRadioStation_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnRadioStation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Each call builds a fresh iterable that owns its native object, so that object is freed by the
   * iterable's own delete, not by the station's.
   */
  public GnRadioCategoryIterable categories() {
    return new GnRadioCategoryIterable(gnsdk_javaJNI.GnRadioStation_categories(swigCPtr, this), true);
  }

  public GnContentIterable contents() {
    return new GnContentIterable(gnsdk_javaJNI.GnRadioStation_contents(swigCPtr, this), true);
  }

  /**
   * Clears the inherited ownership flag before the native free, so delete_GnRadioStation runs at
   * most once, then hands the base part to GnDataObject.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRadioStation(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public String ixdavanId() {
    return gnsdk_javaJNI.GnRadioStation_ixdavanId(swigCPtr, this);
  }

  public GnContent logo() {
    return new GnContent(gnsdk_javaJNI.GnRadioStation_logo(swigCPtr, this), true);
  }

  public GnName name() {
    return new GnName(gnsdk_javaJNI.GnRadioStation_name(swigCPtr, this), true);
  }

  public GnRadioBroadcastIterable radioBroadcast() {
    return new GnRadioBroadcastIterable(gnsdk_javaJNI.GnRadioStation_radioBroadcast(swigCPtr, this), true);
  }

}
