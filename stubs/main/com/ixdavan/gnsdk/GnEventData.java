package com.ixdavan.gnsdk;

/** Stands in for the SDK's GnEventData (the SDK is not available here): the wrappers only name the type. */
public class GnEventData {
}
