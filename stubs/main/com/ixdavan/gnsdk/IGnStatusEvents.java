package com.ixdavan.gnsdk;

/** Stands in for the SDK's IGnStatusEvents (the SDK is not available here). */
public interface IGnStatusEvents {
  void statusEvent(GnStatus status, long percentComplete, long bytesComplete, long bytesTotal, IGnCancellable cancellable);
}
