/*
 * Shows a fixed payment-complete page on the shared page layout with a single confirm row. The
 * back button and the confirm row both send their clicks to this activity, and onClick finishes on
 * any click without checking which view was tapped.
 */
package kr.co.lanretra.terravpn.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;

/** Says the payment is done; the confirm button closes it. */
public class PaymentCompleteAct extends BaseAct {

    ActivityPageBinding binding;
    TextView confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        setLayout();
    }

    private void setLayout() {
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(R.string.payment_complete_title);
        binding.pageContent.setText(R.string.notification_payment_contents);

        // addRow returns the row it adds to pageList. Passing this as the listener is what lets
        // the confirm row close the screen.
        confirmBtn = addRow(binding.pageList, getString(R.string.payment_confirm_text), this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
