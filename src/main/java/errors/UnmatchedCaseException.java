/*
 * Thrown when a switch meets a value none of its cases handles, such as a filter type that a
 * dialog builder has no branch for.
 */
package errors;

public final class UnmatchedCaseException extends IllegalStateException {
    public UnmatchedCaseException(int value) {
        super("Unmatched case: " + value);
    }
}
