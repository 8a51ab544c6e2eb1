package com.ixdavan.gnsdk;

/** Stands in for the SDK's IGnCancellable (the SDK is not available here). */
public interface IGnCancellable {
}
