package org.zenvovan.messenger.ui.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.data.repository.ConnectionRepository
import org.zenvovan.messenger.ui.common.ScreenState

/**
 * Decides at start whether the access-mode choice is shown: Loading until the saved mode is read,
 * then Ready with that mode, or Ready(null) when none is saved yet.
 */
@HiltViewModel
class AccessModeViewModel @Inject constructor(
    private val connectionRepository: ConnectionRepository,
) : ViewModel() {

    private val _accessMode = MutableStateFlow<ScreenState<AppAccessMode?>>(ScreenState.Loading)
    val accessMode: StateFlow<ScreenState<AppAccessMode?>> = _accessMode.asStateFlow()

    init {
        viewModelScope.launch {
            _accessMode.value = ScreenState.Ready(connectionRepository.getAccessMode())
        }
    }

    /**
     * Saves [mode] first; the state turns Ready(mode) once it is stored.
     */
    fun chooseAccessMode(mode: AppAccessMode) {
        viewModelScope.launch {
            connectionRepository.saveAccessMode(mode)
            _accessMode.value = ScreenState.Ready(mode)
        }
    }
}
