package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnTrack result object (the SDK is not available here): the wrappers only create it
 * from a native handle.
 */
public class GnTrack {
  protected GnTrack(long cPtr, boolean cMemoryOwn) {
  }
}
