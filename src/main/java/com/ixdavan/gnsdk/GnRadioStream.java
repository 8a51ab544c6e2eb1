/*
 * Wraps a native radio stream description and reads its bit rate, channel count, encoding, sample
 * rate and URL from the native object on each call; nothing is cached in Java. The base
 * GnDataObject holds the upcast address, while swigCPtr keeps the stream's own address.
 */
package com.ixdavan.gnsdk;

public class GnRadioStream extends GnDataObject {
  private transient long swigCPtr;

  protected GnRadioStream(long cPtr, boolean cMemoryOwn) {
    super(gnsdk_javaJNI.GnRadioStream_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnRadioStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public long bitRate() {
    return gnsdk_javaJNI.GnRadioStream_bitRate(swigCPtr, this);
  }

  public short channels() {
    return gnsdk_javaJNI.GnRadioStream_channels(swigCPtr, this);
  }

  /**
   * Frees the stream level at most once by clearing the inherited flag first, then calls
   * GnDataObject.delete for the base.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnRadioStream(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String encoding() {
    return gnsdk_javaJNI.GnRadioStream_encoding(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }

  public long sampleRate() {
    return gnsdk_javaJNI.GnRadioStream_sampleRate(swigCPtr, this);
  }

  public String url() {
    return gnsdk_javaJNI.GnRadioStream_url(swigCPtr, this);
  }

}
