/*
 * Checks the screens MainAct lays over its map. A four-page guide is clicked away page by page and
 * leaves first_guide set to "true". A battery-optimisation dialog's positive button asks the
 * system to exempt this package. A push whose title and content are parked in preferences is shown
 * as a dialog on launch or on a new intent. Back presses close the drawer, then warn, then finish.
 * MainHost supplies logIn, launch, main, ctl and frames, and each test logs in before it launches.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: the first-run guide, the battery-optimisation prompt, back presses and a parked push. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenOverlaysTest extends MainHost {

    @Test
    public void guideOnFirstLaunchAndBatteryPrompt() throws Exception {
        logIn(false);
        FrameLayout guide = launch().binding.mainGuideLayout;
        // Each click should remove the front page so that the next page becomes child 0; after the
        // four texts the layout must be empty.
        for (int text : new int[]{R.string.guide_01_text, R.string.guide_02_text01, R.string.guide_03_text, R.string.guide_04_text}) {
            View page = guide.getChildAt(0);
            assertEquals(app.getString(text), ((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString());
            page.performClick();
        }
        assertEquals(0, guide.getChildCount());
        assertEquals("true", PrefsharedManager.getString(app, "first_guide", null, null));

        // No battery exemption has been set in this test, and the prompt is expected as the latest
        // dialog once the guide is gone.
        AlertDialog battery = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.main_whitelist_title), shadowOf(battery).getTitle().toString());
        battery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work may be posted to the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        // Next launch: exempt from battery optimisation, guide already seen.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Clearing the recorded dialogs lets the null check below show that the second launch
        // opened none.
        ShadowAlertDialog.reset();
        assertEquals(0, launch().binding.mainGuideLayout.getChildCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void parkedPushAndBackPresses() throws Exception {
        logIn(false);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        park("Hello", "World");
        launch();
        AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("World", shadowOf(push).getMessage().toString());
        // With no push parked, a new intent must leave the same dialog as the latest one.
        ctl.newIntent(new Intent()); // nothing parked: shown once only
        assertSame(push, ShadowAlertDialog.getLatestAlertDialog());
        park("Again", "Second");
        ctl.newIntent(new Intent());
        assertEquals("Again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Once a push is shown both parked keys are gone, so the same push cannot appear twice.
        assertNull(PrefsharedManager.getString(app, "push_title", null, null));
        assertNull(PrefsharedManager.getString(app, "push_content", null, null));

        main.binding.mainDrawerBtn.performClick();
        frames();
        // With the drawer open, the first back press only closes it.
        main.onBackPressed();
        frames();
        assertFalse(main.binding.mainDrawerLayout.isDrawerOpen(Gravity.END));
        ShadowToast.reset();
        // With the drawer closed, a back press only warns with a toast and does not finish.
        main.onBackPressed();
        assertEquals(app.getString(R.string.toast_app_close), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100); // too late for a second press
        // After the pause this press counts as a first one again, so only the press right after it
        // finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Stores a push under the keys MainAct looks for on launch and on a new intent.
     */
    void park(String title, String content) {
        PrefsharedManager.setString(app, "push_title", title, null);
        PrefsharedManager.setString(app, "push_content", content, null);
    }
}
