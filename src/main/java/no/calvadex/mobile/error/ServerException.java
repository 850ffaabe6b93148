package no.calvadex.mobile.error;

import java.util.HashMap;
import java.util.Map;

/**
 * The ticket server answered a request with an error code. Push messages also use it to carry
 * their key/value parameters ({@link #setParams}).
 */
public class ServerException extends RequestException {

    /** The server's error code, e.g. 904 (service unavailable), 911, 50 (system error). */
    public int code;
    /** The request name the error answered, e.g. "Order/ReconstructApp". */
    public String requestPath;
    public HashMap<String, String> params = new HashMap<>();

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public void setParams(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
