/*
 * Tests MainAct's map screen against the stub API through MainScreen's launch, connect and wait
 * helpers. It covers the protocol menus, when server lists are fetched and how they are ordered,
 * the voucher check before connecting, connect and disconnect, and picking a server in
 * ServerListAct. It also covers usage reports with the data limit, and restoring a live connection
 * after a relaunch. Protocol choice, server lists and the last connection sit in shared
 * preferences; tests write them directly to set up a case and read them to check the result.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActTest extends MainScreen {

    @Test
    public void protocolMenusSwitchOnlyWhileDisconnected() throws Exception {
        MainAct main = launch();
        View[] menus = {main.binding.mainMenu01, main.binding.mainMenu02, main.binding.mainMenu03, main.binding.mainMenu04};
        String[] types = {"IKEV", "WG", "STEALTH", "SSR"};
        int[] planes = {R.drawable.plane_01_01, R.drawable.plane_02_01, R.drawable.plane_03_01, R.drawable.plane_04_01};
        // Going from the fourth menu down, for i below 3 menus[(i + 1) % 4] is the one tapped just
        // before, so each tap must move the selection; at i = 3 it wraps to the first menu.
        for (int i = 3; i >= 0; i--) {
            tap(menus[i]);
            assertTrue(menus[i].isSelected() && !menus[(i + 1) % 4].isSelected());
            // The plane picture is read by reflection from the map view's field, as the selected
            // protocol's drawable.
            assertEquals(planes[i], (int) ReflectionHelpers.getField(main.binding.testImage, "selectAirLeftPlane"));
            assertEquals(types[i], PrefsharedManager.getString(app, "vpn_server_last_servertype", null, null));
        }
        buyVoucher("test@terra.kr", "test1234", "1");
        tap(main.binding.mainConnecttabBtn);
        waitFor("connecting", () -> "vpn_status_connecting".equals(App.vpnStatus));
        // IKEV is left selected from the loop; while connecting, a switch is refused with a toast,
        // and both the selection and the stored protocol stay.
        tap(main.binding.mainMenu02);
        assertEquals(main.getString(R.string.toast_type_notchange), ShadowToast.getTextOfLatestToast());
        assertTrue(main.binding.mainMenu01.isSelected() && !main.binding.mainMenu02.isSelected());
        assertEquals("IKEV", PrefsharedManager.getString(app, "vpn_server_last_servertype", null, null));
    }

    @Test
    public void connectWithoutASavedListOpensTheServerList() {
        // With no server list saved, a connect tap shows the not-found toast and opens the list
        // for the current type, WG by default.
        pref("api_domain", "http://127.0.0.1:1/"); // nothing answers: no server list gets saved
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        tap(main.binding.mainConnecttabBtn);
        assertEquals(main.getString(R.string.toast_vpnserver_notsearch), ShadowToast.getTextOfLatestToast());
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerListAct.class.getName(), list.getComponent().getClassName());
        assertEquals("WG", list.getStringExtra("type"));
    }

    @Test
    public void serverListsFetchedWhenMissingOrStaleFilteredGroupedKrFirst() throws Exception {
        java.lang.reflect.Type map = new TypeToken<java.util.LinkedHashMap<String, java.util.ArrayList<
                kr.co.lanretra.terravpn.server.data.ServerListData.ServerlistEntity>>>() {}.getType();
        Gson gson = new Gson();
        // STEALTH is stored with HK before KR, SSR with only a US server, and IKEV with a single
        // JP entry.
        PrefsharedManager.setVpnServer(app, "STEALTH", gson.fromJson("{HK:[{serverIdx:'9'}],KR:[{serverIdx:'8'}]}", map));
        PrefsharedManager.setVpnServer(app, "SSR", gson.fromJson("{US:[{serverIdx:'403',serverName:'US East SSR 1',"
                + "countryCode:'US',serverIp:'127.0.1.43',serverPort:'8389'}]}", map));
        PrefsharedManager.setVpnServer(app, "IKEV", gson.fromJson("{JP:[{serverIdx:'7'}]}", map));
        // IKEV's timestamp is old, so its list must be fetched again; WG has none stored and is
        // fetched too.
        pref("vpn_server_local_timeIKEV", "2020-01-01 00:00:00");
        MainAct main = launch();
        waitFor("stale list fetched", () -> ids("IKEV").equals("KR:103,101 JP:102"));
        assertEquals("KR:201 SG:202 JP:204", ids("WG"));
        // STEALTH and SSR are kept as stored (ids 8, 9 and 403), but KR is moved ahead of the
        // other countries.
        assertEquals("KR:8 HK:9", ids("STEALTH"));
        assertEquals("US:403", ids("SSR"));

        tap(main.binding.mainMenu04); // no KR server: any other
        buyVoucher("test@terra.kr", "test1234", "1");
        connect(main);
        // The SSR list has only the US server, so connecting picks it.
        assertEquals("US East SSR 1", main.binding.mainServerlistSelectedCountry.getText().toString());
    }

    /**
     * Renders a stored list as country groups in map order, for example {KR:[103,101], JP:[102]}
     * becomes "KR:103,101 JP:102". The comma is left out after the list's last element, compared
     * by identity.
     */
    private String ids(String type) {
        StringBuilder s = new StringBuilder();
        PrefsharedManager.getVpnServer(app, type).forEach((country, list) -> {
            s.append(s.length() > 0 ? " " : "").append(country).append(':');
            list.forEach(server -> s.append(server.getServerIdx()).append(server == list.get(list.size() - 1) ? "" : ","));
        });
        return s.toString();
    }

    @Test
    public void connectNeedsVoucherThenConnectsAndDisconnects() throws Exception {
        MainAct main = launch();
        tap(main.binding.mainConnecttabBtn);
        // With no voucher the tap opens PaymentAct, possibly after a server round trip, so the
        // test waits for the start.
        waitFor("payment screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PaymentAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("There is no valid voucher.", ShadowToast.getTextOfLatestToast());

        buyVoucher("test@terra.kr", "test1234", "3");
        connect(main);
        // The voucher allows a connection to the first KR WG server, and its connection index is
        // stored.
        assertEquals("Seoul WG 1", main.binding.mainServerlistSelectedCountry.getText().toString());
        assertEquals("1", PrefsharedManager.getString(app, "vpn_server_last_connectidx", null, null));

        tap(main.binding.mainConnecttabBtn);
        waitStatus(main, "vpn_status_disconnect");
        // The second tap disconnects and clears the stored index once the server call is done.
        waitFor("connection ended", () -> PrefsharedManager.getString(app, "vpn_server_last_connectidx", null, null) == null);
        // The app already ended connection 1, so a further de-connect for it gets N.
        assertEquals("N", api("setMobileVPNdeConnect", "token", PrefsharedManager.getString(app, "api_token", null, null), "connect_idx", "1").getString("result"));
    }

    @Test
    public void serverPickedFromListIsConnected() throws Exception {
        MainAct main = launch();
        buyVoucher("test@terra.kr", "test1234", "1");
        tap(main.binding.mainServerlistTab);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("WG", open.getStringExtra("type"));
        ServerListAct list = Robolectric.buildActivity(ServerListAct.class, open).setup().get();
        list.binding.pageList.getChildAt(2).performClick(); // below the page text: KR, SG, JP
        // The list's result is handed back to MainAct by hand, and that result starts the
        // connection.
        shadowOf(main).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitStatus(main, "vpn_status_connected");
        assertEquals("Singapore WG 1", main.binding.mainServerlistSelectedCountry.getText().toString());
        // The WireGuard tunnel's peer endpoint is the picked Singapore server.
        assertEquals("127.0.1.22:51820", App.application.getTunnelManager().getTunnelMap().get("TerraVPN")
                .getConfig().getPeers().get(0).getEndpoint().get().toString());
    }

    @Test
    public void usageReportedAtOneSecondAndEveryFiveMinutesRefusalDisconnects() throws Exception {
        // Usage is read from the device's total byte counters, so this sets the starting totals.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(0);
        buyVoucher("test@terra.kr", "test1234", "3"); // 1 GB
        MainAct main = launch();
        connect(main);
        ShadowTrafficStats.setTotalRxBytes(1000 + 600 * 1048576); // 600 MB used
        // At one second the timer reads 00 : 01, and the report stores the totals: 1000 +
        // 629,145,600 = 629,146,600 bytes. That is under 1 GB, so the connection stays up.
        waitFor("00 : 01 and its report", () -> main.binding.mainConnecttabTime.getText().toString().equals("00 : 01")
                && PrefsharedManager.getLong(app, "member_connectdata", 0L, null) == 1000 + 600 * 1048576);
        assertEquals("vpn_status_connected", App.vpnStatus);

        // The totals now pass 1.2 GB, which is over the voucher's 1 GB.
        ShadowTrafficStats.setTotalTxBytes(600 * 1048576); // 600 MB more: past the limit
        // Moving the connect time back 300,000 ms makes the five-minute report due. The server
        // refuses it, the VPN disconnects with a toast and the timer resets.
        PrefsharedManager.setLong(app, "member_connecttime", System.currentTimeMillis() - 300_000, null); // 5 minutes on
        waitStatus(main, "vpn_status_disconnect");
        assertEquals("The data limit is exceeded.", ShadowToast.getTextOfLatestToast());
        assertEquals("00 : 00", main.binding.mainConnecttabTime.getText().toString());
    }

    @Test
    public void relaunchWhileVpnIsUpRestoresTheConnection() throws Exception {
        buyVoucher("test@terra.kr", "test1234", "1");
        MainAct first = launch();
        // STEALTH is picked, so the restore must bring back a protocol other than the default.
        tap(first.binding.mainMenu03);
        connect(first);
        App.vpnStatus = "vpn_status_disconnect"; // a new process
        // A connected VPN network while the status says disconnected is how a restarted process
        // finds the tunnel still up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_VPN,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // The new screen shows connected, selects the stored protocol and names the stored server
        // without a new connect.
        assertEquals(main.getString(R.string.main_connected_text), main.binding.mainConnecttabStatus.getText().toString());
        assertTrue(main.binding.mainMenu03.isSelected() && !main.binding.mainMenu02.isSelected());
        assertEquals("Seoul Stealth 1", main.binding.mainServerlistSelectedCountry.getText().toString());
        tap(main.binding.mainConnecttabBtn);
        // Tapping ends the restored connection like a fresh one, clearing the stored index.
        waitFor("restored connection ended", () -> PrefsharedManager.getString(app, "vpn_server_last_connectidx", null, null) == null);
        waitStatus(main, "vpn_status_disconnect");
    }
}
