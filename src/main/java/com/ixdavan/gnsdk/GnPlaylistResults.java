/*
 * Wraps a native playlist result set. The public constructor creates a native object that this
 * wrapper owns, and identifiers() exposes its identifiers as a new owning
 * GnPlaylistResultIdentIterable.
 */
package com.ixdavan.gnsdk;

public class GnPlaylistResults {
	protected transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected GnPlaylistResults(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public GnPlaylistResults() {
		this(gnsdk_javaJNI.new_GnPlaylistResults(), true);
	}

	protected static long getCPtr(GnPlaylistResults obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnPlaylistResults(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	protected void finalize() {
		delete();
	}

	public GnPlaylistResultIdentIterable identifiers() {
		// Each call makes a separate wrapper that needs its own delete().
		return new GnPlaylistResultIdentIterable(gnsdk_javaJNI.GnPlaylistResults_identifiers(swigCPtr, this), true);
	}

}
