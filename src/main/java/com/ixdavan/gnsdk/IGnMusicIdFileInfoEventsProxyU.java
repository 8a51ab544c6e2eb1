/*
 * Adapts an IGnMusicIdFileInfoEvents listener by forwarding the fingerprint and metadata gathering
 * callbacks to it. Any method not overridden here keeps the parent's behaviour.
 */
package com.ixdavan.gnsdk;

class IGnMusicIdFileInfoEventsProxyU extends IGnMusicIdFileInfoEventsProxyL {
	
  private IGnMusicIdFileInfoEvents interfaceReference;
  
  IGnMusicIdFileInfoEventsProxyU( IGnMusicIdFileInfoEvents interface_reference )
  {
	  super();
	  interfaceReference = interface_reference;
  }

  @Override
  public void gatherFingerprint(GnMusicIdFileInfo fileinfo, long callback_data, long user, IGnCancellable cancellable) 
  {
	  // If the reference is null, the callback is dropped without any error.
	  if ( interfaceReference != null )
		  interfaceReference.gatherFingerprint(fileinfo, callback_data, user, cancellable);
  }

  @Override
  public void gatherMetadata(GnMusicIdFileInfo fileinfo, long callback_data, long user, IGnCancellable cancellable) 
  {
	  if ( interfaceReference != null )
		  interfaceReference.gatherMetadata(fileinfo, callback_data, user, cancellable);
  }

  
}
