package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnResponseDataMatches object (the SDK is not available here): the wrappers only
 * pass its native handle, which a stand-in object does not have.
 */
public class GnResponseDataMatches {
  protected static long getCPtr(GnResponseDataMatches obj) {
    return 0;
  }
}
