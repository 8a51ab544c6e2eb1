package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's IGnMusicIdFileInfoEventsProxyL, the native director behind IGnMusicIdFileInfoEventsProxyU
 * (the SDK is not available here): without the SDK both callbacks do nothing.
 */
class IGnMusicIdFileInfoEventsProxyL {
  public void gatherFingerprint(GnMusicIdFileInfo fileinfo, long callbackData, long user, IGnCancellable cancellable) {
  }

  public void gatherMetadata(GnMusicIdFileInfo fileinfo, long callbackData, long user, IGnCancellable cancellable) {
  }
}
