/*
 * Stand-in for the SSR VPN engine's service. The real engine (native SSR client and tun2socks)
 * can't run here; this service keeps its contract with the app: bound through ServiceBoundContext,
 * use(id) loads that stored profile and reports state 1 (connecting) then 2 (connected) to the
 * registered callbacks, use(-1) reports 4 (stopped). A missing profile reports 4 with a message.
 */
package kr.co.lanretra.terravpn.shadowsocksr;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import kr.co.lanretra.terravpn.aidl.IShadowsocksService;
import kr.co.lanretra.terravpn.aidl.IShadowsocksServiceCallback;
import kr.co.lanretra.terravpn.shadowsocksr.database.DBHelper;
import kr.co.lanretra.terravpn.shadowsocksr.database.Profile;
import kr.co.lanretra.terravpn.shadowsocksr.database.ProfileManager;

public class ShadowsocksVpnService extends VpnService {

    private final List<IShadowsocksServiceCallback> callbacks = new ArrayList<>();
    private Profile running;

    private final IShadowsocksService.Stub binder = new IShadowsocksService.Stub() {
        @Override
        public void registerCallback(IShadowsocksServiceCallback callback) {
            synchronized (callbacks) {
                if (!callbacks.contains(callback)) callbacks.add(callback);
            }
        }

        @Override
        public void unregisterCallback(IShadowsocksServiceCallback callback) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }

        @Override
        public void use(int profileId) {
            if (profileId < 0) {
                String name = running == null ? null : running.getName();
                running = null;
                notifyState(4, name, null);
                return;
            }
            Profile profile = new ProfileManager(new DBHelper(ShadowsocksVpnService.this)).getProfile(profileId);
            if (profile == null) {
                notifyState(4, null, "profile " + profileId + " not found");
                return;
            }
            running = profile;
            notifyState(1, profile.getName(), null);
            notifyState(2, profile.getName(), null);
        }
    };

    private void notifyState(int state, String profileName, String msg) {
        List<IShadowsocksServiceCallback> targets;
        synchronized (callbacks) {
            targets = new ArrayList<>(callbacks);
        }
        for (IShadowsocksServiceCallback callback : targets) {
            try {
                callback.stateChanged(state, profileName, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
