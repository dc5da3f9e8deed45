/*
 * Reads an outcome the way the app passes it around: the value itself, a kotlin.Result.Failure
 * holding the error (as made by kotlin.ResultKt.createFailure), or a boxed kotlin.Result (a
 * runCatching outcome handed on as Any, as ActionRunnable's update download does).
 */
package base

/** The error of a failed outcome, or null when the outcome is a value. */
fun exceptionOrNull(outcome: Any?): Throwable? =
    // A bare Failure read as the value of a Result is that Result's failure.
    (outcome as? Result<*> ?: Result.success(outcome)).exceptionOrNull()
