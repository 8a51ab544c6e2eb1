package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnError object (the SDK is not available here): the wrappers only pass its native
 * handle, which a stand-in object does not have.
 */
public class GnError {
  protected static long getCPtr(GnError obj) {
    return 0;
  }
}
