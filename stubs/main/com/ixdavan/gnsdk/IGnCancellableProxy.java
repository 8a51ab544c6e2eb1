package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's IGnCancellableProxy (the SDK is not available here): the wrappers only pass its
 * native handle, which a stand-in object does not have.
 */
public class IGnCancellableProxy implements IGnCancellable {
  protected static long getCPtr(IGnCancellableProxy obj) {
    return 0;
  }
}
