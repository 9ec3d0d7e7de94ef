// Stand-in for the OpenVPN engine's start call. Not the real library.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNThread;

import java.util.HashSet;

public class OpenVpnApi {
    /**
     * Starts a connection: posts the local "connectionState" broadcasts "WAIT", "AUTH", "CONNECTED"
     * (extra "state") on the main looper, in order. A blank config is refused.
     */
    public static void startVpn(Context context, String config, String country, String user, String pass,
                                HashSet<String> apps, String name, String dns, boolean isSelected) throws RemoteException {
        if (config == null || config.trim().isEmpty()) {
            throw new RemoteException("No OpenVPN configuration");
        }
        OpenVPNThread.start(context, "WAIT", "AUTH", "CONNECTED");
    }
}
