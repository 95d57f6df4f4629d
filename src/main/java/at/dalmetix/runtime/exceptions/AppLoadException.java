/*
 * Checked exception for a failed app load, carrying a message or a cause.
 */
package at.dalmetix.runtime.exceptions;

public class AppLoadException extends Exception {

    public AppLoadException(String message) {
        super(message);
    }

    public AppLoadException(Throwable cause) {
        super(cause);
    }
}
