/*
 * Parse-failure ServiceException built from a message with an error code, or from a cause.
 */
package no.vg.pluss.services.exceptions;

/**
 * Thrown when parsing fails.
 * 
 */
public class ParserException extends ServiceException {
	public ParserException(String message, String errorcode) {
		super(message, errorcode);
		setErrorCode(errorcode);
	}

	public ParserException(Throwable e) {
		super(e);
	}

}
