/*
 * Runs the update-download screen. The view model reports the update size, and the screen then
 * either asks the user to confirm or starts at once when the size is small enough. The download
 * runs as a unique WorkManager job; progress and error events come in through injected flow
 * holders and are formatted off the main thread before they reach the progress bar and text. The
 * job's state is observed as LiveData and either completes the update or brings the confirmation
 * buttons back. totalUpdateSize and lastSeenValue are written both by view-model observers and by
 * flow collectors, and a network callback gates tryStartDownload and cancels the native download
 * when the connection drops.
 */
package com.norvavex.bronline.launcher.fragments

import android.annotation.SuppressLint
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.norvavex.bronline.R
import com.norvavex.bronline.databinding.FragmentUpdateManagerBinding
import com.norvavex.bronline.game.GUIManager
import com.norvavex.bronline.game.common.BaseISAMPGUIFragment
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.isNotPublicBuildType
import com.norvavex.bronline.game.ui.dialog.SimpleDialog
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData
import com.norvavex.bronline.launcher.data.UpdateManagerErrorCallbackData
import com.norvavex.bronline.launcher.data.UpdateManagerUiProgress
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import com.norvavex.bronline.launcher.update.ExternalStorageChecker
import com.norvavex.bronline.launcher.update.MemorySpaceChecker
import com.norvavex.bronline.launcher.update.NetworkConnectionChecker
import com.norvavex.bronline.launcher.update.SpeedFormatter
import com.norvavex.bronline.launcher.update.UpdateApkHelper
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.sample
import org.json.JSONObject
import javax.inject.Inject

/**
 * Screen fragment whose GUI id is the one returned by getGuiId and closed again in
 * finishUpdateManager.
 */
class UpdateManagerFragment : BaseISAMPGUIFragment<FragmentUpdateManagerBinding>() {

    /**
     * Both event holders are set by the inject call in init, so they exist before initViews starts
     * collecting from them.
     */
    @Inject lateinit var updateManagerCallbackData: UpdateManagerCallbackData
    @Inject lateinit var updateManagerErrorCallbackData: UpdateManagerErrorCallbackData
    /**
     * Highest progress value shown since the last reset; a lower incoming value is skipped so the
     * bar never moves back. resetProgressEvents sets it back to 0.
     */
    private var lastSeenValue: Double = 0.0
    override fun getViewBinding(): FragmentUpdateManagerBinding =
        FragmentUpdateManagerBinding.inflate(layoutInflater)

