package kr.co.lanretra.terravpn.act;

import android.widget.ImageView;

import kr.co.lanretra.terravpn.R;

/** Alipay: shows the item and the Alipay code image whose address is the "image" extra. */
public class PaymentAlipayAct extends PaymentMethodAct {

    ImageView imageView;

    @Override
    protected int titleText() { return R.string.payment_type_alipay; }

    @Override
    protected int infoText() { return R.string.payment_alipay_info; }

    @Override
    protected void setLayout() {
        super.setLayout();
        imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        binding.pageList.addView(imageView);
        loadImage(getIntent().getStringExtra("image"), imageView);
    }
}
