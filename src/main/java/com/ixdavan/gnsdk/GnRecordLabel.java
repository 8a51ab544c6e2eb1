/*
 * Wraps a native record label and reads its licensor name, name and domains through gnsdk_javaJNI.
 * The static from method converts any GnDataObject into an owning GnRecordLabel. The static gnType
 * returns a string from the native side without needing an instance.
 */
package com.ixdavan.gnsdk;

public class GnRecordLabel extends GnDataObject {
  private transient long swigCPtr;

  protected GnRecordLabel(long cPtr, boolean cMemoryOwn) {
    super(gnsdk_javaJNI.GnRecordLabel_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * The result always owns its native object, whatever the ownership of sourceDataObject.
   */
  public static GnRecordLabel from(GnDataObject sourceDataObject) {
    return new GnRecordLabel(gnsdk_javaJNI.GnRecordLabel_from(GnDataObject.getCPtr(sourceDataObject), sourceDataObject), true);
  }

  protected static long getCPtr(GnRecordLabel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static String gnType() {
    return gnsdk_javaJNI.GnRecordLabel_gnType();
  }

  /**
   * Releases the label level at most once by clearing the inherited flag before the native free,
   * then defers to GnDataObject.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRecordLabel(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public GnStringValueIterable domains() {
    return new GnStringValueIterable(gnsdk_javaJNI.GnRecordLabel_domains(swigCPtr, this), true);
  }

  protected void finalize() {
    delete();
  }

  public String licensorName() {
    return gnsdk_javaJNI.GnRecordLabel_licensorName(swigCPtr, this);
  }

  public GnName name() {
    return new GnName(gnsdk_javaJNI.GnRecordLabel_name(swigCPtr, this), true);
  }

}
