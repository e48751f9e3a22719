/*
 * Crashlytics helpers: breadcrumbs and non-fatal reports. Each message is also written to the
 * Android log so it can be read there; Firebase must be initialised first (App does it).
 */
package com.norvavex.bronline.game.core.utils

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

private const val TAG = "BR"

fun crashlyticsLog(msg: String, tag: String = TAG) {
    Log.i(tag, msg)
    FirebaseCrashlytics.getInstance().log(msg)
}

// Reports the message as a new non-fatal exception.
fun crashlyticsRecordNewException(msg: String) {
    Log.e(TAG, msg)
    FirebaseCrashlytics.getInstance().recordException(Exception(msg))
}

fun crashlyticsException(throwable: Throwable) {
    Log.e(TAG, throwable.toString(), throwable)
    FirebaseCrashlytics.getInstance().recordException(throwable)
}
