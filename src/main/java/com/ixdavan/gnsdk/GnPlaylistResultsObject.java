/*
 * Package-private wrapper over a native results object, built from a native pointer, with isNull()
 * as its only query.
 */
package com.ixdavan.gnsdk;

class GnPlaylistResultsObject {
	protected transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected GnPlaylistResultsObject(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(GnPlaylistResultsObject obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				// The flag is cleared before the throw, so a second call skips the throw and
				// zeroes the pointer.
				throw new UnsupportedOperationException("C++ destructor does not have public access");
			}
			swigCPtr = 0;
		}
	}

	public boolean isNull() {
		return gnsdk_javaJNI.GnPlaylistResultsObject_isNull(swigCPtr, this);
	}

}
