/*
 * Keeps a composition-local device time current. ProvideDeviceTime runs a producer coroutine that
 * refreshes a DeviceTime snapshot from system broadcasts and a periodic loop, then exposes the
 * snapshot to its content. Readers pass its epoch seconds and zone id to formatEpgTime, so clock
 * and timezone changes reach the UI together.
 */
@file:JvmName("DeviceTimeKt")

package com.crystal.player.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.delay

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Current device time (epoch seconds + system timezone id), provided by [ProvideDeviceTime].
 * Falls back to [DeviceTime.now] when no provider is present.
 */
val LocalDeviceTime = compositionLocalOf { DeviceTime.now() }

/**
 * Formats an epoch-seconds timestamp as HH:mm in the given IANA zone id.
 */
fun formatEpgTime(epochSeconds: Long, zoneId: String, locale: Locale = Locale.getDefault()): String =
    DateTimeFormatter.ofPattern("HH:mm", locale)
        .withZone(ZoneId.of(zoneId))
        .format(Instant.ofEpochSecond(epochSeconds))

/**
 * Provides a [LocalDeviceTime] that updates on a ~10 s tick while the host lifecycle is
 * STARTED, and immediately on TIMEZONE/TIME/DATE-change broadcasts.
 */
@Composable
fun ProvideDeviceTime(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The producer restarts when context or lifecycle changes; until its first assignment, the
    // initial DeviceTime.now() is shown.
    val current by produceState(DeviceTime.now(), context, lifecycle) {
        // Any of the three broadcasts replaces the value, so a timezone change updates zoneId
        // without waiting for the next tick.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                value = DeviceTime.now()
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_DATE_CHANGED)
        }
        // Registered for the whole producer lifetime, so broadcasts keep updating the value even
        // while the lifecycle is below STARTED.
        ContextCompat.registerReceiver(
            context,
            receiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        try {
            // The loop is cancelled when the lifecycle drops below STARTED and refreshes
            // immediately on each restart; this call returns only once the lifecycle is destroyed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    value = DeviceTime.now()
                    delay(10_000)
                }
            }
        } finally {
            // Also runs when produceState cancels the producer on a key change or on leaving
            // composition, so every registration is undone.
            context.unregisterReceiver(receiver)
        }
    }
    // With compositionLocalOf, only composables that read LocalDeviceTime recompose on each
    // update.
    CompositionLocalProvider(LocalDeviceTime provides current) { content() }
}
