/*
 * Drives a single WireGuard tunnel and publishes its state as a StateFlow. Callers post start or
 * stop requests into a conflated channel. One coroutine on the IO dispatcher takes them in order,
 * rewrites each config so only this app's traffic uses the tunnel, parses it and switches the
 * backend. Status is written both by that loop and by the backend's state callback. Any failure
 * becomes FAILED instead of ending the loop.
 */
package com.crystal.player.vpn

import android.content.Context
import android.util.Log
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayInputStream
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class VpnManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val backend: Backend = GoBackend(context)
    /**
     * This scope lives as long as the singleton, and nothing in the class cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _status = MutableStateFlow(VpnStatus.DISCONNECTED)
    val status: StateFlow<VpnStatus> = _status.asStateFlow()

    /**
     * A fixed-name tunnel handle is reused for every transition, and the backend reports state
     * changes back through onStateChange.
     */
    private val tunnel = object : Tunnel {
        override fun getName(): String = "CrystalVpn"
        override fun onStateChange(state: Tunnel.State) {
            _status.value = when (state) {
                Tunnel.State.UP -> VpnStatus.CONNECTED
                Tunnel.State.DOWN -> VpnStatus.DISCONNECTED
                Tunnel.State.TOGGLE -> VpnStatus.CONNECTING
            }
        }
    }

    // Conflated: only the latest request is kept. A null config means stop the tunnel.
    private val commands = Channel<String?>(Channel.CONFLATED)

    init {
        // A single consumer runs transitions one at a time so they never overlap, and requests
        // that arrive mid-transition collapse into the latest one.
        scope.launch {
            for (rawConfig in commands) {
                try {
                    if (rawConfig == null) {
                        backend.setState(tunnel, Tunnel.State.DOWN, null)
                        _status.value = VpnStatus.DISCONNECTED
                    } else {
                        _status.value = VpnStatus.CONNECTING
                        val modifiedConfig = forceSplitTunneling(rawConfig)
                        val config = ByteArrayInputStream(modifiedConfig.toByteArray(Charsets.UTF_8)).use { source ->
                            Config.parse(source)
                        }
                        // The tunnel is taken down first, so a start while already connected
                        // applies the new config from a fresh DOWN state.
                        backend.setState(tunnel, Tunnel.State.DOWN, null)
                        backend.setState(tunnel, Tunnel.State.UP, config)
                        _status.value = VpnStatus.CONNECTED
                    }
                } catch (ce: CancellationException) {
                    // This is rethrown so cancelling the scope stops the loop instead of being
                    // reported as FAILED.
                    throw ce
                } catch (linkage: LinkageError) {
                    // LinkageError is an Error, not an Exception, so it needs its own catch. It
                    // covers cases such as the backend's native library failing to load.
                    _status.value = VpnStatus.FAILED
                    Log.e(TAG, "VPN backend unavailable")
                } catch (error: Exception) {
                    _status.value = VpnStatus.FAILED
                    // Only the exception class is logged, which keeps config contents and keys out
                    // of the log.
                    Log.e(TAG, "VPN transition failed: ${error.javaClass.simpleName}")
                }
            }
        }
    }

    fun startVpn(rawConfig: String) {
        // The send never blocks. On a conflated channel it replaces any request not yet taken, so
        // only the newest start or stop is acted on.
        commands.trySend(rawConfig)
    }

    fun stopVpn() {
        // Null is the stop signal for the consumer loop.
        commands.trySend(null)
    }

    /**
     * Rewrites the config so the tunnel carries only this app. Every IncludedApplications or
     * ExcludedApplications line is dropped. Right after the last [Interface] header, an
     * IncludedApplications line for this package is added, plus MTU and DNS lines only if none
     * were present. For example, [Interface] / PrivateKey = k becomes [Interface] /
     * IncludedApplications = <package> / MTU = 1280 / DNS = ... / PrivateKey = k. With no
     * [Interface] line nothing is inserted, though the application lines are still removed.
     */
    private fun forceSplitTunneling(rawConfig: String): String {
        val packageName = context.packageName
        val lines = rawConfig.lines()
        val result = mutableListOf<String>()
        var hasDns = false
        var hasMtu = false
        var insertAfterInterfaceIndex = -1

        for (line in lines) {
            val trimmed = line.trim()
            // Existing application rules are dropped; the app's own rule is inserted below.
            if ((trimmed.startsWith("IncludedApplications", true) || trimmed.startsWith("ExcludedApplications", true)) && trimmed.contains("=")) {
                continue
            } else {
                // DNS and MTU presence is detected in any section, by case-insensitive key prefix.
                if (trimmed.startsWith("DNS", true) && trimmed.contains("=")) {
                    hasDns = true
                }
                if (trimmed.startsWith("MTU", true) && trimmed.contains("=")) {
                    hasMtu = true
                }
                result.add(line)
                if (trimmed.equals("[Interface]", true)) {
                    // This is overwritten on each header, so with several [Interface] sections the
                    // last one gets the inserted lines.
                    insertAfterInterfaceIndex = result.lastIndex
                }
            }
        }

        // Force the tunnel into application whitelist mode.
        if (insertAfterInterfaceIndex != -1) {
            var insertIdx = insertAfterInterfaceIndex + 1
            // insertIdx advances after each insert, so the added lines keep this order under the
            // header.
            result.add(insertIdx++, "IncludedApplications = $packageName")
            if (!hasMtu) result.add(insertIdx++, "MTU = 1280")
            if (!hasDns) result.add(insertIdx, "DNS = 162.252.172.57, 149.154.159.92")
        }

        val modifiedConfig = result.joinToString("\n")
        Log.d(TAG, "Modified WireGuard VPN configuration summary: ${sanitizedConfigSummary(modifiedConfig)}")
        return modifiedConfig
    }

    /**
     * Builds a log-safe summary. The private key and address are reported only as present or
     * absent, and the endpoint host is shortened. Other keys show their value, or unset when the
     * key is missing.
     */
    private fun sanitizedConfigSummary(config: String): String {
        var hasPrivateKey = false
        var hasAddress = false
        var dns = "unset"
        var mtu = "unset"
        var includedApplications = "unset"
        var endpoint = "unset"
        var allowedIps = "unset"

        for (line in config.lineSequence()) {
            val parts = line.split("=", limit = 2)
            if (parts.size != 2) continue
            // Keys match case-insensitively. Lines without = are skipped, and later occurrences
            // overwrite earlier ones.
            val key = parts[0].trim().lowercase()
            val value = parts[1].trim()
            when (key) {
                "privatekey" -> hasPrivateKey = value.isNotBlank()
                "address" -> hasAddress = value.isNotBlank()
                "dns" -> dns = value
                "mtu" -> mtu = value
                "includedapplications" -> includedApplications = value
                "endpoint" -> endpoint = sanitizeEndpoint(value)
                "allowedips" -> allowedIps = value
            }
        }

        return "hasPrivateKey=$hasPrivateKey, hasAddress=$hasAddress, dns=$dns, mtu=$mtu, " +
            "includedApplications=$includedApplications, endpoint=$endpoint, allowedIps=$allowedIps"
    }

    private fun sanitizeEndpoint(endpoint: String): String {
        // For example, host:51820 gives host hos and port 51820, printed as hos…:51820. With no
        // colon, the whole string is the host and the port shows as ?. Brackets around an IPv6
        // literal are stripped before truncation.
        val host = endpoint.substringBeforeLast(':', endpoint).trim('[', ']')
        val port = endpoint.substringAfterLast(':', "?")
        return "${host.take(3)}…:$port"
    }

    private companion object {
        private const val TAG = "VpnManager"
    }
}
