package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnUser object (the SDK is not available here): the wrappers only pass its native
 * handle, which a stand-in object does not have.
 */
public class GnUser {
  protected static long getCPtr(GnUser obj) {
    return 0;
  }
}
