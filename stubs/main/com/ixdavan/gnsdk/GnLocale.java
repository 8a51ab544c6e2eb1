package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnLocale object (the SDK is not available here): the wrappers only pass its native
 * handle, which a stand-in object does not have.
 */
public class GnLocale {
  protected static long getCPtr(GnLocale obj) {
    return 0;
  }
}
