/*
 * Reports uncaught coroutine exceptions only to crash logging and posts no error to the UI. It
 * first sends the message as text, where a null message becomes "null" through toString(), then
 * the exception itself.
 */
package com.norvavex.bronline.launcher.viewmodel

import com.norvavex.bronline.game.core.utils.crashlyticsException
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class FeatureFlagExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        crashlyticsRecordNewException(exception.message.toString())
        crashlyticsException(exception)
    }
}
