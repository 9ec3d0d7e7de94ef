package kr.co.lanretra.terravpn.act;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;
import kr.co.lanretra.terravpn.server.data.PaymentListData;
import kr.co.lanretra.terravpn.util.ParameterManager;

/**
 * Base of the card, bank transfer and Alipay screens: shows the "payment_item" chosen in
 * PaymentDetailAct and how to pay for it. No payment is made here.
 */
public abstract class PaymentMethodAct extends BaseAct {

    ActivityPageBinding binding;
    PaymentListData.PaymentData selectPayItem;

    /** The method's title and its how-to-pay text. */
    protected abstract int titleText();

    protected abstract int infoText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        selectPayItem = (PaymentListData.PaymentData) ParameterManager.getInstance()
                .getParameter("payment_item");
        ParameterManager.getInstance().erase("payment_item");
        if (selectPayItem == null) {
            finish();
            return;
        }
        setLayout();
    }

    protected void setLayout() {
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(titleText());
        binding.pageContent.setText(PaymentAct.itemName(selectPayItem) + "\n"
                + PaymentAct.itemPrice(selectPayItem) + "\n\n" + getString(infoText()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_back_btn:
                finish();
                break;
        }
    }
}
