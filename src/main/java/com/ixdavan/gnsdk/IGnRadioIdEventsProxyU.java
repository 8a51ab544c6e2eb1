/*
 * Adapts an IGnRadioIdEvents listener so that every radio event, including the inherited
 * statusEvent, is forwarded to it instead of to the native bridge.
 */
package com.ixdavan.gnsdk;

class IGnRadioIdEventsProxyU extends IGnRadioIdEventsProxyL {
	
  private IGnRadioIdEvents interfaceReference;
  
  IGnRadioIdEventsProxyU( IGnRadioIdEvents interface_reference )
  {
	  super();
	  interfaceReference = interface_reference;
  }

  @Override
  public void radioIdError(GnError e)
  {
	  // A null reference makes each forwarded callback do nothing.
	  if ( interfaceReference != null )
		  interfaceReference.radioIdError(e);
  }

  @Override
  public void radioIdIdentifyingStatusEvent(GnRadioIdIdentifyingStatus status, IGnCancellable cancellable)
  {
	  if ( interfaceReference != null )
		  interfaceReference.radioIdIdentifyingStatusEvent(status, cancellable);
  }

  @Override
  public void radioIdMatchUpdate(GnRadioIdResultStatus status, GnResponseAlbums albums) 
  {
	  if ( interfaceReference != null )
		  interfaceReference.radioIdMatchUpdate(status, albums);
  }
  
  @Override
  public void statusEvent(GnStatus status, long percent_complete, long bytes_complete, long bytes_total, IGnCancellable cancellable)
  {
	  // The status event reaches the listener only when the reference is non-null.
	  if ( interfaceReference != null && interfaceReference instanceof IGnStatusEvents ) {
		  interfaceReference.statusEvent(status, percent_complete, bytes_complete, bytes_total, cancellable);
	  }
  }
  
}
