/*
 * The states a login attempt moves through, the last one carrying a profile or an error message.
 */
package com.crystal.player.ui.login

import com.crystal.player.model.Profile

sealed class LoginState {
    object Initial : LoginState()
    object Loading : LoginState()
    data class Success(val profile: Profile) : LoginState()
    data class Failure(val message: String) : LoginState()
}
