/*
 * Provides the help and diagnostics screen and a gate that holds back the app's content at
 * startup. DiagnosticsButton shows DiagnosticsContent in a dialog, while DiagnosticsStartupGate
 * shows the same content full screen in recovery mode. In both, the user can upload a report
 * through Diagnostics.send or export it with Diagnostics.export and hand it to a share chooser. A
 * single busy flag disables the actions while either coroutine runs, and a status line reports the
 * outcome.
 */
package com.crystal.player.diagnostics

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import com.crystal.player.ui.t
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun DiagnosticsButton(modifier: Modifier = Modifier) {
    // The dialog's open state is saveable, so the dialog stays open across configuration changes
    // such as rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    // The content's busy flag, held here so that Back or a tap outside does not close the dialog
    // while a send or export runs.
    val busy = remember { mutableStateOf(false) }
    Button(onClick = { open = true }, modifier = modifier) { Text("Help & diagnostics") }
    if (open) Dialog(onDismissRequest = { if (!busy.value) open = false }) {
        Surface(shape = MaterialTheme.shapes.large) { DiagnosticsContent(onClose = { open = false }, busyState = busy) }
    }
}

@Composable
fun DiagnosticsContent(onClose: () -> Unit, recovery: Boolean = false, busyState: MutableState<Boolean> = remember { mutableStateOf(false) }) {
    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Busy is only remembered, not saved, so it resets to false after recreation. The coroutine
    // scope is also cancelled when this content leaves composition.
    var busy by busyState
    // Status is saveable, so the last result message survives recreation. It holds
    // already-translated text, so it does not follow a later language change.
    var status by rememberSaveable { mutableStateOf("") }
    // The texts are resolved during composition so the coroutines below only use plain strings.
    // The send message gets the report ID substituted for %s.
    val sentText = t("Report sent. Send this ID to Sam: %s", "Raport wysłany. Przekaż Samowi ten identyfikator: %s")
    val failedText = t("Upload failed. Report saved for retry. You can also export it.", "Wysyłanie nie powiodło się. Raport zapisany do ponowienia. Możesz go też wyeksportować.")
    val shareFailedText = t("No sharing app available. Please use Send report or retry later.", "Brak aplikacji do udostępniania. Użyj opcji Wyślij raport lub spróbuj później.")
    // Initial focus goes to the first usable action: send when uploads are configured, otherwise export.
    val focus = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once, after the first composition, when exactly one of the two
    // buttons below carries the requester.
    LaunchedEffect(Unit) { focus.requestFocus() }
    Column(
        modifier = Modifier.widthIn(max = 600.dp).heightIn(max = 440.dp).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(if (recovery) t("Startup recovery", "Odzyskiwanie po uruchomieniu") else t("Help & diagnostics", "Pomoc i diagnostyka"), style = MaterialTheme.typography.headlineSmall)
        if (recovery) Text(t("The previous session ended unexpectedly or startup did not finish. Library loading is paused so you can send a report. Your account and saved library are unchanged.", "Poprzednia sesja zakończyła się nieoczekiwanie lub uruchamianie nie zostało ukończone. Wczytywanie biblioteki jest wstrzymane, aby umożliwić wysłanie raportu. Konto i zapisana biblioteka pozostają bez zmian."))
        Text(t("Send device/app details, crash stack locations, memory and network timings to Crystal support. No passwords, provider addresses, response bodies or viewing history. Reports are private and deleted after 30 days. Sending is optional.", "Wyślij do pomocy Crystal informacje o urządzeniu i aplikacji, miejsca błędów, stan pamięci oraz czasy połączeń. Bez haseł, adresów dostawcy, treści odpowiedzi ani historii oglądania. Raporty są prywatne i usuwane po 30 dniach. Wysyłanie jest dobrowolne."))
        if (Diagnostics.ENDPOINT.isEmpty()) Text(t("Report uploads are not configured in this build. You can still export a report.", "W tej wersji wysyłanie raportów nie jest skonfigurowane. Nadal możesz wyeksportować raport."))
        if (status.isNotEmpty()) Text(status, modifier = Modifier.fillMaxWidth())
        if (busy) CircularProgressIndicator(modifier = Modifier.size(24.dp))
        Button(
            onClick = {
                busy = true
                scope.launch { try {
                    // A returned ID replaces %s in the message, so an ID of "A1B2" shows up
                    // verbatim in the status text. CancellationException is rethrown so a
                    // cancelled scope does not report a failure, and finally always clears busy.
                    val id = Diagnostics.send()
                    status = sentText.replace("%s", id)
                } catch (e: CancellationException) { throw e } catch (_: Exception) { status = failedText } finally { busy = false } }
            },
            modifier = if (Diagnostics.ENDPOINT.isNotEmpty()) Modifier.focusRequester(focus) else Modifier,
            enabled = !busy && Diagnostics.ENDPOINT.isNotEmpty()
        ) { Text(t("Send report", "Wyślij raport")) }
        // Export failure, URI failure and a missing chooser target all end in the same
        // share-failure message.
        OutlinedButton(
            onClick = {
                busy = true
                scope.launch { try {
                    val file = Diagnostics.export()
                    // The authority must match a FileProvider registered for this package.
                    // Otherwise getUriForFile throws IllegalArgumentException, which the catch
                    // below turns into the share-failure status.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    val share = Intent(Intent.ACTION_SEND).setType("application/json").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The URI is also attached as ClipData, with the read-grant flag, so the
                    // receiving app is granted read access to the file.
                    share.clipData = ClipData.newRawUri("Diagnostics", uri)
                    // startActivity throws ActivityNotFoundException when nothing can handle the
                    // chooser. That exception is caught below.
                    context.startActivity(Intent.createChooser(share, "Crystal diagnostics"))
                } catch (e: CancellationException) { throw e } catch (_: Exception) { status = shareFailedText } finally { busy = false } }
            },
            modifier = if (Diagnostics.ENDPOINT.isEmpty()) Modifier.focusRequester(focus) else Modifier,
            enabled = !busy
        ) { Text(t("Export or share file", "Eksportuj lub udostępnij plik")) }
        // Closing is blocked while busy, so the operation finishes, and its status is set, before
        // the screen goes away. In recovery mode, onClose leads to Diagnostics.normalStartup.
        OutlinedButton(onClick = onClose, enabled = !busy) { Text(if (recovery) t("Continue to app", "Przejdź do aplikacji") else t("Close", "Zamknij")) }
    }
}

@Composable
fun DiagnosticsStartupGate(content: @Composable () -> Unit) {
    // Both flags are read as Compose state, so the gate recomposes whenever Diagnostics changes
    // them.
    val ready by Diagnostics.ready.collectAsState()
    val recovery by Diagnostics.recoveryRequired.collectAsState()
    // Order matters here. Nothing but a spinner shows until ready is true, and the recovery screen
    // takes priority over the app. Only in the last branch is content composed and normalStartup
    // launched, once, when that branch first enters composition.
    when {
        !ready -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        // The recovery screen fills the window with the theme background and replaces the app
        // content rather than overlaying it.
        recovery -> Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background, contentColor = MaterialTheme.colorScheme.onBackground) { DiagnosticsContent(onClose = { Diagnostics.normalStartup() }, recovery = true) }
        else -> { LaunchedEffect(Unit) { Diagnostics.normalStartup() }; content() }
    }
}
