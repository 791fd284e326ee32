/*
 * Drives the login screen. connect runs the repository call in viewModelScope and publishes
 * Loading, then Success with the returned profile or Failure with the error's message. The result
 * is published through a read-only StateFlow that the UI observes.
 */
package com.crystal.player.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystal.player.data.IptvRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: IptvRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<LoginState>(LoginState.Initial)
    val uiState: StateFlow<LoginState> = _uiState.asStateFlow()

    fun connect(username: String, password: String, liveFormat: String) {
        // A second connect is dropped while a request is still loading, so only one call runs at a
        // time.
        if (_uiState.value is LoginState.Loading) return
        viewModelScope.launch {
            _uiState.value = LoginState.Loading
            repository.connect(username, password, liveFormat)
                .onSuccess { profile -> _uiState.value = LoginState.Success(profile) }
                .onFailure { error -> _uiState.value = LoginState.Failure(error.message ?: "Unknown connection error") }
        }
    }
}
