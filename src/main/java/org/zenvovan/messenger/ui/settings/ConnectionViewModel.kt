/*
 * Backs a connection settings screen, exposing the editable form, the chosen access mode and the
 * result of a daemon connection test as read-only StateFlows. On creation it loads the stored
 * access mode and any saved profile into those flows. testAndSave turns the form into a profile,
 * runs the test use case, and only on a Connected result saves the profile and hands it to the
 * connection manager. Theme changes are passed straight to the theme manager.
 */
package org.zenvovan.messenger.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.zenvovan.messenger.core.network.ConnectionState
import org.zenvovan.messenger.core.network.DaemonConnectionManager
import org.zenvovan.messenger.core.theme.ThemeId
import org.zenvovan.messenger.core.theme.ThemeManager
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.data.repository.ConnectionRepository
import org.zenvovan.messenger.domain.usecase.TestDaemonConnectionUseCase
import org.zenvovan.messenger.rpc.DaemonConnectionProfile

@HiltViewModel
class ConnectionViewModel @Inject constructor(
    private val themeManager: ThemeManager,
    private val connectionRepository: ConnectionRepository,
    private val testDaemonConnection: TestDaemonConnectionUseCase,
    private val daemonConnectionManager: DaemonConnectionManager,
) : ViewModel() {
    private val _form = MutableStateFlow(ConnectionFormState())
    val form: StateFlow<ConnectionFormState> = _form.asStateFlow()

    private val _accessMode = MutableStateFlow<AppAccessMode?>(null)
    val accessMode: StateFlow<AppAccessMode?> = _accessMode.asStateFlow()

    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    private var testJob: Job? = null
    /**
     * Incremented once per launched test; each coroutine keeps its own id, so only the newest
     * attempt may publish a result.
     */
    private val testAttemptId = AtomicLong(0L)

    init {
        viewModelScope.launch {
            _accessMode.value = connectionRepository.getAccessMode()
            // With no saved profile the form keeps its defaults; null ZMQ port or pin become empty
            // strings so the text fields stay non-null.
            connectionRepository.getSavedProfile()?.let { profile ->
                _form.value = ConnectionFormState(
                    host = profile.host,
                    rpcPort = profile.rpcPort.toString(),
                    zmqPort = profile.zmqPort?.toString() ?: "",
                    rpcUser = profile.rpcUser,
                    rpcPassword = profile.rpcPassword,
                    tlsPinnedCertSha256 = profile.tlsPinnedCertSha256 ?: "",
                    torEnabled = profile.torEnabled,
                )
            }
        }
    }

    /**
     * The transform gets the current form and returns its replacement.
     */
    fun updateForm(transform: (ConnectionFormState) -> ConnectionFormState) {
        _form.value = transform(_form.value)
    }

    fun selectAccessMode(mode: AppAccessMode) {
        // Set before persisting so the screen updates without waiting for the save.
        _accessMode.value = mode
        viewModelScope.launch { connectionRepository.saveAccessMode(mode) }
    }

    fun testAndSave() {
        // Validation failures report directly and launch nothing, leaving any running test alone.
        _form.value.validationErrorOrNull()?.let { message ->
            _connectionState.value = ConnectionState.Failed(message)
            return
        }

        val profile = _form.value.toProfileOrNull()
        if (profile == null) {
            _connectionState.value = ConnectionState.Failed("Connection profile is invalid.")
            return
        }
        // Counting before cancelling matters: if attempt 1 still returns after attempt 2 takes id
        // 2, its id 1 no longer matches and its result is dropped.
        val attemptId = testAttemptId.incrementAndGet()
        testJob?.cancel()
        testJob = viewModelScope.launch {
            _connectionState.value = ConnectionState.Testing
            val state = testDaemonConnection(profile)
            // A newer attempt has started; drop this stale result.
            if (attemptId != testAttemptId.get()) return@launch
            _connectionState.value = state
            // Saving comes before connecting, and a failed test saves nothing.
            if (state is ConnectionState.Connected) {
                connectionRepository.saveProfile(profile)
                daemonConnectionManager.connect(profile)
            }
        }
    }

    fun applyTheme(themeId: ThemeId) {
        viewModelScope.launch {
            themeManager.applyTheme(themeId)
        }
    }
}
