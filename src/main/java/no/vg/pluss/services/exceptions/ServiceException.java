package no.vg.pluss.services.exceptions;

/**
 * Root of the service layer's checked exceptions; may carry the server's error code ("158" =
 * invalid access token).
 */
@SuppressWarnings("serial")
public class ServiceException extends Exception {

    /**
     * Null unless given to the two-argument constructor or setErrorCode; it is a string, compared
     * as e.g. "158".
     */
    private String errorCode;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Keeps the cause, so callers can test getCause() instanceof NetworkException.
     */
    public ServiceException(Throwable cause) {
        super(cause);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
