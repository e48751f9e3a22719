/*
 * The craft screen's view model: holds its UI state; initJson (CraftViewModelInitJson.kt) fills it
 * from the server payload.
 */
package com.norvavex.bronline.game.gui.craft

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CraftViewModel(
    application: Application,
    val preferencesRepository: PreferencesRepository
) : AndroidViewModel(application) {

    val _uiState = MutableStateFlow(CraftUiState())
    val uiState: StateFlow<CraftUiState> = _uiState.asStateFlow()
}

// The application as a plain property for the screen's extension functions
val CraftViewModel.application: Application
    get() = getApplication()
