// Stand-in for the WireGuard app's ObservableTunnel. Not the real library.
package com.wireguard.android.model;

import android.os.Handler;
import android.os.Looper;

import androidx.databinding.BaseObservable;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

/** A named tunnel whose state changes (from the backend) notify its property-changed callbacks on the main thread. */
public class ObservableTunnel extends BaseObservable implements Tunnel {
    private final String name;
    private volatile Config config;
    private volatile State state;

    ObservableTunnel(String name, Config config, State state) {
        this.name = name;
        this.config = config;
        this.state = state == null ? State.DOWN : state;
    }

    @Override
    public String getName() {
        return name;
    }

    public Config getConfig() {
        return config;
    }

    public State getState() {
        return state;
    }

    @Override
    public void onStateChange(State newState) {
        state = newState;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyChange();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyChange();
                }
            });
        }
    }

    @Override
    public String toString() {
        return name + " (" + state + ")";
    }
}
