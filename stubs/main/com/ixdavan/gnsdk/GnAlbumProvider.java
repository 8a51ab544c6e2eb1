package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnAlbumProvider object (the SDK is not available here): the wrappers only pass its
 * native handle, which a stand-in object does not have.
 */
public class GnAlbumProvider {
  /**
   * Always 0 here; SWIG returns the object's handle, 0 only for null.
   */
  protected static long getCPtr(GnAlbumProvider obj) {
    return 0;
  }
}
