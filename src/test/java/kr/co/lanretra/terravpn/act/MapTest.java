/*
 * Checks PinView as MainAct drives it. The map holds MainAct's own pin list, and the protocol
 * menus pick the plane images. A server choice moves the plane from the last pin to the chosen
 * server's pin frame by frame. PinView's private state is read by name through the field helper.
 * Two more tests check that PinView's bitmaps keep their size in dp on a dense screen and that
 * MainAct scales two labels by language.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.util.PinView;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 22: the map's pins, the plane of the protocol and its flights; text sizes by language. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends MainHost {

    @Test
    public void planeFliesFromTheLastPinToTheNewServer() throws Exception {
        logIn(true);
        PinView map = launch().binding.testImage;
        frames();
        // assertSame proves the map holds MainAct's list object itself, not an equal one.
        assertSame(main.pinList, field(map, "sPin"));
        assertEquals(new PointF(5600, 2058), main.pinList.get(0)); // KR in the table for densities below 3
        main.binding.mainMenu01.performClick();
        // Each protocol menu sets one of the plane's images; menus 01 and 02 are checked here.
        assertEquals(R.drawable.plane_01_01, field(map, "selectAirLeftPlane"));
        main.binding.mainMenu02.performClick();
        assertEquals(R.drawable.plane_02_02, field(map, "selectAirRightPlane"));

        PointF kr = main.pinList.get(0), jp = main.pinList.get(2);
        // lastAirplanePosition is an index into pinList: 12 before any connection, 0 for Seoul and
        // 2 for Tokyo.
        assertEquals(12, main.lastAirplanePosition); // AU, where the plane starts
        connect(); // the Seoul server
        assertSame(kr, field(map, "targetPin"));
        // The first connection puts the plane on Seoul at once: its x already equals the pin's x
        // right after connect.
        assertEquals(kr.x, (float) field(map, "resultX"), 0);
        assertEquals(0, main.lastAirplanePosition);

        tap(); // disconnect, then choose Tokyo in the server list
        main.binding.mainServerlistTab.performClick();
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowChoreographer.setPaused(true); // frames only as the test moves the clock, so the flight's start can be seen
        // Answering the server list's request with the first Tokyo WireGuard server is what sets
        // the new target.
        shadowOf(main).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra("select_server", PrefsharedManager.getVpnServer(app, "WG").get("JP").get(0)));
        // Each pass moves the clock 16 ms, about one frame, until the target changes. At that
        // frame the plane is still at Seoul's x, so the flight starts from the last pin, while the
        // position index has already moved to 2.
        waitFor("flight to Tokyo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return field(map, "targetPin") == jp;
        });
        assertEquals(kr.x, (float) field(map, "resultX"), 0);
        assertEquals(2, main.lastAirplanePosition);
        // Stepping goes on until both coordinates equal Tokyo's pin exactly.
        waitFor("landing in Tokyo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return jp.x == (float) field(map, "resultX") && jp.y == (float) field(map, "resultY");
        });
        ShadowChoreographer.setPaused(false);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void pinsAndPlaneKeepTheirSizeInDpOnADenseScreen() {
        // Built straight from the application context, with no MainAct, at xxhdpi where the
        // density is 3.
        PinView map = new PinView(app);
        BitmapFactory.Options asStored = new BitmapFactory.Options();
        // Without scaling, the decoded width is the image's stored pixel count.
        asStored.inScaled = false;
        float dp = app.getResources().getDisplayMetrics().density;
        String[] fields = {"pin", "airplane"};
        int[] images = {R.drawable.ico_pin, R.drawable.plane_02_01};
        for (int i = 0; i < fields.length; i++) {
            Bitmap stored = BitmapFactory.decodeResource(app.getResources(), images[i], asStored);
            // The expected dp width is the stored width times 160/420. A 420 px image should come
            // out as 160 dp, which is 480 px at density 3; the tolerance of 1 dp allows for
            // rounding.
            assertEquals(stored.getWidth() * 160 / 420f, ((Bitmap) field(map, fields[i])).getWidth() / dp, 1); // as at 160 dpi
        }
    }

    /**
     * Reads a private PinView field by name; a renamed or missing field fails the test with an
     * AssertionError.
     */
    static Object field(PinView map, String name) {
        try {
            Field f = PinView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void textSizeByLanguage() throws Exception {
        logIn(false);
        // The layout inflated outside MainAct gives the unscaled sizes that each factor
        // multiplies.
        View plain = LayoutInflater.from(app).inflate(R.layout.activity_main, null);
        float menu = ((TextView) plain.findViewById(R.id.main_menu_01_text)).getTextSize();
        float kakao = ((TextView) plain.findViewById(R.id.main_drawer_kakao_text)).getTextSize();
        String[] languages = {"en", "zh", "ja", "ko"};
        float[][] factors = {{0.9f, 0.7f}, {0.6f, 0.8f}, {0.7f, 1}, {1, 1}}; // a factor of 0 (kakao in JP) and Korean keep the size
        try {
            for (int i = 0; i < 4; i++) {
                Locale.setDefault(new Locale(languages[i]));
                // A fresh MainAct for each language applies that language's factors to the base
                // size.
                launch();
                assertEquals(menu * factors[i][0], main.binding.mainMenu01Text.getTextSize(), 0.01);
                assertEquals(kakao * factors[i][1], main.binding.mainDrawerKakaoText.getTextSize(), 0.01);
            }
        } finally {
            // The default locale is process-wide, so it is put back even when an assertion fails.
            Locale.setDefault(Locale.US);
        }
    }
}
