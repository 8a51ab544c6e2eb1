package com.ixdavan.gnsdk;

/**
 * Subscriber event reported to the registered listener.
 */
public interface IGnSubscriberEvents {

	/**
	 * Receives the reported subscriber events.
	 * <p>
	 * @param eventdata Collection of result values.
	 *
	 * @see GnEventData
	 */
	public void recievedEvents(GnEventData eventdata);
}
