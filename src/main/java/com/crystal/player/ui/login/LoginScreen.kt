/*
 * Sign-in to the provider: username, password and the live stream format (ts or m3u8). The
 * server is fixed by ProviderConfig. A successful connect starts a new session, which rebuilds the
 * navigation at live TV; a failure shows the view model's message.
 */
package com.crystal.player.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.crystal.player.diagnostics.DiagnosticsButton
import com.crystal.player.ui.t

@Composable
fun LoginScreen(viewModel: LoginViewModel) {
    val state by viewModel.uiState.collectAsState()
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var liveFormat by rememberSaveable { mutableStateOf("ts") }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.Center) {
        Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Crystal Xtream", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text(t("Username", "Nazwa użytkownika")) },
                singleLine = true,
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text(t("Password", "Hasło")) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(t("Live format", "Format na żywo"), color = MaterialTheme.colorScheme.onBackground)
                listOf("ts", "m3u8").forEach { format ->
                    FilterChip(selected = liveFormat == format, onClick = { liveFormat = format }, label = { Text(format) })
                }
            }
            Button(onClick = { viewModel.connect(username, password, liveFormat) }, enabled = state !is LoginState.Loading) {
                Text(t("Sign in", "Zaloguj"))
            }
            when (val current = state) {
                is LoginState.Loading -> CircularProgressIndicator()
                is LoginState.Failure -> Text(current.message, color = MaterialTheme.colorScheme.error)
                else -> Unit
            }
            DiagnosticsButton(Modifier.padding(top = 8.dp))
        }
    }
}
