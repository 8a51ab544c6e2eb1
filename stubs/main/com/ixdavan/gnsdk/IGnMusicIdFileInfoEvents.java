package com.ixdavan.gnsdk;

/** Stands in for the SDK's IGnMusicIdFileInfoEvents (the SDK is not available here). */
public interface IGnMusicIdFileInfoEvents {
  void gatherFingerprint(GnMusicIdFileInfo fileinfo, long callbackData, long user, IGnCancellable cancellable);

  void gatherMetadata(GnMusicIdFileInfo fileinfo, long callbackData, long user, IGnCancellable cancellable);
}
