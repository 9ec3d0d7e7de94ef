/*
 * Checks two rules behind the drawer: the whole-day count App.getBetweenDate gives between two
 * timestamps, and how many notices the badge counts against the stored last-look time. The badge
 * test launches MainAct once, then pauses and resumes it after each change to the stored time, and
 * expects the badge to follow.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the drawer: the voucher's day count and the notices counted by the badge. */
@RunWith(RobolectricTestRunner.class)
public class DayAndNoticeRulesTest extends MainHost {

    @Test
    public void dayCountIsWholeDaysAndNegativeAfterExpiry() {
        String now = "2024-05-01 10:00:00";
        assertEquals("30", App.getBetweenDate(now, "2024-05-31 10:00:00"));
        // The count is floored to whole days: a second short of 30 days gives 29, later the same
        // day gives 0, and a second earlier gives -1 rather than 0.
        assertEquals("29", App.getBetweenDate(now, "2024-05-31 09:59:59"));
        assertEquals("0", App.getBetweenDate(now, "2024-05-01 23:59:59"));
        assertEquals("-1", App.getBetweenDate(now, "2024-05-01 09:59:59"));
        assertEquals("-3", App.getBetweenDate(now, "2024-04-28 10:00:00"));
    }

    @Test
    public void badgeCountsNoticesNewerThanTheLastLook() throws Exception {
        logIn(false); // notices of 2024-05-02 11:30, 2024-04-18 15:00 and 2024-03-01 09:00
        // Paired by index: after the 04-18 15:00 look only the 05-02 notice is newer (1), just
        // before the oldest all three are (3), and at the newest none are, so the badge hides. A
        // notice at exactly the look time is not counted.
        String[] looks = {"2024-04-18 15:00:00", "2024-03-01 08:59:59", "2024-05-02 11:30:00"};
        String[] counts = {"1", "3", null};
        for (int i = 0; i < 3; i++) {
            PrefsharedManager.setString(app, "alarm_check_time", looks[i], null);
            if (i == 0) launch(); else ctl.pause().resume();
            TextView badge = main.binding.mainAlarmCount;
            String count = counts[i];
            waitFor("badge " + count, () -> count == null ? badge.getVisibility() == View.GONE
                    : badge.getVisibility() == View.VISIBLE && count.contentEquals(badge.getText()));
        }
    }
}
