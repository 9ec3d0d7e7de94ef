// Stand-in for the WireGuard app's TunnelManager: keeps the live, name-sorted tunnel list. Not the real library.
package com.wireguard.android.model;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.databinding.ObservableSortedKeyedArrayList;
import com.wireguard.config.Config;

import java.util.function.Function;

public class TunnelManager {
    private final ObservableSortedKeyedArrayList<String, ObservableTunnel> tunnels =
            new ObservableSortedKeyedArrayList<>(new Function<ObservableTunnel, String>() {
                @Override
                public String apply(ObservableTunnel tunnel) {
                    return tunnel.getName();
                }
            });

    /** The live list: later adds and removals show in a list fetched earlier. */
    public ObservableSortedKeyedArrayList<String, ObservableTunnel> getTunnelMap() {
        return tunnels;
    }

    /** Adds a tunnel; an invalid name or one already in the list is refused. */
    public ObservableTunnel addToList(String name, Config config, Tunnel.State state) {
        if (name == null || Tunnel.isNameInvalid(name)) {
            throw new IllegalArgumentException("Invalid tunnel name: " + name);
        }
        ObservableTunnel tunnel = new ObservableTunnel(name, config, state);
        if (!tunnels.add(tunnel)) {
            throw new IllegalArgumentException("Tunnel " + name + " already exists");
        }
        return tunnel;
    }
}
