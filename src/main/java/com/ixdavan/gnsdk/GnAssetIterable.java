/*
 * Gives indexed and iterator access to the assets of a GnAssetProvider by wrapping a native
 * handle. Each accessor returns a new GnAssetIterator that owns the native iterator it receives,
 * separate from this object's lifetime.
 */
package com.ixdavan.gnsdk;

/**
* @OMIT
*
**/
public class GnAssetIterable {
	/** @OMIT */
	protected GnAssetIterable(long pointer, boolean memoryOwned) { swigCMemOwn = memoryOwned; swigCPtr = pointer; }
	public    GnAssetIterable(GnAssetProvider provider, long position) { this(gnsdk_javaJNI.new_GnAssetIterable(GnAssetProvider.getCPtr(provider), provider, position), true); }
	protected static long getCPtr(GnAssetIterable obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public GnAssetIterator at(long at) {
		return new GnAssetIterator(gnsdk_javaJNI.GnAssetIterable_at(swigCPtr, this, at), true);
	}

	public  long count() {
		return gnsdk_javaJNI.GnAssetIterable_count(swigCPtr, this);
	}

	/**
	 * Clears ownership before the native delete, and zeroes the handle even when not owned, so
	 * only the first call frees anything.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnAssetIterable(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Each call yields a separate owned iterator, released by its own delete or finalize.
	 */
	public  GnAssetIterator end() {
		return new GnAssetIterator(gnsdk_javaJNI.GnAssetIterable_end(swigCPtr, this), true);
	}

	/** @OMIT */						protected transient long swigCPtr;

	/** @OMIT */						protected transient boolean swigCMemOwn;
	protected void finalize() { delete(); }

	/**
	 * Like at, this wraps the native result with ownership true.
	 */
	public  GnAssetIterator getByIndex(long index) {
		return new GnAssetIterator(gnsdk_javaJNI.GnAssetIterable_getByIndex(swigCPtr, this, index), true);
	}

	public  GnAssetIterator getIterator() {
		return new GnAssetIterator(gnsdk_javaJNI.GnAssetIterable_getIterator(swigCPtr, this), true);
	}

}
