// Stand-in for the WireGuard app's Application holder (tunnel manager + backend). Not the real library.
package com.wireguard.android;

import android.content.Context;

import com.wireguard.android.backend.Backend;
import com.wireguard.android.backend.StandInBackend;
import com.wireguard.android.model.TunnelManager;

/**
 * A plain holder built by the app with {@code new Application(context)}. Its tunnel manager and backend are static;
 * a new Application starts them afresh (no tunnels), as a new process would.
 */
public class Application {
    private static Context context;
    private static TunnelManager tunnelManager;
    private static Backend backend;

    public Application(Context ctx) {
        synchronized (Application.class) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            tunnelManager = null;
            backend = null;
        }
    }

    public static synchronized TunnelManager getTunnelManager() {
        if (tunnelManager == null) {
            tunnelManager = new TunnelManager();
        }
        return tunnelManager;
    }

    public static synchronized Backend getBackend() {
        if (backend == null) {
            backend = new StandInBackend(context);
        }
        return backend;
    }
}
