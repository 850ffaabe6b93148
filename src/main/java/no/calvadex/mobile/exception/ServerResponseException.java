package no.calvadex.mobile.exception;

import java.util.Map;
import java.util.TreeMap;

/**
 * The error reply of one server request: its code (also as {@code responseCode}), message,
 * request name and the reply headers (e.g. "RetryAfter"; names match in any case, as in HTTP). This
 * is what the request layer throws for every error reply.
 */
public class ServerResponseException extends AppServerException {

    public final int responseCode;
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ServerResponseException(int code, String message, String requestPath) {
        super(code, message);
        this.responseCode = code;
        this.requestPath = requestPath;
    }
}
