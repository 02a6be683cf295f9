/*
 * Checked exception whose only state is the message passed to Exception.
 */
package app.error;

public final class FailureException extends Exception {
    public FailureException(String message) {
        super(message);
    }
}
