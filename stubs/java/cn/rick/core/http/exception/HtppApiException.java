// Stand-in for the cn.rick app framework's HtppApiException(the original is not available); see the class comment.
package cn.rick.core.http.exception;

/** Stand-in for the cn.rick app framework's HtppApiException (the original is not available): checked exception meaning an HTTP request failed (connection broke, non-2xx status, I/O error). */
public class HtppApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public HtppApiException() {
        super();
    }

    public HtppApiException(String message) {
        super(message);
    }

    public HtppApiException(Exception cause) {
        super(cause);
    }

    public HtppApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
