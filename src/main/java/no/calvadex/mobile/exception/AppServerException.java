package no.calvadex.mobile.exception;

import no.calvadex.mobile.error.ServerException;

/**
 * A ticket server error code as the newer screens see it; {@code code} is inherited.
 */
public class AppServerException extends ServerException {

    public AppServerException(int code, String message) {
        super(code, message);
    }
}
