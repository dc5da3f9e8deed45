/*
 * Reads an outcome the way the app passes it around: either the value itself or a
 * kotlin.Result.Failure holding the error (as made by kotlin.ResultKt.createFailure).
 */
package base;

import kotlin.Result;

public final class ResultKt {
    private ResultKt() {
    }

    /** The error of a failed outcome, or null when the outcome is a value. */
    public static Throwable exceptionOrNull(Object outcome) {
        return outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
    }
}
