/*
 * ServiceException variant built from a message, from a message with an error code, or from a
 * cause.
 */
package no.vg.pluss.services.exceptions;

public class ServiceException304 extends ServiceException {
	public ServiceException304(String message) {
		super(message);
	}

	public ServiceException304(String message, String errorcode) {
		super(message);
		setErrorCode(errorcode);
	}

	public ServiceException304(Throwable e) {
		super(e);
	}

}
