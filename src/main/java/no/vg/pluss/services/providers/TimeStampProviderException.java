package no.vg.pluss.services.providers;

import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Raised when a TimeStampProvider fails to provide a time stamp
 */
@SuppressWarnings("serial")
public class TimeStampProviderException extends ServiceException {

	/**
	 * Wraps whatever made the time stamp unavailable.
	 */
	public TimeStampProviderException(Throwable throwable) {
		super(throwable);
	}
}
