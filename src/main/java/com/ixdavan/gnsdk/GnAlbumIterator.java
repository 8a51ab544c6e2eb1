/*
 * Walks the albums of a GnAlbumProvider through a native iterator handle. Each method forwards the
 * handle and this wrapper to gnsdk_javaJNI, and delete releases the native object only while this
 * wrapper owns it.
 */
package com.ixdavan.gnsdk;

/** Iterator over the {@link GnAlbum} items supplied by a {@link GnAlbumProvider}.
**/
public class GnAlbumIterator {
	/** @OMIT */
	protected GnAlbumIterator(long pointer, boolean memoryOwned) { swigCMemOwn = memoryOwned; swigCPtr = pointer; }
	/**
	 * Creates an owned native iterator starting at the given position of the provider.
	 */
	public    GnAlbumIterator(GnAlbumProvider provider, long position) { this(gnsdk_javaJNI.new_GnAlbumIterator(GnAlbumProvider.getCPtr(provider), provider, position), true); }
	protected static long getCPtr(GnAlbumIterator obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	/** @OMIT */

	public GnAlbum __ref__() {
		// Passes false as the ownership flag, unlike next, which passes true.
		return new GnAlbum(gnsdk_javaJNI.GnAlbumIterator___ref__(swigCPtr, this), false);
	}

	/**
	 * Being synchronized and zeroing the handle make repeat calls, including the later one from
	 * finalize, do nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnAlbumIterator(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public  long distance(GnAlbumIterator other) {
		return gnsdk_javaJNI.GnAlbumIterator_distance(swigCPtr, this, getCPtr(other), other);
	}

	/** @OMIT */						protected transient long swigCPtr;

	/** @OMIT */						protected transient boolean swigCMemOwn;
	protected void finalize() { delete(); }

	public  boolean hasNext() {
		return gnsdk_javaJNI.GnAlbumIterator_hasNext(swigCPtr, this);
	}

	public GnAlbum next() {
		return new GnAlbum(gnsdk_javaJNI.GnAlbumIterator_next(swigCPtr, this), true);
	}

}
