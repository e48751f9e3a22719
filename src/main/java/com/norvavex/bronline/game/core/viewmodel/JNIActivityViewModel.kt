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
    /**
     * Public so loader extensions in other files can write it; they run in parallel on IO threads,
     * so they must use update, whose retry loop keeps one loader's copy from overwriting another's
     * field.
     */
    val _configurationJsons = MutableStateFlow(ConfigurationJsonModel())
    val configurationJsons: StateFlow<ConfigurationJsonModel> = _configurationJsons.asStateFlow()
    /**
     * Written from IO coroutines, so these must be set with postValue; setValue off the main
     * thread throws.
     */
    val _servers = MutableLiveData<List<Server>>()
    val _youtubersList = MutableLiveData<List<YoutuberAcc>?>()
    /**
     * Holds the tag of the task that failed; JNIActivity shows an error dialog for it and finishes
     * on dismiss.
     */
    private val _restartErrorLiveData = MutableLiveData<String>()
    val restartErrorLiveData: LiveData<String> = _restartErrorLiveData

    /**
     * Both APIs are built when the view model is created; fetchData tries mainResponse first and
     * backupResponse only after it fails.
     */
    val mainResponse = ConfigApi.create(application.getString(R.string.main_server_url))
    val backupResponse = ConfigApi.create(application.getString(R.string.backup_server_url))

    // The activity shows the restart error dialog with this tag.
    fun showErrorDialogForRestart(tag: String) = _restartErrorLiveData.postValue(tag)

    /**
     * Returns the request as a lambda rather than its result, so nothing is sent until fetchData
     * invokes it.
     */
    fun fetchPrimaryAppConfig(): suspend () -> AppConfigResponse? = { requestPrimaryAppConfig().bodyOrNull() }

    fun fetchBackupAppConfig(): suspend () -> AppConfigResponse? = { requestBackupAppConfig().bodyOrNull() }

    fun requestJson() {
        // The Gson instance is created by the first task that reads it and shared by all of them;
        // the default lazy is synchronized, so parallel tasks get the same instance.
        val gson = lazy { Gson() }
        // 29 tasks; their order has no effect, because each one is launched as its own coroutine.
        val tasks = listOf<suspend () -> Unit>(
            { loadVehiclesConfig(gson) },
            { loadSocialInteractionsConfig(gson) },
            { loadFamilySystemConfig(gson) },
            { loadCalendarConfig(gson) },
            { loadCasesConfig(gson) },
            { loadAwardsConfig(gson) },
            { loadMarketFiltersConfig(gson) },
            { loadMarketVipLimitsConfig(gson) },
            { loadMarketDeliveryFiltersConfig(gson) },
            { loadFractionDocumentsConfig(gson) },
            { loadFractionStoreConfig(gson) },
            { loadFractionTasksConfig(gson) },
            { loadHolidayEventsConfig(gson) },
            { loadDonateItemsConfig(gson) },
            { loadCarColorsConfig(gson) },
            { loadBlackPassConfig(gson) },
            { loadInventoryConfig(gson) },
            { loadSkinsConfig(gson) },
            { loadTuneScreensConfig(gson) },
            { loadTuneVinylsConfig(gson) },
            { loadTanpinConfig(gson) },
            { loadCinematicConfig(gson) },
            { loadCraftItemsConfig(gson) },
            { loadCraftCategoriesConfig(gson) },
            { loadCraftFiltersConfig(gson) },
            { requestJsonDeferredTask2() },
            { fetchServersTask() },
            { fetchAppConfigTask() },
            {
                // Unlike app-config.json, a failure here is only recorded; no restart dialog is
                // shown and _youtubersList stays unset.
                fetchData(
                    task1 = { mainResponse.getYoutubers().bodyOrNull() },
                    task2 = { backupResponse.getYoutubers().bodyOrNull() },
                    onSuccess = RequestJsonYoutubersCallback(this),
                    onError = {
                        crashlyticsRecordNewException("JNIActivityViewModel requestJson: listOfYoutubers.json failed")
                    }
                )
            }
        )
        // The child launches inherit Dispatchers.IO; they are plain children of this job, so an
        // exception escaping one would cancel all of its siblings.
        viewModelScope.launch(Dispatchers.IO) {
            tasks.forEach { task ->
                launch {
                    // Catching here lets one failing task leave only its own result unset while
                    // the rest finish.
                    try {
                        task()
                    } catch (e: CancellationException) {
                        // Rethrown so that clearing the view model still stops every task.
                        throw e
                    } catch (e: Exception) {
                        // Any other error is reported and ends only this task.
                        crashlyticsException(e)
                    }
                }
            }
        }
    }
}
