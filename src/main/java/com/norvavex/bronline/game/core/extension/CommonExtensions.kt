/*
 * Small helpers shared across the app: Boolean branches, Int and null checks, and an async block
 * on the default dispatcher tied to a view model's scope.
 */
package com.norvavex.bronline.game.core.extension

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

inline fun Boolean.ifTrue(block: () -> Unit) {
    if (this) block()
}

inline fun Boolean.ifFalse(block: () -> Unit) {
    if (!this) block()
}

fun Int.isOne(): Boolean = this == 1

fun Any?.isNotNull(): Boolean = this != null

// Cancelled with the view model's scope
fun <T> ViewModel.asyncOnDefault(block: suspend CoroutineScope.() -> T): Deferred<T> =
    viewModelScope.async(Dispatchers.Default, block = block)
