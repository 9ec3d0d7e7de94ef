// Stand-in for the IKEv2 engine's VPN type enum. Not the real library.
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
