package no.vg.pluss.services.providers;

/**
 * Raised when a content fetcher encounters network related errors
 */
@SuppressWarnings("serial")
public class NetworkException extends ContentProviderException {

	/**
	 * Network-specific failure, still catchable as ContentProviderException.
	 */
	public NetworkException(Throwable throwable) {
		super(throwable);
	}
}
