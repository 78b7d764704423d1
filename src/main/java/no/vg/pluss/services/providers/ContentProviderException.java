package no.vg.pluss.services.providers;

import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Raised when a content provider encounters errors
 */
@SuppressWarnings("serial")
public class ContentProviderException extends ServiceException {
	/**
	 * Wraps lower-level failures from content providers under ServiceException.
	 */
	public ContentProviderException(Throwable throwable) {
		super(throwable);
	}
}
