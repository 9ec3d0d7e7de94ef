/*
 * Tests LoginAct against the stub API. It covers the input checks and stored credentials,
 * auto-login from saved credentials, the device-limit path through DeviceListAct, and WireGuard
 * key submission. It also covers the password eye and links, the VPN disconnect button, the phone
 * permission and push broadcast, and the way a token error in MainAct leads back through login.
 * Each test starts the screen from the manifest's launch intent and prepares or checks server
 * state with direct api calls under a token. QueuedKeyPair lets a test decide which keys the next
 * new WireGuard pairs report, including pairs whose halves do not match.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.Harness;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityLoginBinding;
import kr.co.lanretra.terravpn.server.data.ServerListData;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.strongswan.android.ui.VpnProfileControlActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActTest extends Harness {

    /** The random source of new WireGuard pairs, made predictable: the next pairs report the queued keys. */
    @Implements(KeyPair.class)
    public static class QueuedKeyPair {
        /**
         * Static, so it is shared by every shadowed pair; each new pair takes at most one entry,
         * on its first key read.
         */
        static final Queue<Key[]> NEXT = new ConcurrentLinkedQueue<>();
        /**
         * The KeyPair being shadowed, whose own generated keys are the fallback.
         */
        @RealObject KeyPair real;
        /**
         * Fixed on first use, so both getters of one pair always report the same two keys.
         */
        Key[] keys;

        private Key[] keys() {
            // Only the first call polls; a pair made after the queue empties keeps its real
            // private and public keys, read by reflection.
            if (keys == null) keys = NEXT.poll();
            if (keys == null) keys = new Key[]{ReflectionHelpers.getField(real, "privateKey"), ReflectionHelpers.getField(real, "publicKey")};
            return keys;
        }

        @Implementation protected Key getPrivateKey() { return keys()[0]; }

        @Implementation protected Key getPublicKey() { return keys()[1]; }
    }

    /**
     * A null id leaves the stored credentials empty, so no automatic login is attempted.
     */
    private LoginAct launch(String id, String pass) {
        if (id != null) save(id, pass);
        // Started as the launcher the manifest names, in the App the manifest names.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent must name LoginAct, and App.app must be the harness application, so
        // the test runs the same entry point as a real start.
        assertEquals(LoginAct.class.getName(), start.getComponent().getClassName());
        assertSame(app, App.app);
        return Robolectric.buildActivity(LoginAct.class, start).setup().get();
    }

    private void save(String id, String pass) {
        PrefsharedManager.setString(app, "login_id", id, null);
        // The password goes through the secret setter; the first test checks that the stored text
        // does not contain it in plain form.
        PrefsharedManager.setSecretString(app, "login_pw", pass, null);
    }

    private String pref(String key) {
        return PrefsharedManager.getString(app, key, null, null);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Returns {private, public}, the same order QueuedKeyPair's keys use.
     */
    private static Key[] pair() {
        KeyPair k = new KeyPair();
        return new Key[]{k.getPrivateKey(), k.getPublicKey()};
    }

    @Test
    public void loginChecksInputShowsRefusalAndStoresCredentials() throws Exception {
        LoginAct login = launch(null, null);
        ActivityLoginBinding b = login.binding;
        // Blank id is checked before the password, so the id toast comes first.
        tap(b.loginLoginBtn);
        assertEquals(app.getString(R.string.toast_login_id_blank), ShadowToast.getTextOfLatestToast());
        b.loginIdInput.setText("test@terra.kr");
        tap(b.loginLoginBtn);
        assertEquals(app.getString(R.string.toast_login_pw_blank), ShadowToast.getTextOfLatestToast());
        b.loginPwInput.setText("wrong");
        tap(b.loginLoginBtn);
        // The refusal is the server's own message, so the test waits for the asynchronous answer.
        waitFor("the refusal", () -> "The id or password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must store no token.
        assertNull(pref("api_token"));
        b.loginPwInput.setText("test1234");
        tap(b.loginLoginBtn);
        assertOpens(MainAct.class, nextStarted(login));
        assertTrue(login.isFinishing());
        // The raw preference must not contain the password, yet the secret getter must return it.
        assertFalse(pref("login_pw").contains("test1234"));
        assertEquals("test1234", PrefsharedManager.getSecretString(app, "login_pw", null));
        assertEquals("test@terra.kr", pref("login_id"));
        // The successful login registers exactly this device.
        assertEquals(1, api("getMobileDeviceList", "token", pref("api_token")).getJSONArray("data").length());
        assertFalse(pref("member_pubkey").isEmpty());
    }

    @Test
    public void autoLoginOnLaunchTakesTheMembersKeys() throws Exception {
        // The member logs in first from another device id, registers it and submits a key pair, so
        // the server already holds their keys.
        String token = api("setMobileLogin", "id", "test@terra.kr", "pass", "test1234", "uniq", "device-under-test").getString("tokenid");
        api("setMobileDeviceRegi", "token", token);
        KeyPair keys = new KeyPair();
        api("setMobileWG", "token", token, "publickey", keys.getPublicKey().toBase64(), "privatekey", keys.getPrivateKey().toBase64());
        LoginAct login = launch("test@terra.kr", "test1234");
        assertOpens(MainAct.class, nextStarted(login));
        // Auto-login must take the member's public key from the server instead of making a new
        // pair, and must get a fresh token.
        assertEquals(keys.getPublicKey().toBase64(), pref("member_pubkey"));
        assertNotEquals(token, pref("api_token"));
    }

    @Test
    public void atTheDeviceLimitARemovedDeviceLetsTheLoginRunAgain() throws Exception {
        // The solo account's only device slot is taken by another phone before LoginAct runs.
        String other = api("setMobileLogin", "id", "solo@terra.kr", "pass", "solo1234", "uniq", "other-phone").getString("tokenid");
        api("setMobileDeviceRegi", "token", other);
        LoginAct login = launch("solo@terra.kr", "solo1234");
        Intent list = nextStarted(login);
        assertOpens(DeviceListAct.class, list);
        assertEquals("1", list.getStringExtra("totalCount"));
        assertEquals("login", list.getStringExtra("type"));
        DeviceListAct devices = Robolectric.buildActivity(DeviceListAct.class, list).setup().get();
        // Child 0 is the page text and child 1 the other phone; tapping it removes that device and
        // finishes the list with RESULT_OK.
        waitFor("the device list", () -> devices.binding.pageList.getChildCount() == 2);
        tap(devices.binding.pageList.getChildAt(1));
        waitFor("the removal", devices::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        // Handing that result to LoginAct makes the login run again, which now succeeds.
        shadowOf(login).receiveResult(list, Activity.RESULT_OK, null);
        assertOpens(MainAct.class, nextStarted(login));
        JSONArray left = api("getMobileDeviceList", "token", pref("api_token")).getJSONArray("data");
        assertEquals(1, left.length());
        // Only this device is left, registered under the build's model.
        assertEquals(Build.MODEL, left.getJSONObject(0).getString("agent"));
    }

    @Test
    @Config(instrumentedPackages = "com.wireguard.crypto", shadows = QueuedKeyPair.class)
    public void keySubmitRetriesOnServer19AndGivesUpOnOtherRefusals() throws Exception {
        // Both pairs are made before anything is queued, so each keeps its own real keys.
        Key[] p = pair(), q = pair();
        // The private key of p with the public key of q: the server refuses the mismatch, login
        // still opens MainAct, the WireGuard flag is off and no key is stored.
        QueuedKeyPair.NEXT.add(new Key[]{p[0], q[1]});
        assertOpens(MainAct.class, nextStarted(launch("test@terra.kr", "test1234")));
        assertFalse(PrefsharedManager.getBoolean(app, "wireguard_status_check", true, null));
        assertNull(pref("member_pubkey"));

        // p is stored on the server under the first member's token, so submitting it again for the
        // solo member is refused.
        api("setMobileWG", "token", pref("api_token"), "publickey", p[1].toBase64(), "privatekey", p[0].toBase64());
        QueuedKeyPair.NEXT.add(p);
        assertOpens(MainAct.class, nextStarted(launch("solo@terra.kr", "solo1234")));
        // The queued pair was used once, and the retry made a new pair with its own keys, so the
        // stored key differs from p's.
        assertTrue(QueuedKeyPair.NEXT.isEmpty());
        assertNotNull(pref("member_pubkey"));
        assertNotEquals(p[1].toBase64(), pref("member_pubkey"));
    }

    @Test
    public void eyeTogglesThePasswordAndLinksOpenTheirScreens() {
        LoginAct login = launch(null, null);
        ActivityLoginBinding b = login.binding;
        // The first tap shows the password and the second masks it again.
        b.loginPwInputEye.performClick();
        assertTrue(b.loginPwInput.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        b.loginPwInputEye.performClick();
        assertTrue(b.loginPwInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        b.loginFindpwBtn.performClick();
        assertOpens(FindPwAct.class, nextStarted(login));
        b.loginJoinBtn.performClick();
        assertOpens(AgreeAct.class, nextStarted(login));
    }

    @Test
    public void disconnectTearsDownTheLastProtocolOnlyWhileAVpnIsUp() {
        PrefsharedManager.setString(app, "vpn_server_last_servertype", "IKEV", null);
        PrefsharedManager.setVpnServerInfo(app, "vpn_server_last_connect", new ServerListData.ServerlistEntity());
        // Only the last protocol and server are stored, and no VPN network exists yet.
        LoginAct login = launch(null, null);
        login.binding.loginVpnDisconnect.performClick();
        // While no VPN is up, the button starts nothing and the last server stays stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(PrefsharedManager.getVpnServerInfo(app, "vpn_server_last_connect"));

        // A connected VPN network plus the connected status is what the button checks before
        // tearing down.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_VPN,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, true));
        App.vpnStatus = "vpn_status_connected";
        login.binding.loginVpnDisconnect.performClick();
        Intent stop = shadowOf(login).getNextStartedActivity();
        // With IKEV as the last protocol, teardown goes through the strongSwan control activity's
        // DISCONNECT action. The status is reset and the last server cleared.
        assertOpens(VpnProfileControlActivity.class, stop);
        assertEquals(VpnProfileControlActivity.DISCONNECT, stop.getAction());
        assertEquals("vpn_status_disconnect", App.vpnStatus);
        assertNull(PrefsharedManager.getVpnServerInfo(app, "vpn_server_last_connect"));
    }

    @Test
    public void phonePermissionIsNeededAndAPushIsParkedWithANotificationForMainAct() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginAct login = launch(null, null);
        // Without READ_PHONE_STATE, login shows the permission toast and finishes at once.
        assertEquals(app.getString(R.string.toast_login_permission_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());

        app.sendBroadcast(new Intent("pushy.me").putExtra("title", "Maintenance").putExtra("message", "Tonight 2-4"));
        // Idling the main looper runs the receivers for the "pushy.me" broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maintenance", pref("push_title"));
        assertEquals("Tonight 2-4", pref("push_content"));
        // The push is stored for MainAct to show, and a notification is posted whose tap opens
        // MainAct.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertOpens(MainAct.class, shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void aTokenErrorLeadsBackThroughLoginOnceWithTheSavedCredentials() throws Exception {
        // A stored token the server does not know makes MainAct's first call fail with a token
        // error.
        PrefsharedManager.setString(app, "api_token", "forgotten", null);
        save("test@terra.kr", "test1234");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        Intent back = nextStarted(main);
        assertOpens(LoginAct.class, back);
        assertEquals(app.getString(R.string.toast_token_error), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // Both of MainAct's calls fail, yet only the first sends the user back to login; the
        // second start must not happen.
        waitFor("my info and chat info answered", () -> ShadowToast.shownToastCount() >= 2); // both "Z"
        assertNull(shadowOf(main).getNextStartedActivity());
        // The LoginAct built from that intent logs in again with the saved credentials and reaches
        // MainAct, and the new token is accepted.
        assertOpens(MainAct.class, nextStarted(Robolectric.buildActivity(LoginAct.class, back).setup().get()));
        assertEquals("Y", api("getMobileDeviceList", "token", pref("api_token")).getString("result"));
    }
}
