/*
 * Wraps a native collection of radio categories behind the handle swigCPtr. Each query method
 * hands that handle and this object to gnsdk_javaJNI and returns the result as a new owning
 * GnRadioCategoryIterator. delete() releases an owned native collection once and zeroes the
 * handle, and finalize() calls delete() during collection.
 */
package com.ixdavan.gnsdk;

public class GnRadioCategoryIterable {

	protected GnRadioCategoryIterable(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GnRadioCategoryIterable obj) {
        // A null wrapper maps to handle 0 rather than throwing.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected transient long  swigCPtr;
    protected transient boolean swigCMemOwn;
    
    /**
     * Creates a new native collection from the provider's handle, the provider and size; the
     * result is owned because true is passed.
     */
    public GnRadioCategoryIterable(radio_category_provider categoryProvider, long size){
        this(gnsdk_javaJNI.new_GnRadioCategoryIterable(radio_category_provider.getCPtr(categoryProvider), categoryProvider, size), true);
    }

	/**
	 * Each call builds a separate iterator that owns its native pointer.
	 */
	public GnRadioCategoryIterator at(long index) {
		return new GnRadioCategoryIterator(gnsdk_javaJNI.GnRadioCategoryIterable_at(this.swigCPtr, this, index), true);
	}

	public long count() {
		return gnsdk_javaJNI.GnRadioCategoryIterable_count(this.swigCPtr, this);
	}

	public synchronized void delete() {
		// The flag is cleared before the native delete and the handle is zeroed afterwards, so
		// repeated calls, including from finalize(), do nothing more.
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnRadioCategoryIterable(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
	}

	public GnRadioCategoryIterator end() {
		return new GnRadioCategoryIterator(gnsdk_javaJNI.GnRadioCategoryIterable_end(this.swigCPtr, this), true);
	}

	protected void finalize() {
		delete();
	}

	public GnRadioCategoryIterator getByIndex(long index) {
		return new GnRadioCategoryIterator(gnsdk_javaJNI.GnRadioCategoryIterable_getByIndex(this.swigCPtr, this, index), true);
	}

	public GnRadioCategoryIterator getIterator() {
        return new GnRadioCategoryIterator(gnsdk_javaJNI.GnRadioCategoryIterable_getIterator(this.swigCPtr, this), true);
	}

}
