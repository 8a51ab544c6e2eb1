package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnAudioWork result object (the SDK is not available here): the wrappers only
 * create it from a native handle.
 */
public class GnAudioWork {
  /**
   * Ignores both arguments; a SWIG wrapper keeps the handle and ownership.
   */
  protected GnAudioWork(long cPtr, boolean cMemoryOwn) {
  }
}
