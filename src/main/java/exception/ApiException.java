/*
 * Carries a numeric code alongside the message, and optionally the raw body, so callers can branch
 * on the code rather than parse text.
 */
package exception;

import java.io.IOException;

/**
 * An error the API answered or the HTTP layer met: the server's code and message, and the raw
 * response body where there is one. An IOException, so that an interceptor may throw it.
 */
public class ApiException extends IOException {

    public int code;
    /**
     * Stays null when the two-argument constructor was used.
     */
    public String responseBody;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public ApiException(String message, int code, String responseBody) {
        super(message);
        this.code = code;
        this.responseBody = responseBody;
    }
}
