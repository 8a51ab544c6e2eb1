/*
 * Wraps a native iterable over playlist collection joins through a native pointer it may own. Each
 * accessor passes that pointer to gnsdk_javaJNI and wraps the result in a new
 * GnPlaylistJoinIterator that owns its own pointer. Each returned iterator is therefore freed
 * separately, by its own delete() or finalize().
 */
package com.ixdavan.gnsdk;

public class GnPlaylistJoinIterable {
	/**
	 * Address of the native object as a long; zero after delete().
	 */
	protected transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected GnPlaylistJoinIterable(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public GnPlaylistJoinIterable(collection_join_provider provider, long playlist_collection_uid) {
		this(gnsdk_javaJNI.new_GnPlaylistJoinIterable(collection_join_provider.getCPtr(provider), provider, playlist_collection_uid), true);
	}

	protected static long getCPtr(GnPlaylistJoinIterable obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public GnPlaylistJoinIterator at(long uid) {
		return new GnPlaylistJoinIterator(gnsdk_javaJNI.GnPlaylistJoinIterable_at(swigCPtr, this, uid), true);
	}

	public long count() {
		return gnsdk_javaJNI.GnPlaylistJoinIterable_count(swigCPtr, this);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// Cleared before the native free, so a repeat call only zeroes the pointer and
				// never frees twice.
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnPlaylistJoinIterable(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public GnPlaylistJoinIterator end() {
		return new GnPlaylistJoinIterator(gnsdk_javaJNI.GnPlaylistJoinIterable_end(swigCPtr, this), true);
	}

	protected void finalize() {
		delete();
	}

	public GnPlaylistJoinIterator getByIndex(long index) {
		return new GnPlaylistJoinIterator(gnsdk_javaJNI.GnPlaylistJoinIterable_getByIndex(swigCPtr, this, index), true);
	}

	public GnPlaylistJoinIterator getIterator() {
		return new GnPlaylistJoinIterator(gnsdk_javaJNI.GnPlaylistJoinIterable_getIterator(swigCPtr, this), true);
	}

}
