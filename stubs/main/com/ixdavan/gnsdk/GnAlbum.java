package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnAlbum result object (the SDK is not available here): the wrappers only create it
 * from a native handle.
 */
public class GnAlbum {
  /**
   * Ignores both arguments; a SWIG wrapper keeps the handle and ownership.
   */
  protected GnAlbum(long cPtr, boolean cMemoryOwn) {
  }
}
