/*
 * Package-private wrapper around a native channel object, whose isNull() asks the native side
 * about swigCPtr. delete() cannot release owned native memory. When swigCMemOwn is set, it clears
 * the flag and throws UnsupportedOperationException, leaving swigCPtr unchanged. There is no
 * finalize(), so nothing calls delete() automatically.
 */
package com.ixdavan.gnsdk;

class GnRadioIdChannelObject {
    protected GnRadioIdChannelObject(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GnRadioIdChannelObject obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                // The flag is cleared before the throw, so a second delete() on the same object
                // skips the throw and zeroes the handle.
                throw new UnsupportedOperationException("C++ destructor does not have public access");
            }
            swigCPtr = 0L;
        }
    }

    public boolean isNull() {
        return gnsdk_javaJNI.GnRadioIdChannelObject_isNull(swigCPtr, this);
    }

    protected transient long swigCPtr;
    protected transient boolean swigCMemOwn;
}
