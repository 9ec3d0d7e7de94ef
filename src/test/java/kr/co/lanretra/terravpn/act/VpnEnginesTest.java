/*
 * Drives MainAct through four engines, WireGuard, IKEv2, Stealth and SSR, and checks what each
 * engine receives and how the connect status follows it. MainScreen's @Before runs first, so each
 * test starts logged in with the SSR service bound. This class then buys a voucher and stores a.b
 * and c.d as the tunnel app list. The tunnel_status preference sets how that list is used: 0
 * ignores it, 1 includes only those apps and 2 excludes them. Menus 01, 03 and 04 select IKEv2,
 * Stealth and SSR.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.model.ObservableTunnel;
import com.wireguard.config.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.aidl.IShadowsocksService;
import kr.co.lanretra.terravpn.aidl.IShadowsocksServiceCallback;
import kr.co.lanretra.terravpn.shadowsocksr.database.DBHelper;
import kr.co.lanretra.terravpn.shadowsocksr.database.Profile;
import kr.co.lanretra.terravpn.shadowsocksr.database.ProfileManager;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.ui.VpnProfileControlActivity;

@RunWith(RobolectricTestRunner.class)
public class VpnEnginesTest extends MainScreen {

    @Before
    public void settings() throws Exception {
        // JUnit runs the superclass @Before first, so the voucher is bought for a member who is
        // already logged in.
        buyVoucher("test@terra.kr", "test1234", "1");
        PrefsharedManager.setStringArray(app, "tunnel_app", new ArrayList<>(Arrays.asList("a.b", "c.d")), null);
    }

    @Test
    public void wireGuardTunnelFromStoredKeysWithPerAppSets() throws Exception {
        MainAct main = launch();
        String[][] sets = {{"[]", "[]"}, {"[a.b, c.d]", "[]"}, {"[]", "[a.b, c.d]"}}; // included, excluded
        for (int status = 0; status < 3; status++) {
            // Written before each connect, so every pass reads its own mode.
            pref("tunnel_status", "" + status);
            connect(main);
            ObservableTunnel tunnel = App.application.getTunnelManager().getTunnelMap().get("TerraVPN");
            Config config = tunnel.getConfig();
            assertEquals(sets[status][0], sorted(config.getInterface().getIncludedApplications()));
            assertEquals(sets[status][1], sorted(config.getInterface().getExcludedApplications()));
            // The address is the member's stored IP with a /32 prefix, and the key pair is built
            // from the stored private key.
            assertEquals("[" + PrefsharedManager.getString(app, "member_ip", null, null) + "/32]", config.getInterface().getAddresses().toString());
            assertEquals(PrefsharedManager.getString(app, "member_prikey", null, null), config.getInterface().getKeyPair().getPrivateKey().toBase64());
            assertEquals("127.0.1.21:51820", config.getPeers().get(0).getEndpoint().get().toString());
            assertEquals("7baBRfMuuETs2zzE6nLcmM4NAc19FyxNYYAQgoEzDEE=", config.getPeers().get(0).getPublicKey().toBase64());
            if (status == 0) { // the tunnel drops by itself
                App.application.getBackend().setState(tunnel, Tunnel.State.DOWN, null);
            } else {
                // A user's tap must bring the tunnel down as well; either way the screen must show
                // disconnected before the next pass.
                tap(main.binding.mainConnecttabBtn);
                waitFor("tunnel down", () -> tunnel.getState() == Tunnel.State.DOWN);
            }
            waitStatus(main, "vpn_status_disconnect");
        }
    }

    /**
     * A TreeSet gives a fixed order, so {c.d, a.b} prints as [a.b, c.d] whatever order the set
     * held.
     */
    private static String sorted(Set<String> set) {
        return new java.util.TreeSet<>(set).toString();
    }

    @Test
    public void ikev2ProfileToTheEngine() throws Exception {
        // Mode 1 should become selected-apps-only handling, and app_dns should become the
        // profile's DNS.
        pref("tunnel_status", "1");
        pref("app_dns", "1.1.1.1");
        MainAct main = launch();
        tap(main.binding.mainMenu01);
        tap(main.binding.mainConnecttabBtn);
        // Polling with peek leaves the intent in place for the getNext call that follows.
        waitFor("profile started", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(VpnProfileControlActivity.START_PROFILE, start.getAction());
        VpnProfile profile = (VpnProfile) start.getSerializableExtra("PROFILE_INFO");
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY, profile.getSelectedAppsHandling());
        assertEquals("[a.b, c.d]", profile.getSelectedApps().toString());
        assertEquals("1.1.1.1", profile.getDnsServers());
        // The expected port depends on the gateway the profile was given.
        assertEquals(profile.getGateway().equals("kr1.vpn.test") ? 500 : 4500, (int) profile.getPort());
        // Running the control activity with the start intent is what lets the status reach
        // connected.
        Robolectric.buildActivity(VpnProfileControlActivity.class, start).setup();
        waitStatus(main, "vpn_status_connected");

        tap(main.binding.mainConnecttabBtn);
        // Disconnecting goes through the same control activity, now with a DISCONNECT intent.
        Intent stop = shadowOf(main).getNextStartedActivity();
        assertEquals(VpnProfileControlActivity.DISCONNECT, stop.getAction());
        Robolectric.buildActivity(VpnProfileControlActivity.class, stop).setup();
        waitStatus(main, "vpn_status_disconnect");
    }

    @Test
    public void ikev2FallsBackToStealthAfter15Seconds() throws Exception {
        // With auto change on, an IKEv2 connect that never completes switches to another engine.
        PrefsharedManager.setBoolean(app, "server_auto_change", true, null);
        MainAct main = launch();
        tap(main.binding.mainMenu01);
        tap(main.binding.mainConnecttabBtn); // the IKEv2 engine never answers
        // ikev2Count rises while IKEv2 is waiting; at 8 the status must still be connecting.
        waitFor("8 s", () -> main.ikev2Count >= 8);
        assertEquals("vpn_status_connecting", App.vpnStatus);
        waitFor("15 s", () -> main.ikev2Count >= 15);
        // The fallback selects Stealth, toasts the change and asks the IKEv2 engine to disconnect.
        waitFor("fallback", () -> main.binding.mainMenu03.isSelected());
        assertEquals(main.getString(R.string.toast_vpn_fail_chage_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(VpnProfileControlActivity.DISCONNECT, shadowOf(main).getNextStartedActivity().getAction());
        // Two seconds on the main looper let the Stealth connection start; it must then connect
        // and be stored as the last server type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitStatus(main, "vpn_status_connected");
        assertTrue(main.binding.mainServerlistSelectedCountry.getText().toString().contains("Stealth"));
        assertEquals("STEALTH", PrefsharedManager.getString(app, "vpn_server_last_servertype", null, null));
    }

    @Test
    public void aScreenResumedAgainAndClosedTakesNoMoreStates() {
        // Taken through a second resume and then destroyed, the screen must not react to a later
        // CONNECTED broadcast, which sendBroadcastSync delivers before the assertion.
        MainAct closed = Robolectric.buildActivity(MainAct.class).setup().pause().resume().pause().stop().destroy().get();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("server_state").putExtra("message", "CONNECTED"));
        assertEquals(app.getString(R.string.main_disconnect_text), closed.binding.mainConnecttabStatus.getText().toString());
    }

    @Test
    public void stealthStartsAndStopsThroughItsBroadcasts() throws Exception {
        List<String> states = new ArrayList<>();
        // Collects every state the Stealth side broadcasts, in order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("state"));
            }
        }, new IntentFilter("connectionState"));
        MainAct main = launch();
        tap(main.binding.mainMenu03);
        connect(main);
        // Connecting passes through WAIT and AUTH before CONNECTED, and the disconnect adds only
        // DISCONNECTED.
        assertEquals("[WAIT, AUTH, CONNECTED]", states.toString());
        tap(main.binding.mainConnecttabBtn);
        waitStatus(main, "vpn_status_disconnect");
        assertEquals("[WAIT, AUTH, CONNECTED, DISCONNECTED]", states.toString());
    }

    @Test
    public void ssrProfileStoredAndServiceToldToUseIt() throws Exception {
        pref("tunnel_status", "2");
        List<Integer> states = new ArrayList<>();
        // The callback is registered on the binder MainScreen bound for ShadowsocksVpnService, so
        // it sees the states that MainAct's connect and disconnect cause.
        IShadowsocksService.Stub.asInterface(ssrBinder).registerCallback(new IShadowsocksServiceCallback.Stub() {
            @Override
            public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            }

            @Override
            public void stateChanged(int state, String profileName, String msg) {
                states.add(state);
            }
        });
        MainAct main = launch();
        tap(main.binding.mainMenu04);
        connect(main);
        // The connect stores the Seoul SSR server as profile 1. Mode 2 shows up as per-app proxy
        // in bypass mode, with the apps listed one per line and each line ending in a newline.
        Profile p = new ProfileManager(new DBHelper(app)).getProfile(1);
        assertEquals("Seoul SSR 1 127.0.1.41:8388 8.8.8.8", p.getName() + " " + p.getHost() + ":" + p.getRemotePort() + " " + p.getDns());
        assertTrue(p.isProxyApps() && p.isBypass());
        assertEquals("a.b\nc.d\n", p.getIndividual());
        tap(main.binding.mainConnecttabBtn);
        waitStatus(main, "vpn_status_disconnect");
        // Across one connect and one disconnect, the service reports these three states in this
        // order.
        assertEquals("[1, 2, 4]", states.toString());
    }
}
