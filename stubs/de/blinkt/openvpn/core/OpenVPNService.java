// Stand-in for the OpenVPN engine's VPN service. Not the real library.
package de.blinkt.openvpn.core;

import android.net.VpnService;

/** The app only constructs it; the connection itself is kept by OpenVPNThread. */
public class OpenVPNService extends VpnService {
    public OpenVPNService() {
    }
}
