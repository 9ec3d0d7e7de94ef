// Stand-in for the WireGuard tunnel engine (a Backend without the native library). Not the real library.
package com.wireguard.android.backend;

import android.content.Context;
import android.net.VpnService;

import com.wireguard.config.Config;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Brings tunnels up and down in memory, one at a time as a VPN allows, and tells each tunnel its new state.
 * UP is refused without a config, or while the user has not consented to the VPN (VpnService.prepare).
 */
public class StandInBackend implements Backend {
    private final Context context;
    private final Map<String, Tunnel> running = new LinkedHashMap<>();

    public StandInBackend(Context context) {
        this.context = context;
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return new LinkedHashSet<>(running.keySet());
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return running.get(tunnel.getName()) == tunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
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
        Tunnel stopped = null;
        synchronized (this) {
            if (state == Tunnel.State.TOGGLE) {
                state = getState(tunnel) == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
            }
            if (state == Tunnel.State.UP) {
                if (config == null) {
                    throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
                }
                if (context != null && VpnService.prepare(context) != null) {
                    throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
                }
                // Only one VPN can run: another running tunnel (or an older one of this name) goes down.
                for (Tunnel t : running.values()) {
                    if (t != tunnel) {
                        stopped = t;
                    }
                }
                running.clear();
                running.put(tunnel.getName(), tunnel);
            } else if (running.get(tunnel.getName()) == tunnel) {
                running.remove(tunnel.getName());
            }
        }
        if (stopped != null) {
            stopped.onStateChange(Tunnel.State.DOWN);
        }
        tunnel.onStateChange(state);
        return state;
    }
}
