package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnMusicIdFileInfo (the SDK is not available here): it only keeps its native
 * handle.
 */
public class GnMusicIdFileInfo {
  private transient long swigCPtr;

  protected GnMusicIdFileInfo(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GnMusicIdFileInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
