/*
 * Launcher state shared by JNIActivity and the update screen. The update check loads the feature
 * flags (main CDN, else backup, else defaults), sends the device ABI folder, then compares the
 * engine's current and target patch versions: equal posts "no content update", otherwise the
 * update size and the free space. updateDB confirms the downloaded JSON archive opens, and
 * loadBgImage reads the launcher background from the downloaded backgrounds.
 */
package com.norvavex.bronline.launcher.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.enums.ImageTypePathInCDNEnum
import com.norvavex.bronline.game.core.network.retrofitApi
import com.norvavex.bronline.game.core.utils.getBitmapFromZip
import com.norvavex.bronline.game.model.remote.response.updateManager.FeatureFlag
import com.norvavex.bronline.game.model.remote.response.updateManager.FeatureFlags
import com.norvavex.bronline.launcher.update.MemorySpaceChecker
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.GET

/**
 * Also a ViewModelProvider.Factory only because the update screen's activityViewModels lambda
 * returns this model; it is already in the activity's store then, so create is never called.
 */
class MainActivityViewModel(application: Application) :
    AndroidViewModel(application), ViewModelProvider.Factory {

    /**
     * Sizes in bytes.
     */
    data class SizeOfUpdate(val sizeOfUpdate: Long, val requiredFreeSpaceForUpdate: Long)

    interface CdnApi {
        @GET("feature-flags.json")
        suspend fun getFeatureFlags(): Response<FeatureFlags>
    }

    val mainCdnApi: CdnApi by lazy { cdnApi(R.string.main_server_url) }
    val backupCdnApi: CdnApi by lazy { cdnApi(R.string.backup_server_url) }

    private var featureFlag = FeatureFlags().toFlat()

    val downloadSizeWithoutConfirm: Int get() = featureFlag.downloadSizeWithoutConfirm

    fun isEnabledRecovery(): Boolean = featureFlag.isEnabledRecovery

    val mutableOnErrorResponse = MutableLiveData<String?>()

    private val _sizeOfUpdateLiveData = MutableLiveData<SizeOfUpdate>()
    val sizeOfUpdateLiveData: LiveData<SizeOfUpdate> = _sizeOfUpdateLiveData

    private val _isContentUpdateLiveData = MutableLiveData<Boolean>()
    val isContentUpdateLiveData: LiveData<Boolean> = _isContentUpdateLiveData

    /**
     * Free megabytes in the content dir, -1 when unknown.
     */
    private val _freeSpaceLiveData = MutableLiveData<Long>()
    val freeSpaceLiveData: LiveData<Long> = _freeSpaceLiveData

    /**
     * Bytes per second; starts at the default flag until the flags arrive.
     */
    private val _downloadSpeedLimit = MutableLiveData(featureFlag.downloadSpeedLimit)
    val downloadSpeedLimit: LiveData<Int> = _downloadSpeedLimit

    private val _updateManagerFileRulesLiveData = MutableLiveData<String>()
    val updateManagerFileRulesLiveData: LiveData<String> = _updateManagerFileRulesLiveData

    /**
     * Developer-build text: patch versions and bytes still to fetch.
     */
    private val _updateManagerAdditionDownloadPatchData = MutableLiveData<String>()
    val updateManagerAdditionDownloadPatchData: LiveData<String> = _updateManagerAdditionDownloadPatchData

    private val _bgImageLiveData = MutableLiveData<Bitmap?>()
    val bgImageLiveData: LiveData<Bitmap?> = _bgImageLiveData

    private val _dbUpdatedLiveData = MutableLiveData<Boolean>()
    val dbUpdatedLiveData: LiveData<Boolean> = _dbUpdatedLiveData

    val channelCurrentArchitectureFolder = Channel<String>(Channel.CONFLATED)

    init {
        viewModelScope.launch {
            for (folder in channelCurrentArchitectureFolder) _updateManagerFileRulesLiveData.value = folder
        }
    }

    private fun cdnApi(urlId: Int): CdnApi = retrofitApi(getApplication<Application>().getString(urlId))

    private fun FeatureFlags.toFlat() = FeatureFlag(
        typesDownloadResources.site,
        downloadSizeWithoutConfirm,
        isEnabledRecovery,
        downloadSpeedLimit
    )

    /**
     * A failed or empty main answer falls back to the backup; if that fails too the handler logs
     * it and the defaults apply.
     */
    private suspend fun fetchFeatureFlags() {
        var flags = FeatureFlags()
        viewModelScope.launch(FeatureFlagExceptionHandler(CoroutineExceptionHandler)) {
            flags = runCatching { fetchPrimaryFeatureFlags(this@MainActivityViewModel).body() }.getOrNull()
                ?: fetchBackupFeatureFlags(this@MainActivityViewModel).body()
                ?: FeatureFlags()
        }.join()
        featureFlag = flags.toFlat()
        _downloadSpeedLimit.value = featureFlag.downloadSpeedLimit
    }

    /**
     * Callbacks run on the main thread; onError after any failure, which also reaches
     * mutableOnErrorResponse.
     */
    fun checkUpdateForUpdateManager(onSuccess: () -> Unit, onError: () -> Unit) {
        viewModelScope.launch(UpdateManagerExceptionHandler(CoroutineExceptionHandler, this)) {
            runCatching {
                fetchFeatureFlags()
                sendCurrentArchitectureFolder(this@MainActivityViewModel, Build.SUPPORTED_ABIS.firstOrNull().orEmpty())
                val (current, target) = withContext(Dispatchers.IO) {
                    JNILib.getCurrentPatchVersion() to JNILib.getTargetPatchVersion()
                }
                _isContentUpdateLiveData.value = current != target
                if (current != target) {
                    val size = withContext(Dispatchers.IO) { JNILib.getUpdateSize() }
                    _freeSpaceLiveData.value = withContext(Dispatchers.IO) {
                        MemorySpaceChecker.getFreeSpace(contentDir().path)
                    }
                    _updateManagerAdditionDownloadPatchData.value = "$current -> $target, $size B"
                    _sizeOfUpdateLiveData.value = SizeOfUpdate(size, size)
                }
            }.onSuccess { onSuccess() }.onFailure { onError(); throw it }
        }
    }

    fun onUpdateComplete() = checkUpdateForUpdateManager({}, {})

    /**
     * Opening the archive proves the downloaded configuration is whole before the activity reads
     * it (requestJson) on dbUpdatedLiveData.
     */
    fun updateDB() {
        viewModelScope.launch(DbUpdateExceptionHandler(CoroutineExceptionHandler, this)) {
            withContext(Dispatchers.IO) { ZipFile(File(contentDir(), "json.zip")).close() }
            _dbUpdatedLiveData.value = true
        }
    }

    fun loadBgImage() {
        viewModelScope.launch(Dispatchers.IO) {
            _bgImageLiveData.postValue(
                getBitmapFromZip(getApplication(), "bg_launcher.png", ImageTypePathInCDNEnum.BACKGROUND)
            )
        }
    }

    private fun contentDir(): File = requireNotNull(getApplication<Application>().getExternalFilesDir(null)) {
        "External storage unavailable"
    }
}
