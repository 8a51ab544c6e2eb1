package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's radio_category_provider object (the SDK is not available here): the wrappers only
 * pass its native handle, which a stand-in object does not have.
 */
public class radio_category_provider {
  protected static long getCPtr(radio_category_provider obj) {
    // Always 0 here; the SDK's gives the object's native handle.
    return 0;
  }
}
