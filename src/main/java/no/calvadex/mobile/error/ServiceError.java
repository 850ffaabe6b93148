package no.calvadex.mobile.error;

/**
 * A failed service call, as handed to the onError callbacks and the error dialogs. Server replies
 * with an error code are the subclass {@link ServerException}.
 */
public class ServiceError extends Exception {

    public ServiceError(String message) {
        super(message);
    }

    public ServiceError(String message, Throwable cause) {
        super(message, cause);
    }
}
