package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's result_provider object (the SDK is not available here): the wrappers only pass its
 * native handle, which a stand-in object does not have.
 */
public class result_provider {
  protected static long getCPtr(result_provider obj) {
    // Always 0 here; the SDK's gives the object's native handle.
    return 0;
  }
}
