// Stand-in for the IKEv2 engine's profile control screen. Not the real library.
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.strongswan.android.data.VpnProfile;

/**
 * START_PROFILE (with the "PROFILE_INFO" profile) asks for VPN consent if needed, then reports
 * "CONNECTING" and "CONNECTED" (or "DISABLED" without a gateway or consent) as local "server_state"
 * broadcasts with the "message" extra. DISCONNECT reports "DISABLED". The screen then finishes.
 */
public class VpnProfileControlActivity extends Activity {
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String DISCONNECT = "org.strongswan.android.action.DISCONNECT";
    private static final int PREPARE_VPN = 1;

    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent == null ? null : intent.getAction();
        if (START_PROFILE.equals(action)) {
            profile = (VpnProfile) intent.getSerializableExtra("PROFILE_INFO");
            if (profile == null || profile.getGateway() == null || profile.getGateway().isEmpty()) {
                send("DISABLED");
            } else {
                Intent consent = VpnService.prepare(this);
                if (consent != null) {
                    startActivityForResult(consent, PREPARE_VPN);
                    return;
                }
                connect();
            }
        } else if (DISCONNECT.equals(action)) {
            send("DISABLED");
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREPARE_VPN) {
            if (resultCode == RESULT_OK) {
                connect();
            } else {
                send("DISABLED");
            }
            finish();
        }
    }

    private void connect() {
        send("CONNECTING");
        send("CONNECTED");
    }

    private void send(String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("server_state").putExtra("message", message));
    }
}
