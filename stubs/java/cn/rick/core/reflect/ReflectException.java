// Stand-in for the cn.rick app framework's ReflectException(the original is not available); see the class comment.
package cn.rick.core.reflect;

/** Stand-in for the cn.rick app framework's ReflectException (the original is not available): checked exception raised when JSON cannot be copied into a bean. */
public class ReflectException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
