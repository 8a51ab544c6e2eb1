package com.ixdavan.gnsdk;

/**
 * Provides the interface for receiving identification events.
 */
public interface IGnRadioIdEvents extends IGnStatusEvents {

	/**
	 * Reports an identification result.
	 *
	 * @param status GnRadioIdResultStatus
	 * @param albums GnResponseAlbums - listing of matching metadata.
	 */
	public void radioIdMatchUpdate(GnRadioIdResultStatus status, GnResponseAlbums albums);

	/**
	 * Provides a GnError object if an error occurs during identification.
	 *
	 * @param e  GnError object describes the error.
	 */
	public void radioIdError(GnError e);

	/**
	 * Identifying status event.
	 *
	 * @param status The status of the identification operation.
	 * @param cancel Cancellable for the identification operation.
	 */
	public void radioIdIdentifyingStatusEvent(GnRadioIdIdentifyingStatus status, IGnCancellable cancel);

	/**
	 * Restated here so radio listeners implement status reporting as part of this interface.
	 */
	@Override
	public void statusEvent(GnStatus status, long percent_complete, long bytes_complete, long bytes_total, IGnCancellable cancellable);
}
