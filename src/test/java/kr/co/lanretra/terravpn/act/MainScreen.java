package kr.co.lanretra.terravpn.act;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;


import java.time.Duration;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.Harness;
import kr.co.lanretra.terravpn.shadowsocksr.ShadowsocksVpnService;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

/** MainAct's host: a logged-in member (as LoginAct leaves one), no battery prompt or guide, the SSR service bindable. */
public abstract class MainScreen extends Harness {

    protected IBinder ssrBinder;

    @Before
    public void logIn() throws Exception {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        pref("first_guide", "true");
        ShadowVpnService.setPrepareResult(null); // the user has consented to the VPN before
        ssrBinder = Robolectric.setupService(ShadowsocksVpnService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShadowsocksVpnService.class), ssrBinder);
        logInWithKeys("test@terra.kr", "test1234");
    }

    @After
    public void stopTicker() {
        if (MainAct.timer != null) MainAct.timer.cancel();
    }

    protected void pref(String key, String value) {
        PrefsharedManager.setString(app, key, value, null);
    }

    /** MainAct launched, with the four server lists saved. */
    protected MainAct launch() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        waitFor("server lists", () -> PrefsharedManager.getVpnServer(app, "IKEV") != null && PrefsharedManager.getVpnServer(app, "WG") != null
                && PrefsharedManager.getVpnServer(app, "STEALTH") != null && PrefsharedManager.getVpnServer(app, "SSR") != null);
        Canvas screen = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        waitFor("map", () -> { // the system draws the screen, and so loads the map's tiles
            main.binding.testImage.draw(screen);
            return main.binding.testImage.getCenter() != null;
        });
        return main;
    }

    /** A user's tap, a second after the last one (MainAct ignores taps within a second). */
    protected static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    protected static void connect(MainAct main) {
        tap(main.binding.mainConnecttabBtn);
        waitStatus(main, "vpn_status_connected");
    }

    protected static void waitStatus(MainAct main, String status) {
        waitFor(status, () -> status.equals(App.vpnStatus)
                && main.binding.mainConnecttabStatus.getText().toString().equals(main.getString(
                status.endsWith("connected") ? kr.co.lanretra.terravpn.R.string.main_connected_text
                        : kr.co.lanretra.terravpn.R.string.main_disconnect_text)));
    }
}
