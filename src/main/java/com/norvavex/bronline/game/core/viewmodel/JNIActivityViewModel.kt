/*
 * The game configuration: requestJson loads every archive file and server file the game needs, in
 * parallel, into _configurationJsons, _servers and _youtubersList. Each task fails alone.
 */
package com.norvavex.bronline.game.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.model.ConfigurationJsonModel
import com.norvavex.bronline.game.core.network.ConfigApi
import com.norvavex.bronline.game.core.utils.crashlyticsException
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.gui.chooseserver.model.YoutuberAcc
import com.norvavex.bronline.game.model.remote.response.app.AppConfigResponse
import com.norvavex.bronline.launcher.network.Server
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class JNIActivityViewModel(application: Application) : AndroidViewModel(application) {
    val _configurationJsons = MutableStateFlow(ConfigurationJsonModel())
    val configurationJsons: StateFlow<ConfigurationJsonModel> = _configurationJsons.asStateFlow()
    val _servers = MutableLiveData<List<Server>>()
    val _youtubersList = MutableLiveData<List<YoutuberAcc>?>()
    private val _restartErrorLiveData = MutableLiveData<String>()
    val restartErrorLiveData: LiveData<String> = _restartErrorLiveData

    val mainResponse = ConfigApi.create(application.getString(R.string.main_server_url))
    val backupResponse = ConfigApi.create(application.getString(R.string.backup_server_url))

    // The activity shows the restart error dialog with this tag.
    fun showErrorDialogForRestart(tag: String) = _restartErrorLiveData.postValue(tag)

    fun requestJsonTask1(): suspend () -> AppConfigResponse? = { requestJsonDeferredTasks3Primary().bodyOrNull() }

    fun requestJsonTask2(): suspend () -> AppConfigResponse? = { requestJsonDeferredTasks3Backup().bodyOrNull() }

    fun requestJson() {
        val gson = lazy { Gson() }
        val tasks = listOf<suspend () -> Unit>(
            { JNIActivityViewModelRequestJsonDeferredTasks14(gson) },
            { JNIActivityViewModelRequestJsonDeferredTasks15(gson) },
            { JNIActivityViewModelRequestJsonDeferredTasks16(gson) },
            { JNIActivityViewModelRequestJsonDeferredTasks17(gson) },
            { JNIActivityViewModelRequestJsonDeferredTasks18(gson) },
            { JNIActivityViewModelRequestJsonDeferredTasks19(gson) },
            { requestJsonDeferredTasks25(gson) },
            { requestJsonDeferredTasks26(gson) },
            { requestJsonDeferredTasks27(gson) },
            { requestJsonDeferredTasks28(gson) },
            { requestJsonDeferredTasks29(gson) },
            { requestJsonDeferredTasks30(gson) },
            { requestJsonDeferredTasks31(gson) },
            { requestJsonDeferredTasks4(gson) },
            { requestJsonDeferredTasks5(gson) },
            { requestJsonDeferredTasks6(gson) },
            { loadInventoryConfig(gson) },
            { loadSkinsConfig(gson) },
            { loadTuneScreensConfig(gson) },
            { loadTuneVinylsConfig(gson) },
            { requestJsonDeferredTask20(gson) },
            { requestJsonDeferredTask21(gson) },
            { requestJsonDeferredTask22(gson) },
            { requestJsonDeferredTask23(gson) },
            { requestJsonDeferredTask24(gson) },
            { requestJsonDeferredTask2() },
            { fetchServersTask() },
            { requestJsonDeferredTasks3() },
            {
                fetchData(
                    task1 = { mainResponse.getYoutubers().bodyOrNull() },
                    task2 = { backupResponse.getYoutubers().bodyOrNull() },
                    onSuccess = JNIActivityViewModelRequestJsonDeferredTasks23(this),
                    onError = {
                        crashlyticsRecordNewException("JNIActivityViewModel requestJson: listOfYoutubers.json failed")
                    }
                )
            }
        )
        viewModelScope.launch(Dispatchers.IO) {
            tasks.forEach { task ->
                launch {
                    try {
                        task()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        crashlyticsException(e)
                    }
                }
            }
        }
    }
}
