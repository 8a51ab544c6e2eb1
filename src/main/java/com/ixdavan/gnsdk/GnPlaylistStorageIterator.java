/*
 * Wraps a native iterator over string values from a collection_storage_provider, starting at an
 * offset, or copied from another iterator. hasNext() and next() walk the native sequence. Both
 * next() and __ref__() return Java strings, so no value they return needs deleting.
 */
package com.ixdavan.gnsdk;

public class GnPlaylistStorageIterator {
	protected transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected GnPlaylistStorageIterator(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public GnPlaylistStorageIterator(GnPlaylistStorageIterator orig_obj) {
		// Copies the native iterator behind orig_obj into a new native object that this wrapper
		// owns; a null orig_obj passes pointer zero.
		this(gnsdk_javaJNI.new_GnPlaylistStorageIterator__SWIG_1(GnPlaylistStorageIterator.getCPtr(orig_obj), orig_obj), true);
	}

	public GnPlaylistStorageIterator(collection_storage_provider provider, long offset) {
		this(gnsdk_javaJNI.new_GnPlaylistStorageIterator__SWIG_0(collection_storage_provider.getCPtr(provider), provider, offset), true);
	}

	protected static long getCPtr(GnPlaylistStorageIterator obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public String __ref__() {
		return gnsdk_javaJNI.GnPlaylistStorageIterator___ref__(swigCPtr, this);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnPlaylistStorageIterator(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public long distance(GnPlaylistStorageIterator right) {
		return gnsdk_javaJNI.GnPlaylistStorageIterator_distance(swigCPtr, this, GnPlaylistStorageIterator.getCPtr(right), right);
	}

	protected void finalize() {
		delete();
	}

	public boolean hasNext() {
		return gnsdk_javaJNI.GnPlaylistStorageIterator_hasNext(swigCPtr, this);
	}

	public String next() {
		return gnsdk_javaJNI.GnPlaylistStorageIterator_next(swigCPtr, this);
	}

}
