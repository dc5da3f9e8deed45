/*
 * Kotlin view of AppHelpers.unwrapReply for Kotlin callers (StoreActivity, DialogClick). The Java
 * helper returns what a Kotlin Result<ByteReader> holds inside: the ByteReader on success, or a
 * Result.Failure carrying the exception. Result.success only wraps that value, so a wrapped
 * Failure reads as a failed Result (isFailure, exceptionOrNull) and a ByteReader as a success.
 */
package common

import app.ui.AppHelpers
import app.ui.ByteReader

@Suppress("UNCHECKED_CAST")
fun unwrapReply(bytes: ByteArray): Result<ByteReader> = Result.success<Any?>(AppHelpers.unwrapReply(bytes)) as Result<ByteReader>
