/*
 * Wraps the cause of a failed signing in a ServiceException so callers handle one exception type.
 */
package no.vg.pluss.services.signature;

import no.vg.pluss.services.exceptions.ServiceException;

public class SignatureFailureException extends ServiceException {
    public SignatureFailureException(Throwable e) {
        super(e);
    }
}
