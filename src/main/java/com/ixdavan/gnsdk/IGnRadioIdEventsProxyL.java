/*
 * Wraps a native handler for radio identification events: errors, identifying-status updates and
 * match updates. It creates and connects an owned native object and passes each event to
 * gnsdk_javaJNI. It follows the same pointer and ownership rules as the other event proxies.
 */
package com.ixdavan.gnsdk;

class IGnRadioIdEventsProxyL extends IGnStatusEventsProxyL {
  private transient long swigCPtr;

  protected IGnRadioIdEventsProxyL(long cPtr, boolean cMemoryOwn) {
    super(gnsdk_javaJNI.IGnRadioIdEventsProxyL_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnRadioIdEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable cancellable) {
	  long cancellerCPtr = 0;
	  if (cancellable instanceof IGnCancellableProxy) {
	      cancellerCPtr = IGnCancellableProxy.getCPtr((IGnCancellableProxy) cancellable);
	  }
	  return cancellerCPtr;
  }
  
  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    // The native object is freed only while the shared ownership flag is set. The flag is cleared
    // first, so neither a repeated call nor the parent's delete() frees it again.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnRadioIdEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IGnRadioIdEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnRadioIdEventsProxyL(), true);
    gnsdk_javaJNI.IGnRadioIdEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void radioIdError(GnError e) {
    // Only the error's pointer and the GnError object are passed; there is no cancellable here.
    gnsdk_javaJNI.IGnRadioIdEventsProxyL_radioIdError(swigCPtr, this, GnError.getCPtr(e), e);
  }

  public void radioIdIdentifyingStatusEvent(GnRadioIdIdentifyingStatus status, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    // A cancellable that is not an IGnCancellableProxy is sent as pointer 0 with a null proxy.
    gnsdk_javaJNI.IGnRadioIdEventsProxyL_radioIdIdentifyingStatusEvent(swigCPtr, this, status.swigValue(), getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void radioIdMatchUpdate(GnRadioIdResultStatus status, GnResponseAlbums album_result) {
    // A match update sends the status as its integer value and the albums as both a pointer and an
    // object, with no cancellable.
    gnsdk_javaJNI.IGnRadioIdEventsProxyL_radioIdMatchUpdate(swigCPtr, this, status.swigValue(), GnResponseAlbums.getCPtr(album_result), album_result);
  }

  @Override
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  @Override
  protected void swigTakeOwnership() {
    // Sets the shared flag and informs the native side. swigReleaseOwnership passes false instead.
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnRadioIdEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  @Override
  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnRadioIdEventsProxyL_change_ownership(this, swigCPtr, false);
  }

}
