/*
 * Binds the payment detail layout: item name and price, the payment-type choices, a PayPal
 * checkout button, an agree tab, and the pay button with its label. The fields are looked up once
 * in the constructor under the root. The ViewDataBinding callbacks are empty, so nothing else is
 * bound.
 */
package kr.co.lanretra.terravpn.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.paypal.checkout.paymentbutton.PayPalButton;
import kr.co.lanretra.terravpn.R;

/** Hand-written binding for layout/activity_payment_detail.xml (no data binding compiler here): public final fields found by id. */
public final class ActivityPaymentDetailBinding extends ViewDataBinding {
    public final TextView paymentDetailBackBtn;
    public final TextView paymentDetailItemName;
    public final TextView paymentDetailItemPrice;
    public final TextView paymentDetailPaymentType01;
    public final TextView paymentDetailPaymentType02;
    /**
     * The type fields go 01, 02, 04 and 05, with no 03 field, so field names and layout ids have
     * to be kept matched by hand.
     */
    public final TextView paymentDetailPaymentType04;
    /**
     * Type 05 has both a LinearLayout tab and its own TextView.
     */
    public final LinearLayout paymentDetailPaymentType05Tab;
    public final TextView paymentDetailPaymentType05;
    /**
     * PayPalButton comes from the PayPal checkout SDK, so this class needs that library on the
     * classpath to compile.
     */
    public final PayPalButton payPalButton;
    public final TextView paymentDetailAgreeTab;
    public final LinearLayout paymentDetailPaymentBtn;
    public final TextView paymentDetailPaymentBtnText;

    public ActivityPaymentDetailBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        paymentDetailBackBtn = root.findViewById(R.id.payment_detail_back_btn);
        paymentDetailItemName = root.findViewById(R.id.payment_detail_item_name);
        paymentDetailItemPrice = root.findViewById(R.id.payment_detail_item_price);
        paymentDetailPaymentType01 = root.findViewById(R.id.payment_detail_payment_type01);
        paymentDetailPaymentType02 = root.findViewById(R.id.payment_detail_payment_type02);
        paymentDetailPaymentType04 = root.findViewById(R.id.payment_detail_payment_type04);
        paymentDetailPaymentType05Tab = root.findViewById(R.id.payment_detail_payment_type05_tab);
        paymentDetailPaymentType05 = root.findViewById(R.id.payment_detail_payment_type05);
        // If the layout lacks pay_pal_button, findViewById returns null and the field stays null.
        payPalButton = root.findViewById(R.id.pay_pal_button);
        paymentDetailAgreeTab = root.findViewById(R.id.payment_detail_agree_tab);
        paymentDetailPaymentBtn = root.findViewById(R.id.payment_detail_payment_btn);
        paymentDetailPaymentBtnText = root.findViewById(R.id.payment_detail_payment_btn_text);
        setRootTag(root);
    }

    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
