/*
 * Checked exception; Persistence.setValue throws it for a value type it cannot store.
 */
package at.dalmetix.runtime.exceptions;

public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }
}
