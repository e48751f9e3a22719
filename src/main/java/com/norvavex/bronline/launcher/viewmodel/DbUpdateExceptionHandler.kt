/*
 * Handles uncaught exceptions in the coroutines it is installed on. It posts the exception
 * message, which may be null, to the view model's mutableOnErrorResponse and records the full
 * exception in Firebase Crashlytics.
 */
package com.norvavex.bronline.launcher.viewmodel

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DbUpdateExceptionHandler(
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