    /**
     * Scoped to the host activity, so the activity and this fragment share the same view model.
     */
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels<MainActivityViewModel> {
        ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]
    }

    /**
     * Assigned in registerUpdateApkCallback, which initViews runs before setViewModelObservers,
     * whose isContentUpdateLiveData observer calls it.
     */
    private lateinit var updaterApk: UpdateApkHelper
    /**
     * No limit (0) until the downloadSpeedLimit observer of non-public builds replaces it.
     */
    private var speedFormatter = SpeedFormatter(0.0)

    /**
     * Resolved on first access, so that first access must happen while the fragment is attached.
     */
    private val thisContext by lazy { requireContext() }
    private val thisActivity by lazy { requireActivity() }

    /**
     * Passed to the worker as "downloadSpeedLimit" and divided by 1024 * 1024 for display.
     */
    private var speedLimit = 0
    /**
     * Update size in bytes and the denominator for the byte-mode percentage. It is set from
     * sizeOfUpdateLiveData and overwritten by countBytes on a byte-mode reset event.
     */
    private var totalUpdateSize: Long = 0L
    private var totalUpdateSizeInMb: Double = 0.0

    /**
     * Starts true and is flipped by the network callback; tryStartDownload refuses to start while
     * it is false.
     */
    private var isInternetAvailable = true
    private var fileName = ""
    private var progressText = ""
    private val loadingSb = StringBuilder(128)
    private var fileRules = ""
    private var speedLimitStr = ""

    /**
     * Runs at construction, so the injected fields are filled before any lifecycle callback.
     */
    init {
        App.appComponent().inject(this)
    }

    override fun getGuiId(): Int {
        return 86
    }

    /**
     * Callbacks and observers are wired before the buttons so that a click or an automatic start
     * finds everything ready. buttonSend is always hidden on this screen.
     */
    override fun initViews() {
        super.initViews()
        registerUpdateApkCallback()
        registerNetworkCallback()
        observeFlows()
        setViewModelObservers()
        onClickDownloadButton()
        onClickCancelButton()
        observeWorkProgress()
        binding.buttonSend.visibility = View.GONE
    }

    @SuppressLint("StringFormatMatches")
    fun observeFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // conflate keeps only the newest event and sample emits at most one per 300 ms
                    // window, so the string formatting on Default runs no more often than that.
                    updateManagerCallbackData.uiEvents
                        .conflate()
                        .sample(300.milliseconds)
                        .map { model ->
                            // In file mode ("f") the value is the current file number; otherwise
                            // it is the bytes loaded so far.
                            val value = (if (model.filesOrBytesInfo == "f") model.currentNumFile else model.totalBytes).toDouble()
                            // Example: with lastSeenValue at 5,000,000 and an incoming 4,800,000,
                            // shouldSkip is true, lastSeenValue stays unchanged and the collector
                            // leaves the UI alone. Checked and written here on the main thread, as
                            // the reset is, so a reset is never overwritten by a mapping in flight.
                            val shouldSkip = lastSeenValue > value
                            if (!shouldSkip) lastSeenValue = value
                            withContext(Dispatchers.Default) {
                                val text: String
                                val progressPercent: Int

                                if (model.filesOrBytesInfo == "f") {
                                    text = getString(
                                        R.string.common_progress_value,
                                        value.toInt(),
                                        model.countFiles
                                    )
                                    // Example: file 30 of 120 gives 30 * 100 / 120 = 25. With
                                    // countFiles 0, the Double division yields NaN (which becomes
                                    // 0) or Infinity (which becomes Int.MAX_VALUE), and the cap
                                    // then turns Infinity into 100.
                                    progressPercent = (value * 100 / model.countFiles).toInt().coerceAtMost(100)
                                } else {
                                    val speedStr = getString(
                                        R.string.common_download_speed_value,
                                        speedFormatter.format(model.currentSpeed / (1024.0 * 1024.0))
                                    )
                                    // Example: 52,428,800 bytes of a 104,857,600-byte total gives
                                    // 50 percent and 50.0 MiB loaded. A total of 0 or less always
                                    // shows 0 percent.
                                    val loadedMb = value / (1024.0 * 1024.0)
                                    progressPercent = if (totalUpdateSize > 0) {
                                        (value * 100 / totalUpdateSize).toInt().coerceAtMost(100)
                                    } else {
                                        0
                                    }

                                    text = getString(
                                        R.string.common_loaded_with_speed_value,
                                        loadedMb,
                                        totalUpdateSizeInMb,
                                        speedStr
                                    )
                                }

                                // The skip flag travels with the result so that the collector, not
                                // the mapper, decides whether to touch the views.
                                UpdateManagerUiProgress(text, progressPercent, shouldSkip)
                            }
                        }
                        .collect { uiProgress ->
                            if (!uiProgress.shouldSkip) {
                                binding.loadingPercent.text = uiProgress.text
                                setProgressFiles(uiProgress.progressPercent)
                            }
                        }
                }

                launch {
                    updateManagerErrorCallbackData.errorEvents
                        .conflate()
                        .collect { jsonError ->
                            val errorCode = jsonError.optString("c")
                            // optString returns an empty string when "c" or "em" is missing, so
                            // the dialog still shows with blank parts.
                            val errorMessage = jsonError.optString("em")
                            withContext(Dispatchers.Main) {
                                SimpleDialog.show(
                                    thisActivity,
                                    getString(R.string.error_string),
                                    "$errorMessage\nCode:$errorCode"
                                ) {
                                }
                            }
                        }
                }

                launch {
                    updateManagerCallbackData.resetProgressEvents
                        .conflate()
                        .collect { model ->
                            lastSeenValue = 0.0
                            withContext(Dispatchers.Main) {
                                if (model.filesOrBytesInfo == "f") {
                                    binding.loadingText.text = getString(R.string.loading_check_percent)
                                } else {
                                    binding.loadingText.text = getString(R.string.loading_percent)
                                    // A byte-mode reset replaces the size taken from the view
                                    // model, so later percentages use the total the download
                                    // itself reports.
                                    totalUpdateSize = model.countBytes
                                    totalUpdateSizeInMb = totalUpdateSize / (1024.0 * 1024.0)
                                }
                            }
                        }
                }
            }
        }
    }

    private fun registerUpdateApkCallback() {
        // Cancelling the APK install exits the whole application; a finished install is reported
        // to the view model.
        updaterApk = UpdateApkHelper(
            this,
            thisActivity,
            onCanceled = {
                crashlyticsLog("result.resultCode == Activity.RESULT_CANCELED, startActivity(JNIActivity)")
                closeApplication()
            },
            onApkUpdated = {
                mainActivityViewModel.onUpdateComplete()
            },
        )
    }

    private fun registerNetworkCallback() {
        // Losing the network cancels the native resource download at once. Getting it back only
        // re-enables tryStartDownload and does not restart anything.
        NetworkConnectionChecker.register(
            context = thisContext,
            callbackLost = {
                // Отменяем текущую загрузку
                JNILib.cancelDownloadResources()
                isInternetAvailable = false
            },
            callbackAvailable = {
                isInternetAvailable = true
            }
        )
    }
    /**
     * Pairs with the register call in initViews, so every new view registers once and unregisters
     * once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Отписываемся от изменений сети
        NetworkConnectionChecker.unregister()
    }

    /**
     * Back presses and incoming packets are deliberately ignored while this screen is shown.
     */
    override fun newBackPress() {}
    override fun onPacketIncoming(json: JSONObject?) {}

    override fun onResume() {
        super.onResume()
        crashlyticsLog("LoaderFragment onResume")

        JNIActivity.hideSystemUI(activity?.window, binding.root)
    }

    /**
     * finishAffinity closes this task's activities and exitProcess(0) then ends the process, so no
     * code after this call runs.
     */
    fun closeApplication() {
        activity?.finishAffinity()
        exitProcess(0)
    }

    @SuppressLint("DefaultLocale")
    private fun setViewModelObservers() {
        mainActivityViewModel.apply {
            // Converts the required free space to MiB, shows the confirmation prompt with the
            // size, stores the totals used for byte-mode percentages and hides the progress
            // widgets until a download starts.
            sizeOfUpdateLiveData.observe(viewLifecycleOwner) { data ->
                val neededFreeSpaceMb =
                    data.requiredFreeSpaceForUpdate.toDouble() / (1024.0 * 1024.0)

                setSizeOfUpdate(data.sizeOfUpdate)
                totalUpdateSize = data.sizeOfUpdate
                totalUpdateSizeInMb = totalUpdateSize / (1024.0 * 1024.0)
                setTextViewAndProgressBarVisibility(View.INVISIBLE)


                MemorySpaceChecker.isEnoughFreeSpace(
                    context = thisContext,
                    sizeOfUpdateInMb = neededFreeSpaceMb,
                    freeSpace = freeSpaceLiveData.value
                )
                // Если размер обновления меньше лимита, сразу начинаем скачивание
                if (data.sizeOfUpdate <= downloadSizeWithoutConfirm) {
                    tryStartDownload()
                }
            }

            // false means there is no content to update. The app then moves on if the launcher
            // version is current, and otherwise starts the APK update flow first.
            isContentUpdateLiveData.observe(viewLifecycleOwner) { result ->
                if (!result) {
                    if (UpdateApkHelper.isLauncherVersionActual(thisContext)) {
                        crashlyticsLog("isLauncherVersionActual(), startActivity(JNIActivity)")
                        finishUpdateManager()
                    } else {
                        updaterApk.tryUpdateApk(thisActivity)
                    }
                }
            }
        }

        setTextViewAndProgressBarVisibility(View.INVISIBLE)


        //HELPER
        if (isNotPublicBuildType()) {
            // Only non-public builds show the speed limit, the file rules and the extra patch size
            // in the helper text views.
            mainActivityViewModel.downloadSpeedLimit.observe(viewLifecycleOwner) { value ->
                speedLimit = value
                speedFormatter = SpeedFormatter(speedLimit / (1024.0 * 1024.0))
                speedLimitStr = speedFormatter.format(value / (1024.0 * 1024.0), true)
                // Both observers rebuild the same string from fileRules and speedLimitStr, so
                // whichever arrives last shows the latest values of both.
                binding.tvPatchData.text =
                    thisActivity.getString(R.string.helper_patch_data, fileRules, speedLimitStr)
            }
            mainActivityViewModel.updateManagerFileRulesLiveData.observe(viewLifecycleOwner) {
                fileRules = it
                binding.tvPatchData.text =
                    thisActivity.getString(R.string.helper_patch_data, fileRules, speedLimitStr)
            }
            mainActivityViewModel.updateManagerAdditionDownloadPatchData.observe(viewLifecycleOwner) {
                binding.tvSizeOfAdditionDownloadPatchData.text =
                    thisActivity.getString(R.string.addition_download_patch_data, it)
            }
            binding.tvSizeOfAdditionDownloadPatchData.visibility = View.VISIBLE
        }
    }

    /**
     * Shows or hides all widgets that belong to an ongoing download together.
     */
    private fun setTextViewAndProgressBarVisibility(visibility: Int) {
        binding.tvBr.visibility = visibility
        binding.tvBr2.visibility = visibility
        binding.loadingText.visibility = visibility
        binding.progressBar.visibility = visibility
        binding.loadingPercent.visibility = visibility
    }

    /**
     * Toggles the confirmation prompt; public builds always keep the extra patch size hidden,
     * whatever visibility is passed.
     */
    private fun setButtonsYesNoVisibility(visibility: Int) {
        binding.apply {
            tvSizeOfUpdate.visibility = visibility
            if (isNotPublicBuildType()) {
                tvSizeOfAdditionDownloadPatchData.visibility = visibility
            } else {
                tvSizeOfAdditionDownloadPatchData.visibility = View.GONE
            }
            buttonCancel.visibility = visibility
            buttonRepeat.visibility = visibility
        }
    }

    fun setProgressFiles(percent: Int) {
        binding.progressBar.progress = percent
    }

    @SuppressLint("SetTextI18n")
    fun setLoaded() {
        loadingSb.setLength(0)
        loadingSb.append(progressText)
        binding.loadingPercent.text = loadingSb
    }

    /**
     * Stops the native download, brings the confirmation prompt back and asks the view model to
     * check again, with no-op callbacks.
     */
    fun cancelDownload() {
        JNILib.cancelDownloadResources()
        setButtonsYesNoVisibility(View.VISIBLE)
        setTextViewAndProgressBarVisibility(View.INVISIBLE)
        mainActivityViewModel.checkUpdateForUpdateManager({ }, { })
    }

    fun setSizeOfUpdate(sizeOfUpdate: Long) {
        // Example: 15,728,640 bytes gives "15.00", and the dot is then replaced, giving "15,00".
        val formatSize = { bytes: Long ->
            String.format("%.2f", bytes / (1024.0 * 1024.0)).replace('.', ',')
        }

        val sizeInMb = formatSize(sizeOfUpdate)
        binding.tvSizeOfUpdate.text =
            activity?.getString(R.string.launcher_do_you_want_to_download_update_manager, sizeInMb)
        setButtonsYesNoVisibility(View.VISIBLE)
    }

    /**
     * Refreshes the view model data, closes this screen's GUI id and opens the next one; a failure
     * there is only logged.
     */
    fun finishUpdateManager() {
        mainActivityViewModel.updateDB()
        mainActivityViewModel.loadBgImage()
        try {
            GUIManager.getInstance().closeGUI(null, 86)
            GUIManager.getInstance().showGUI(85, JSONObject())
        } catch (e: Exception) {
            crashlyticsLog("error open MainFragment")
        }
    }

    fun restartWorkManager() {

        // The job waits until a network connection exists. It runs expedited when quota allows and
        // as normal work otherwise.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // build the WorkRequest
        val workRequest =
            OneTimeWorkRequest.Builder(UpdateManagerWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                    workDataOf(
                        "isEnabledRecovery" to
                                mainActivityViewModel.isEnabledRecovery(),
                        "downloadSpeedLimit" to speedLimit
                    )
                )
                .build()

        // enqueue request
        context?.let { WorkManager.getInstance(it) }?.beginUniqueWork(
            "UpdateManagerInBackground",
            ExistingWorkPolicy.REPLACE,
            workRequest
        )?.enqueue()
    }

    private fun observeWorkProgress() {
        // Watches the same unique name that restartWorkManager uses; only the first WorkInfo is
        // read, and states other than the three terminal ones are ignored.
        context?.let {
            WorkManager.getInstance(it)
                .getWorkInfosForUniqueWorkLiveData("UpdateManagerInBackground")
                .observe(viewLifecycleOwner) { workInfos ->
                    workInfos?.firstOrNull()?.let { workInfo ->

                        when (workInfo.state) {
                            WorkInfo.State.SUCCEEDED -> {
                                mainActivityViewModel.onUpdateComplete()
                            }

                            WorkInfo.State.FAILED -> {
                                // A failed or cancelled job returns the user to the confirmation
                                // prompt through cancelDownload.
                                cancelDownload()
                            }

                            WorkInfo.State.CANCELLED -> {
                                cancelDownload()
                            }

                            else -> {}
                        }
                    }
                }
        }
    }

    fun tryStartDownload() {
        // With no network, the prompt stays up and a toast explains why; nothing is enqueued.
        if (isInternetAvailable) {

            setButtonsYesNoVisibility(View.GONE)
            binding.tvSizeOfUpdate.visibility = View.GONE
            binding.tvSizeOfAdditionDownloadPatchData.visibility = View.GONE
            setTextViewAndProgressBarVisibility(View.VISIBLE)

        } else {
            setButtonsYesNoVisibility(View.VISIBLE)
            setTextViewAndProgressBarVisibility(View.INVISIBLE)
            Toast.makeText(thisContext, getString(R.string.fragment_main_no_internet_short), Toast.LENGTH_LONG).show()
            return
        }

        // The job is enqueued only when external storage can be used; otherwise a toast reports
        // the refused access.
        if (ExternalStorageChecker.isExternalStorageAvailable(thisActivity)) {
            restartWorkManager()
            return
        }
        Toast.makeText(
            thisContext,
            getString(R.string.launcher_error_access_to_storage_is_forbidden),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun onClickDownloadButton() {
        // buttonRepeat is the confirmation button and starts or restarts the download.
        binding.buttonRepeat.setOnClickListenerWithAnimAndDelay {
            tryStartDownload()
        }
    }

    private fun onClickCancelButton() {
        // buttonCancel on the confirmation prompt exits the whole application instead of just
        // closing this screen.
        binding.buttonCancel.setOnClickListenerWithAnimAndDelay {
            closeApplication()
        }
    }
}
