/*
 * Wraps a native iterable over playlist identifiers, built from a result_provider and a starting
 * identifier id. count() reports the native count. at(), getByIndex(), getIterator() and end()
 * each return a new GnPlaylistResultIdentIterator that owns its pointer, so each returned iterator
 * must be deleted or finalized on its own.
 */
package com.ixdavan.gnsdk;

public class GnPlaylistResultIdentIterable {
	protected transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	/**
	 * Wraps an existing native pointer; GnPlaylistResults.identifiers() uses it with ownership
	 * true.
	 */
	protected GnPlaylistResultIdentIterable(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public GnPlaylistResultIdentIterable(result_provider provider, long startingIdentifierId) {
		this(gnsdk_javaJNI.new_GnPlaylistResultIdentIterable(result_provider.getCPtr(provider), provider, startingIdentifierId), true);
	}

	protected static long getCPtr(GnPlaylistResultIdentIterable obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public GnPlaylistResultIdentIterator at(long uid) {
		return new GnPlaylistResultIdentIterator(gnsdk_javaJNI.GnPlaylistResultIdentIterable_at(swigCPtr, this, uid), true);
	}

	public long count() {
		return gnsdk_javaJNI.GnPlaylistResultIdentIterable_count(swigCPtr, this);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			// Only an owning wrapper frees the native object; a non-owning one just drops its
			// pointer.
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnPlaylistResultIdentIterable(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public GnPlaylistResultIdentIterator end() {
		return new GnPlaylistResultIdentIterator(gnsdk_javaJNI.GnPlaylistResultIdentIterable_end(swigCPtr, this), true);
	}

	protected void finalize() {
		delete();
	}

	public GnPlaylistResultIdentIterator getByIndex(long index) {
		return new GnPlaylistResultIdentIterator(gnsdk_javaJNI.GnPlaylistResultIdentIterable_getByIndex(swigCPtr, this, index), true);
	}

	public GnPlaylistResultIdentIterator getIterator() {
		return new GnPlaylistResultIdentIterator(gnsdk_javaJNI.GnPlaylistResultIdentIterable_getIterator(swigCPtr, this), true);
	}

}
