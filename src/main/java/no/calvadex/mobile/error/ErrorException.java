package no.calvadex.mobile.error;

/**
 * An error that the screens show to the user (older screens' name for a {@link ServiceError}).
 */
public class ErrorException extends ServiceError {

    public ErrorException(String message) {
        super(message);
    }
}
