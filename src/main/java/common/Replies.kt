/*
 * Kotlin view of AppHelpers.unwrapReply for Kotlin callers (StoreActivity, TrackerItemsTask): the
 * ByteReader or the Result.Failure that the Java helper returns, boxed as a Kotlin Result by
 * AppHelpers.boxResult like the other decoders.
 */
package common

import app.ui.AppHelpers
import app.ui.ByteReader

fun unwrapReply(bytes: ByteArray): Result<ByteReader> = AppHelpers.boxResult(AppHelpers.unwrapReply(bytes))

/**
 * AppHelpers.boxResult's box: Result.success keeps a Result.Failure as it is, so it reads as
 * failed; typed Any so that Java gets the boxed Result.
 */
fun boxResult(value: Any?): Any = Result.success(value)
