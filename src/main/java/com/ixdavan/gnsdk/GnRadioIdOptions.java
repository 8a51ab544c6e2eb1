/*
 * Wraps a native radio identification options object whose address is held in swigCPtr. Each
 * getter or setter hands that address to gnsdk_javaJNI, which reads or changes the native object.
 * Ownership is fixed at construction: delete frees the native object only when swigCMemOwn is
 * true, and delete or finalize always leaves swigCPtr at 0.
 */
package com.ixdavan.gnsdk;

public class GnRadioIdOptions {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;

  protected GnRadioIdOptions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so an absent options object is passed on as a zero native address.
   */
  protected static long getCPtr(GnRadioIdOptions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Reads the option named by nameValue; the two-argument overload below sets it.
   */
  public String custom(String nameValue) {
    return gnsdk_javaJNI.GnRadioIdOptions_custom__SWIG_1(swigCPtr, this, nameValue);
  }

  public void custom(String nameValue, String value) {
    gnsdk_javaJNI.GnRadioIdOptions_custom__SWIG_0(swigCPtr, this, nameValue, value);
  }

  /**
   * Clears the flag before the native free and then zeroes the address, so a second call or the
   * finalizer frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRadioIdOptions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * A null imageSize throws NullPointerException here, before any native call, because its code is
   * read through swigValue().
   */
  public void inlineImage(GnImageSize imageSize) {
    gnsdk_javaJNI.GnRadioIdOptions_inlineImage(swigCPtr, this, imageSize.swigValue());
  }

  /**
   * Switches one lookup data option on or off per call, passing the option as its integer code.
   */
  public void lookupData(GnLookupData dataOption, boolean bEnable) {
    gnsdk_javaJNI.GnRadioIdOptions_lookupData(swigCPtr, this, dataOption.swigValue(), bEnable);
  }

  public void lookupMode(GnLookupMode mode) {
    gnsdk_javaJNI.GnRadioIdOptions_lookupMode(swigCPtr, this, mode.swigValue());
  }

  public void metadataDatabaseIdentifier(String identifier) {
    gnsdk_javaJNI.GnRadioIdOptions_metadataDatabaseIdentifier(swigCPtr, this, identifier);
  }

  public String networkInterface() {
    return gnsdk_javaJNI.GnRadioIdOptions_networkInterface__SWIG_1(swigCPtr, this);
  }

  public void networkInterface(String networkInterface) {
    gnsdk_javaJNI.GnRadioIdOptions_networkInterface__SWIG_0(swigCPtr, this, networkInterface);
  }

  public void preferResultCoverart(boolean bEnabled) {
    gnsdk_javaJNI.GnRadioIdOptions_preferResultCoverart(swigCPtr, this, bEnabled);
  }

  public void preferResultExternalId(String sSourceId) {
    gnsdk_javaJNI.GnRadioIdOptions_preferResultExternalId(swigCPtr, this, sSourceId);
  }

  public void resultSingle(boolean bSingle) {
    gnsdk_javaJNI.GnRadioIdOptions_resultSingle(swigCPtr, this, bSingle);
  }

  public void streamData(boolean bEnable) {
    gnsdk_javaJNI.GnRadioIdOptions_streamData(swigCPtr, this, bEnable);
  }

}
