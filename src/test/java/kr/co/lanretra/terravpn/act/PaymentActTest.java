/*
 * Walks the purchase flow from PaymentAct's item list to PaymentDetailAct, and on to a payment
 * method screen, the completion screen or the history. Each test first logs the member in through
 * the API and stores the token where the screens read it. payments() asks the server what was
 * recorded, so a payment counts only if it reached the server. PayPalButton.approveNextOrder and
 * BillingClient.approveNextPurchase make the next order or purchase an approved one; without them
 * the attempt starts nothing or is cancelled.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.paypal.checkout.paymentbutton.PayPalButton;

import java.util.Locale;

import kr.co.lanretra.terravpn.Harness;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActTest extends Harness {

    private String token;
    private PaymentAct list;

    /**
     * The token from setMobileLogin is saved under api_token before any activity is built, so
     * screens built later find it.
     */
    @Before
    public void logIn() throws Exception {
        token = api("setMobileLogin", "id", "test@terra.kr", "pass", "test1234", "uniq", "device-under-test").getString("tokenid");
        PrefsharedManager.setString(app, "api_token", token, null);
    }

    /** Opens the item list and taps item i (0 = first), which opens its detail screen. */
    private PaymentDetailAct detail(int i) {
        list = Robolectric.buildActivity(PaymentAct.class).setup().get();
        waitFor("the items", () -> list.binding.pageList.getChildCount() == 4);
        tap(list.binding.pageList.getChildAt(i + 1));
        return Robolectric.buildActivity(PaymentDetailAct.class, nextStarted(list)).setup().get();
    }

    /** Picks the method, gives consent and pays. */
    private static void pay(PaymentDetailAct d, View method) {
        // Consent is cleared before the click so that the click leaves it given, even when an
        // earlier call already selected it.
        method.performClick();
        d.binding.paymentDetailAgreeTab.setSelected(false);
        d.binding.paymentDetailAgreeTab.performClick();
        tap(d.binding.paymentDetailPaymentBtn);
    }

    private JSONArray payments() throws Exception {
        // Asks the server for the payments recorded for this member.
        return api("getMyPaymentlist", "token", token, "LANG", "US").getJSONArray("data");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Checks that the intent names the expected screen, then builds that screen from it and
     * expects its content to open with the first item's name and price.
     */
    private static void assertShowsItem(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        PaymentMethodAct shown = (PaymentMethodAct) Robolectric.buildActivity(screen.asSubclass(PaymentMethodAct.class), intent).setup().get();
        assertTrue(text(shown.binding.pageContent).startsWith("30 days pass\n$6.99\n"));
    }

    @Test
    public void anItemOpensItsDetailWhereConsentComesBeforeCardOrAccount() {
        PaymentDetailAct d = detail(0);
        assertEquals("30 days pass\n$6.99", text(list.binding.pageList.getChildAt(1)));
        assertEquals("30 days pass", text(d.binding.paymentDetailItemName));
        assertEquals("$6.99", text(d.binding.paymentDetailItemPrice));
        d.binding.paymentDetailPaymentType01.performClick();
        // Paying before consent must only toast the consent message and start nothing.
        tap(d.binding.paymentDetailPaymentBtn);
        assertEquals(app.getString(R.string.toast_payment_agree), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
        // With consent given, method 01 opens PaymentTossAct and method 02 opens
        // PaymentAccountAct, each showing the chosen item.
        pay(d, d.binding.paymentDetailPaymentType01);
        assertShowsItem(PaymentTossAct.class, nextStarted(d));
        pay(d, d.binding.paymentDetailPaymentType02);
        assertShowsItem(PaymentAccountAct.class, nextStarted(d));
    }

    @Test
    public void priceAndNameFollowTheAppsCountry() {
        String[][] cases = {{"ko", "KR", "90일 이용권", "26,900원"}, {"ja", "JP", "90日プラン", "\uffe52,900"}, {"zh", "CN", "90天套餐", "135元"}};
        try {
            for (String[] c : cases) {
                // The default locale decides both the item's name and its price format; the second
                // item is checked in the list and on its detail screen.
                Locale.setDefault(new Locale(c[0], c[1]));
                PaymentDetailAct d = detail(1);
                assertEquals(c[2] + "\n" + c[3], text(list.binding.pageList.getChildAt(2)));
                assertEquals(c[2], text(d.binding.paymentDetailItemName));
                assertEquals(c[3], text(d.binding.paymentDetailItemPrice));
            }
        } finally {
            // The locale is global to the process, so US is restored even after a failure.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void payPalRegistersAVoucherOnlyWhenTheBuyerApproves() throws Exception {
        PaymentDetailAct d = detail(0);
        pay(d, d.binding.paymentDetailPaymentType04);
        // Any callback that the refused order posts runs here, so the checks below see its full
        // effect: no screen and no recorded payment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals(0, payments().length());

        // The approved order opens the completion screen, finishes both the list and the detail
        // screen, and leaves a PAYPAL payment on the server.
        PayPalButton.approveNextOrder();
        pay(d, d.binding.paymentDetailPaymentType04);
        assertEquals(PaymentCompleteAct.class.getName(), nextStarted(d).getComponent().getClassName());
        assertTrue(list.isFinishing());
        assertTrue(d.isFinishing());
        assertEquals("PAYPAL", payments().getJSONObject(0).getString("payType"));
    }

    @Test
    public void googlePlayRegistersAVoucherOnlyForAnApprovedPurchase() throws Exception {
        PaymentDetailAct d = detail(0);
        pay(d, d.binding.paymentDetailPaymentType05);
        // An unapproved purchase ends as a user cancel and records nothing.
        waitFor("the cancel", () -> "User Cancel".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, payments().length());

        // Approving the next purchase of terra_30days lets the second attempt through, and exactly
        // one PLAYSTORE payment for the 30 days pass is recorded.
        BillingClient.approveNextPurchase("terra_30days");
        pay(d, d.binding.paymentDetailPaymentType05);
        waitFor("the payment", () -> app.getString(R.string.notification_payment_contents).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray paid = payments();
        assertEquals(1, paid.length());
        assertEquals("PLAYSTORE", paid.getJSONObject(0).getString("payType"));
        assertEquals("30 days pass", paid.getJSONObject(0).getString("itemName"));
    }

    @Test
    public void historyListsTheMembersPaymentsAndBackClosesIt() throws Exception {
        // The voucher is bought through the API before the list opens; tapping the list's content
        // opens the history, which is built from that intent.
        buyVoucher("test@terra.kr", "test1234", "2");
        list = Robolectric.buildActivity(PaymentAct.class).setup().get();
        list.binding.pageContent.performClick();
        PaymentHistoryAct history = Robolectric.buildActivity(PaymentHistoryAct.class, nextStarted(list)).setup().get();
        RecyclerView rows = history.binding.paymentHistoryDetailList;
        waitFor("the payments", () -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("90 days pass", text(row.findViewById(R.id.item_payment_history_name)));
        assertEquals("$18.99", text(row.findViewById(R.id.item_payment_history_price)));
        assertEquals("PAYPAL", text(row.findViewById(R.id.item_payment_history_pay_type)));
        // The back button finishes the history screen.
        history.binding.paymentHistoryDetailBackBtn.performClick();
        assertTrue(history.isFinishing());
    }
}
