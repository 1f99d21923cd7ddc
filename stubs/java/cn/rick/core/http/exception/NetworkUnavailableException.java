// Stand-in for the cn.rick app framework's NetworkUnavailableException(the original is not available); see the class comment.
package cn.rick.core.http.exception;

/** Stand-in for the cn.rick app framework's NetworkUnavailableException (the original is not available): checked exception meaning no network connection is available or the server cannot be reached. */
public class NetworkUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkUnavailableException() {
        super();
    }

    public NetworkUnavailableException(String message) {
        super(message);
    }

    public NetworkUnavailableException(Exception cause) {
        super(cause);
    }

    public NetworkUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
