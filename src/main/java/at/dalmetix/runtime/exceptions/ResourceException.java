/*
 * Checked exception carrying only a cause, with no message of its own.
 */
package at.dalmetix.runtime.exceptions;

public class ResourceException extends Exception {

    public ResourceException(Throwable cause) {
        super(cause);
    }
}
