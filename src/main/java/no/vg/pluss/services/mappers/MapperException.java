/*
 * Signals bad or missing input during mapping, as a ServiceException built from a message or a
 * cause.
 */
package no.vg.pluss.services.mappers;

import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Exception class for the mappers.
 */
@SuppressWarnings("serial")
public class MapperException extends ServiceException {

	public MapperException(String message) {
		super(message);
	}

	public MapperException(Throwable throwable) {
		super(throwable);
	}

}
