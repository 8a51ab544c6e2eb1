package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnPlaylistCollection result object (the SDK is not available here): the wrappers
 * only create it from a native handle.
 */
public class GnPlaylistCollection {
  protected GnPlaylistCollection(long cPtr, boolean cMemoryOwn) {
  }
}
