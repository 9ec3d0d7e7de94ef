/*
 * Drives MainAct's drawer: the member's email, voucher text and notice badge, the consulting links
 * and the screen each tab starts, and log-out through MyinfoAct's result. Robolectric records
 * started activities without running them, so each intent is read from MainAct's shadow. Where the
 * other screen's effect matters, that screen is built by hand from the intent, and its result is
 * fed back.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityMainBinding;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the drawer's member, voucher and notice badge, its links and screens, and log-out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends MainHost {

    @Test
    public void memberVoucherAndNoticeBadge() throws Exception {
        // No voucher is bought, so the drawer must show the no-voucher text.
        logIn(false);
        ActivityMainBinding b = launch().binding;
        b.mainDrawerBtn.performClick();
        // frames() idles the main looper in 100 ms steps, which lets the drawer finish opening
        // before isDrawerOpen is read.
        frames();
        assertTrue(b.mainDrawerLayout.isDrawerOpen(Gravity.END));
        waitFor("member", () -> ID.contentEquals(b.drawerMyinfoEmail.getText()));
        assertEquals(app.getString(R.string.drawer_novoucher_text), b.drawerMyinfoBoucher.getText().toString());
        waitFor("badge", () -> b.mainAlarmCount.getVisibility() == View.VISIBLE);
        // No last-look time is stored yet, so every stub notice counts.
        assertEquals("3", b.mainAlarmCount.getText().toString());

        buyVoucher(ID, PW, "1"); // 30 days
        b.drawerNoticeTab.performClick();
        // NoticeAct is built while MainAct is paused, as a screen on top would be, and the badge
        // must be gone once MainAct resumes.
        ctl.pause();
        Robolectric.buildActivity(NoticeAct.class, shadowOf(main).getNextStartedActivity()).setup();
        ctl.resume();
        waitFor("badge cleared", () -> b.mainAlarmCount.getVisibility() == View.GONE);
        // A 30-day voucher read a moment after purchase floors to 29 by the day-count rule; 30 is
        // accepted in case no time has passed.
        waitFor("voucher", () -> b.drawerMyinfoBoucher.getText().toString().matches("D - (29|30)"));
    }

    @Test
    public void beforeTheServerAnswersTheLinksWaitAndTheDeviceLimitIsOne() throws Exception {
        logIn(true);
        PrefsharedManager.setString(app, "api_domain", "http://127.0.0.1:1/", null); // no answer comes
        ActivityMainBinding b = launch().binding;
        // Until the chat info arrives, none of the three links may start anything.
        for (View link : new View[]{b.drawerConsultingKakao, b.drawerConsultingWechat, b.drawerConsultingChat}) link.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        b.drawerDeviceTab.performClick();
        // Without the voucher's answer, the device list is opened with a limit of one.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("totalCount"));
    }

    @Test
    public void linksScreensAndLogOut() throws Exception {
        logIn(true);
        ActivityMainBinding b = launch().binding;
        // Both the links and the device count read these fields, so nothing is tapped until both
        // have arrived.
        waitFor("chat info and member", () -> main.paymentMethodData != null && main.memberData != null);
        View[] links = {b.drawerConsultingKakao, b.drawerConsultingChat};
        // The stub server's chat URLs, in the same order as links; each must open as an
        // ACTION_VIEW intent.
        String[] urls = {"https://open.kakao.test/terra", "https://chat.terra.test"};
        for (int i = 0; i < 2; i++) {
            links[i].performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        b.drawerConsultingWechat.performClick();
        Intent wechat = shadowOf(main).getNextStartedActivity();
        // WeChat opens an in-app screen instead of a URL, passing an image path under the API
        // domain.
        assertEquals(App.getApiDomain() + "image/wechat.png", wechat.getStringExtra("image"));
        WechatConsultingAct w = Robolectric.buildActivity(WechatConsultingAct.class, wechat).setup().get();
        waitFor("wechat image", () -> w.imageView.getDrawable() != null);

        b.drawerDeviceTab.performClick();
        Intent device = shadowOf(main).getNextStartedActivity();
        assertEquals("2", device.getStringExtra("totalCount")); // the voucher's device count
        assertEquals("main", device.getStringExtra("type"));
        // Tabs and screens are matched by index.
        View[] tabs = {b.drawerDeviceTab, b.drawerChinapassTab, b.drawerNoticeTab, b.drawerFaqTab, b.drawerContactTab, b.drawerSettingTab};
        Class<?>[] screens = {DeviceListAct.class, ChinapassAct.class, NoticeAct.class, FaqListAct.class, ContactAct.class, SettingAct.class};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        b.drawerMyinfoTab.performClick();
        // My info is started for a result, so log-out only reaches MainAct when receiveResult
        // hands it MyinfoAct's result code.
        Intent my = shadowOf(main).getNextStartedActivityForResult().intent;
        MyinfoAct info = Robolectric.buildActivity(MyinfoAct.class, my).setup().get();
        info.findViewById(R.id.myinfo_logout_btn).performClick();
        shadowOf(main).receiveResult(my, shadowOf(info).getResultCode(), null);
        // After that result, the token and both credentials are cleared, LoginAct is started and
        // MainAct finishes.
        for (String key : new String[]{"api_token", "login_id", "login_pw"}) assertNull(PrefsharedManager.getString(app, key, null, null));
        assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
