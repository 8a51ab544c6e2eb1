/*
 * Wraps one native radio category as a GnDataObject, and display() returns its text from the
 * native side. The class keeps its own raw handle next to the parent's converted one, and delete()
 * clears its own handle before calling super.delete().
 */
package com.ixdavan.gnsdk;

public class GnRadioCategory extends GnDataObject {
    protected GnRadioCategory(long cPtr, boolean cMemoryOwn) {
        // The parent receives the pointer converted by GnRadioCategory_SWIGUpcast, while this
        // class keeps the raw pointer for its own native calls.
        super(gnsdk_javaJNI.GnRadioCategory_SWIGUpcast(cPtr), cMemoryOwn);
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GnRadioCategory obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings({"deprecation", "GCUnsafeCall"})
	protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                gnsdk_javaJNI.delete_GnRadioCategory(swigCPtr);
            }
            swigCPtr = 0L;
        }
        // Runs even when this handle is already zero, so the parent's part is always released too.
        super.delete();
    }

    public String display() {
        return gnsdk_javaJNI.GnRadioCategory_display(swigCPtr, this);
    }

    private transient long swigCPtr;
}
