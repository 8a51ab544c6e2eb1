package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnResponseAlbums object (the SDK is not available here): the wrappers only pass
 * its native handle, which a stand-in object does not have.
 */
public class GnResponseAlbums {
  protected static long getCPtr(GnResponseAlbums obj) {
    return 0;
  }
}
