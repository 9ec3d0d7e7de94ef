package kr.co.lanretra.terravpn.act;

import kr.co.lanretra.terravpn.R;

/** Credit card payment: shows the item and says to pay by card through customer support. */
public class PaymentTossAct extends PaymentMethodAct {

    @Override
    protected int titleText() { return R.string.payment_type_card; }

    @Override
    protected int infoText() { return R.string.payment_card_info; }
}
