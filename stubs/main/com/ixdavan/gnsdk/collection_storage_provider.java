package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's collection_storage_provider object (the SDK is not available here): the wrappers
 * only pass its native handle, which a stand-in object does not have.
 */
public class collection_storage_provider {
  protected static long getCPtr(collection_storage_provider obj) {
    return 0;
  }
}
