// Stand-in for the cn.rick app framework's HttpParseException(the original is not available); see the class comment.
package cn.rick.core.http.exception;

/** Stand-in for the cn.rick app framework's HttpParseException (the original is not available): checked exception meaning the server answer could not be parsed into the expected object. */
public class HttpParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpParseException() {
        super();
    }

    public HttpParseException(String message) {
        super(message);
    }

    public HttpParseException(Exception cause) {
        super(cause);
    }

    public HttpParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
