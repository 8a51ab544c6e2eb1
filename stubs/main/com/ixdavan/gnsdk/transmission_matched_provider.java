package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's transmission_matched_provider object (the SDK is not available here): the wrappers
 * only pass its native handle, which a stand-in object does not have.
 */
public class transmission_matched_provider {
  protected static long getCPtr(transmission_matched_provider obj) {
    // Always 0 here; the SDK's gives the object's native handle.
    return 0;
  }
}
