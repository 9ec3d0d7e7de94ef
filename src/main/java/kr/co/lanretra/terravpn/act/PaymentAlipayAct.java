package kr.co.lanretra.terravpn.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        loadImage(getIntent().getStringExtra("image"));
    }

    private void loadImage(final String url) {
        if (url == null) return;
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                final Bitmap image = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) imageView.setImageBitmap(image);
                    }
                });
            }
        });
        mThread.start();
    }
}
