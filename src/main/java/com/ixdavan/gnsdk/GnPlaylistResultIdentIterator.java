/*
 * Wraps a native iterator over playlist identifiers. next() returns an owning
 * GnPlaylistIdentifier. __ref__() returns a non-owning one, whose delete() leaves the native
 * object alone. distance() asks native code for the distance between this iterator and another.
 */
package com.ixdavan.gnsdk;

public class GnPlaylistResultIdentIterator {
	protected transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected GnPlaylistResultIdentIterator(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public GnPlaylistResultIdentIterator(result_provider provider, long startingIdentifierId) {
		// Passes both the provider's native pointer and the provider object itself to
		// gnsdk_javaJNI.
		this(gnsdk_javaJNI.new_GnPlaylistResultIdentIterator(result_provider.getCPtr(provider), provider, startingIdentifierId), true);
	}

	protected static long getCPtr(GnPlaylistResultIdentIterator obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public GnPlaylistIdentifier __ref__() {
		return new GnPlaylistIdentifier(gnsdk_javaJNI.GnPlaylistResultIdentIterator___ref__(swigCPtr, this), false);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnPlaylistResultIdentIterator(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public long distance(GnPlaylistResultIdentIterator right) {
		return gnsdk_javaJNI.GnPlaylistResultIdentIterator_distance(swigCPtr, this, GnPlaylistResultIdentIterator.getCPtr(right), right);
	}

	protected void finalize() {
		delete();
	}

	public boolean hasNext() {
		// After delete() the pointer passed here is zero.
		return gnsdk_javaJNI.GnPlaylistResultIdentIterator_hasNext(swigCPtr, this);
	}

	public GnPlaylistIdentifier next() {
		return new GnPlaylistIdentifier(gnsdk_javaJNI.GnPlaylistResultIdentIterator_next(swigCPtr, this), true);
	}

}
