package kr.co.lanretra.terravpn.act;

import kr.co.lanretra.terravpn.R;

/** Bank transfer: shows the item and says to pay by transfer through customer support. */
public class PaymentAccountAct extends PaymentMethodAct {

    @Override
    protected int titleText() { return R.string.payment_type_account; }

    @Override
    protected int infoText() { return R.string.payment_account_info; }
}
