/*
 * Stand-in for WireGuard's GoBackend, whose native wg-go library cannot load on this host. It does
 * what the native side would report: it keeps each tunnel's state, refuses to bring a tunnel up
 * without a config or without the user's VPN consent (VpnService.prepare), and tells the tunnel
 * of every change. The rest of the served tunnel package (config parsing) is used as it is.
 */
package com.wireguard.android.backend;

import android.content.Context;
import android.net.VpnService;
import com.wireguard.config.Config;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoBackend implements Backend {
    public interface AlwaysOnCallback {
        void alwaysOnTriggered();
    }

    private final Context context;
    private final Map<String, Tunnel.State> states = new HashMap<>();

    public GoBackend(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setAlwaysOnCallback(AlwaysOnCallback callback) {
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        Set<String> running = new HashSet<>();
        for (Map.Entry<String, Tunnel.State> entry : states.entrySet()) {
            if (entry.getValue() == Tunnel.State.UP) running.add(entry.getKey());
        }
        return running;
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        Tunnel.State state = states.get(tunnel.getName());
        return state == null ? Tunnel.State.DOWN : state;
    }

    @Override
    public Statistics getStatistics(Tunnel tunnel) {
        return new Statistics();
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean isAlwaysOn() {
        return false;
    }

    @Override
    public boolean isLockdownEnabled() {
        return false;
    }

    @Override
    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State current = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) state = current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        if (state == current) return current;
        if (state == Tunnel.State.UP) {
            if (config == null) throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            if (VpnService.prepare(context) != null) throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
        }
        synchronized (this) {
            states.put(tunnel.getName(), state);
        }
        tunnel.onStateChange(state);
        return state;
    }
}
