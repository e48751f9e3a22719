/*
 * The main-then-backup request pipeline shared by the server configuration tasks, and the
 * servers.json requests it is given.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.launcher.network.Server
import kotlinx.coroutines.CancellationException
import retrofit2.Response

// Tries task1, then task2; a null answer or an exception is a failure. Ends in onSuccess or onError.
suspend fun <T> fetchData(
    task1: suspend () -> T?,
    task2: suspend () -> T?,
    onSuccess: (T) -> Unit,
    onError: () -> Unit
) {
    val result = tryTask(task1) ?: tryTask(task2)
    if (result != null) onSuccess(result) else onError()
}

private suspend fun <T> tryTask(task: suspend () -> T?): T? = try {
    task()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    crashlyticsLog("fetchData: $e")
    null
}

// The body of a successful response, null otherwise.
internal fun <T> Response<T>.bodyOrNull(): T? = if (isSuccessful) body() else null

fun fetchPrimaryServers(vm: JNIActivityViewModel): suspend () -> List<Server>? = { vm.mainResponse.getServers().bodyOrNull() }

fun fetchBackupServers(vm: JNIActivityViewModel): suspend () -> List<Server>? = { vm.backupResponse.getServers().bodyOrNull() }
