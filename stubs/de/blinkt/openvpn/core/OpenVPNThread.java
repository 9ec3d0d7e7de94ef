// Stand-in for the OpenVPN engine's connection thread. Not the real library.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Holds the connection started by OpenVpnApi; stop() reports "DISCONNECTED" through the context it was started with. */
public class OpenVPNThread {
    private static Context context;
    private static int generation;

    public OpenVPNThread() {
    }

    /** Posts the given states on the main looper; a later start or stop cancels those not yet sent. */
    public static synchronized void start(Context ctx, String... states) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        final int gen = ++generation;
        Handler main = new Handler(Looper.getMainLooper());
        for (final String state : states) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (OpenVPNThread.class) {
                        if (gen == generation) {
                            send(state);
                        }
                    }
                }
            });
        }
    }

    /** Sends "DISCONNECTED" if a connection was ever started; nothing otherwise. */
    public static synchronized void stop() {
        if (context != null) {
            generation++;
            send("DISCONNECTED");
        }
    }

    private static void send(String state) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectionState").putExtra("state", state));
    }
}
