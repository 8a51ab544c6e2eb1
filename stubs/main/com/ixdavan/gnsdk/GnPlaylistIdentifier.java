package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnPlaylistIdentifier result object (the SDK is not available here): the wrappers
 * only create it from a native handle.
 */
public class GnPlaylistIdentifier {
  protected GnPlaylistIdentifier(long cPtr, boolean cMemoryOwn) {
  }
}
