// Stand-in for the cn.rick app framework's JSONException(the original is not available); see the class comment.
package cn.rick.core.json;

/** Stand-in for the cn.rick app framework's JSONException (the original is not available): checked exception for malformed JSON text or a missing/mistyped value. */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
