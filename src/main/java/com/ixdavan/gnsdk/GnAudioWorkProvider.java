/*
 * Wraps a native provider built from a GnDataObject and a type string. count and getData look up
 * works by index, and each returned GnAudioWork owns its native object. GnAudioWorkIterable and
 * GnAudioWorkIterator are constructed over a provider.
 */
package com.ixdavan.gnsdk;

public class GnAudioWorkProvider {
  protected transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected GnAudioWorkProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnAudioWorkProvider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public GnAudioWorkProvider(GnDataObject dobj, String type) {
    this(gnsdk_javaJNI.new_GnAudioWorkProvider(GnDataObject.getCPtr(dobj), dobj, type), true);
  }

  public long count() {
    return gnsdk_javaJNI.GnAudioWorkProvider_count(swigCPtr, this);
  }

  public GnAudioWork getData(long idx) {
    return new GnAudioWork(gnsdk_javaJNI.GnAudioWorkProvider_getData(swigCPtr, this, idx), true);
  }

  protected void finalize() {
    delete();
  }

  /**
   * The owner flag is cleared before the free, so repeated calls free nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_GnAudioWorkProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
