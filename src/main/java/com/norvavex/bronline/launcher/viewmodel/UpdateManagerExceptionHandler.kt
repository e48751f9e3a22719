/*
 * Coroutine exception handler that posts an uncaught exception's message, which may be null, to
 * the view model's mutableOnErrorResponse through postValue. It also records the full exception in
 * Firebase Crashlytics.
 */
package com.norvavex.bronline.launcher.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UpdateManagerExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val model: MainActivityViewModel
) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.mutableOnErrorResponse.postValue(exception.message)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
