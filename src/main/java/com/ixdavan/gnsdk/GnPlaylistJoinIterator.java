/*
 * Wraps a native iterator over playlist collections, walked with hasNext() and next(). next()
 * returns a GnPlaylistCollection that owns its pointer. __ref__() returns one that does not own
 * its pointer, so deleting that wrapper leaves the native collection in place.
 */
package com.ixdavan.gnsdk;

public class GnPlaylistJoinIterator {
	protected transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected GnPlaylistJoinIterator(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public GnPlaylistJoinIterator(collection_join_provider provider, long playlist_collection_uid) {
		this(gnsdk_javaJNI.new_GnPlaylistJoinIterator(collection_join_provider.getCPtr(provider), provider, playlist_collection_uid), true);
	}

	protected static long getCPtr(GnPlaylistJoinIterator obj) {
		// Returns zero for null, so a null iterator reaches native code as pointer zero.
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public GnPlaylistCollection __ref__() {
		return new GnPlaylistCollection(gnsdk_javaJNI.GnPlaylistJoinIterator___ref__(swigCPtr, this), false);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnPlaylistJoinIterator(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public long distance(GnPlaylistJoinIterator right) {
		// The native distance gets both pointers; a null right passes zero through getCPtr.
		return gnsdk_javaJNI.GnPlaylistJoinIterator_distance(swigCPtr, this, GnPlaylistJoinIterator.getCPtr(right), right);
	}

	protected void finalize() {
		delete();
	}

	public boolean hasNext() {
		return gnsdk_javaJNI.GnPlaylistJoinIterator_hasNext(swigCPtr, this);
	}

	public GnPlaylistCollection next() {
		return new GnPlaylistCollection(gnsdk_javaJNI.GnPlaylistJoinIterator_next(swigCPtr, this), true);
	}

}
