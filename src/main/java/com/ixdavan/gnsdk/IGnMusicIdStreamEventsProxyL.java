/*
 * Wraps a native handler for stream-identification events in the same way as the file handler. The
 * constructor creates and connects an owned native object, and each event method converts its
 * enums, results and cancellable into pointers or integers for gnsdk_javaJNI. Unlike the file
 * events, none of these calls carries callback_data or user values.
 */
package com.ixdavan.gnsdk;

class IGnMusicIdStreamEventsProxyL extends IGnStatusEventsProxyL {
  /**
   * This pointer is specific to this class and hides the parent's upcast pointer. Both are cleared
   * by the delete() chain.
   */
  private transient long swigCPtr;

  protected IGnMusicIdStreamEventsProxyL(long cPtr, boolean cMemoryOwn) {
    super(gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnMusicIdStreamEventsProxyL obj) {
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
    // The shared ownership flag is cleared before the native delete. super.delete() therefore sees
    // false and frees nothing more, and a second call finds swigCPtr already 0.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnMusicIdStreamEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IGnMusicIdStreamEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnMusicIdStreamEventsProxyL(), true);
    // The pointer must be set by this(...) before director_connect links the native object to this
    // instance.
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void musicIdStreamAlbumResult(GnResponseAlbums album_result, IGnCancellable cancellable) {
    // The cancellable pointer is 0 and the proxy is null for any cancellable that is not an
    // IGnCancellableProxy, including null.
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamAlbumResult(swigCPtr, this, GnResponseAlbums.getCPtr(album_result), album_result, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void musicIdStreamIdentifyCompletedWithError(GnError e) {
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyCompletedWithError(swigCPtr, this, GnError.getCPtr(e), e);
  }

  public void musicIdStreamIdentifyingStatusEvent(GnMusicIdStreamIdentifyingStatus status, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    // Both status enums cross as swigValue() integers, so a null status throws
    // NullPointerException.
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamIdentifyingStatusEvent(swigCPtr, this, status.swigValue(), getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void musicIdStreamProcessingStatusEvent(GnMusicIdStreamProcessingStatus status, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_musicIdStreamProcessingStatusEvent(swigCPtr, this, status.swigValue(), getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  @Override
  protected void swigDirectorDisconnect() {
    // Ownership is dropped first so that delete() releases only the Java references.
    swigCMemOwn = false;
    delete();
  }

  @Override
  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  @Override
  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnMusicIdStreamEventsProxyL_change_ownership(this, swigCPtr, false);
  }

}
