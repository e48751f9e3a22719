/*
 * Calls fetchData with four empty callbacks, so no outcome is handled here.
 */
package com.norvavex.bronline.game.core.viewmodel

internal suspend fun JNIActivityViewModel.requestJsonDeferredTask2() {
    fetchData(
        { },
        { },
        { },
        { }
    )
}
