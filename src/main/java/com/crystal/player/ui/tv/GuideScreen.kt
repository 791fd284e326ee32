/*
 * The programme guide over the live screen: the channels on one side, the chosen channel's
 * programmes for today and tomorrow with their times on the other, each with a reminder toggle.
 * The reminders list shows every reminder with a remove action, and a banner reports what the last
 * reminder action did.
 */
package com.crystal.player.ui.tv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.crystal.player.ui.LocalDeviceTime
import com.crystal.player.ui.LocalLanguage
import com.crystal.player.ui.formatEpgTime
import com.crystal.player.ui.t
import java.util.Locale

/**
 * Reads two flows: guideState drives everything about the guide, and uiState only supplies the
 * channel list. The full-size Box holds the guide, the reminders dialog and the banner, each shown
 * by its own flag, so the dialog and banner can appear while the guide is closed.
 */
@Composable
fun GuideOverlay(viewModel: TvViewModel) {
    val guide by viewModel.guideState.collectAsState()
    val tv by viewModel.uiState.collectAsState()
    // Zone and locale feed every formatEpgTime call below. Polish formatting is used only when the
    // language is exactly "Polish"; any other value falls back to English.
    val zone = LocalDeviceTime.current.zoneId
    val locale = if (LocalLanguage.current == "Polish") Locale.forLanguageTag("pl") else Locale.ENGLISH
    Box(Modifier.fillMaxSize()) {
        // BackHandler is composed only while the guide is open, so Back closes the guide at that
        // time and is left to other handlers once it closes.
        if (guide.isOpen) {
            BackHandler { viewModel.closeGuide() }
            Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)) {
                LazyColumn(Modifier.width(220.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Rows are keyed by channel id so they keep their identity when the list
                    // changes. LazyColumn throws on repeated keys, so channel ids must be unique.
                    items(tv.channels, key = { it.id }) { channel ->
                        Text(
                            channel.name,
                            color = if (channel.id == guide.selectedChannel?.id) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                            modifier = Modifier.fillMaxWidth().clickable { viewModel.selectGuideChannel(channel) }.padding(8.dp),
                        )
                    }
                }
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // With no selected channel the title falls back to an empty string.
                        Text(guide.selectedChannel?.name.orEmpty(), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
                        TextButton(onClick = viewModel::showRemindersModal) { Text(t("Reminders", "Przypomnienia")) }
                        TextButton(onClick = viewModel::closeGuide) { Text(t("Close", "Zamknij")) }
                    }
                    // The loading text sits above the programme list, which is still drawn with
                    // whatever programmes the state holds.
                    if (guide.isLoading) Text(t("Loading…", "Ładowanie…"), color = MaterialTheme.colorScheme.onBackground)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The reminder check uses program.id, or the title's hashCode as a string
                        // when the id is null, so two id-less programmes with the same title share
                        // one entry in guide.reminders.
                        items(guide.programs) { program ->
                            val id = program.id ?: program.title.hashCode().toString()
                            // The whole row toggles the programme's reminder.
                            Row(
                                Modifier.fillMaxWidth().clickable { viewModel.toggleReminder(program) }.padding(8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Each row reads "start - stop title", both times formatted in the
                                // device zone with the chosen locale.
                                Text(
                                    "${formatEpgTime(program.startTimestamp, zone, locale)} - ${formatEpgTime(program.stopTimestamp, zone, locale)} ${program.title}",
                                    color = MaterialTheme.colorScheme.onBackground,
                                )
                                // The label depends only on whether the computed id is in
                                // guide.reminders, so it flips once the state reflects a
                                // toggleReminder call.
                                Text(
                                    if (id in guide.reminders) t("Reminder on", "Przypomnienie wł.") else t("Remind me", "Przypomnij"),
                                    color = MaterialTheme.colorScheme.primary,
                                )
                            }
                        }
                    }
                }
            }
        }
        // Dismissing by tapping outside and pressing Close both call hideRemindersModal.
        if (guide.showRemindersModal) {
            AlertDialog(
                onDismissRequest = viewModel::hideRemindersModal,
                confirmButton = { TextButton(onClick = viewModel::hideRemindersModal) { Text(t("Close", "Zamknij")) } },
                title = { Text(t("Reminders", "Przypomnienia")) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // With an empty list only this message shows, because forEach then adds
                        // nothing.
                        if (guide.reminderDetails.isEmpty()) Text(t("No reminders", "Brak przypomnień"))
                        guide.reminderDetails.forEach { reminder ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Each row shows start time, channel name and title; Remove passes
                                // the reminder's programId to the view model.
                                Text("${formatEpgTime(reminder.startTimestamp, zone, locale)} ${reminder.channelName}: ${reminder.title}")
                                TextButton(onClick = { viewModel.removeReminder(reminder.programId) }) { Text(t("Remove", "Usuń")) }
                            }
                        }
                    }
                },
            )
        }
        // Drawn last in the Box, so it sits over the guide rows, centred at the top; it stays on
        // screen until guide.reminderBanner becomes null, which OK asks for through
        // dismissReminderBanner.
        guide.reminderBanner?.let { message ->
            Row(
                Modifier.align(Alignment.TopCenter).padding(16.dp).background(MaterialTheme.colorScheme.primaryContainer).padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(message, color = MaterialTheme.colorScheme.onPrimaryContainer)
                Button(onClick = viewModel::dismissReminderBanner) { Text("OK") }
            }
        }
    }
}
