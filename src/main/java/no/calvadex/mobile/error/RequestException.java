package no.calvadex.mobile.error;

/**
 * An error that came back from a request to the ticket server.
 */
public class RequestException extends ErrorException {

    public RequestException(String message) {
        super(message);
    }
}
