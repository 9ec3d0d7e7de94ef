package kr.co.lanretra.terravpn.act;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.model.ObservableTunnel;

import java.time.Duration;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.Harness;
import kr.co.lanretra.terravpn.util.ParameterManager;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

/** The map screen with a logged-in member (token, credentials and WireGuard keys, as LoginAct leaves them). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class MainHost extends Harness {
    static final String ID = "test@terra.kr", PW = "test1234";
    ActivityController<MainAct> ctl;
    MainAct main;

    @Before
    public void resetMain() {
        ParameterManager.getInstance().erase("app_package_list");
        ShadowVpnService.setPrepareResult(null); // the user has agreed to the VPN
    }

    void logIn(boolean voucher) throws Exception {
        logInWithKeys(ID, PW);
        if (voucher) buyVoucher(ID, PW, "1");
    }

    MainAct launch() {
        ctl = Robolectric.buildActivity(MainAct.class).setup();
        return main = ctl.get();
    }

    /** Taps the connect button (a second after any earlier tap) and waits until the WireGuard tunnel is up. */
    ObservableTunnel connect() {
        frames();
        waitFor("WG servers", () -> PrefsharedManager.getVpnServer(app, "WG") != null);
        tap();
        waitFor("tunnel up", () -> tunnel() != null && tunnel().getState() == Tunnel.State.UP);
        return tunnel();
    }

    void tap() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        main.binding.mainConnecttabBtn.performClick();
    }

    /** Draws the screen 100 ms apart, as a display would (Robolectric draws nothing itself), until the map is ready. */
    void frames() {
        View root = main.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        int[] n = {0};
        waitFor("map drawn", () -> {
            root.draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ++n[0] > 10 && main.binding.testImage.isReady();
        });
    }

    static ObservableTunnel tunnel() {
        return App.application.getTunnelManager().getTunnelMap().get("TerraVPN");
    }
}
