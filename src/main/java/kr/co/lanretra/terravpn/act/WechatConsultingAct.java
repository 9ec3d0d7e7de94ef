package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;

/** Shows the WeChat consulting image whose address is the "image" extra. */
public class WechatConsultingAct extends BaseAct {

    ActivityPageBinding binding;
    Activity act;

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        setLayout();
        loadImage(getIntent().getStringExtra("image"));
    }

    private void setLayout() {
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(R.string.wechat_title);
        binding.pageContent.setText(R.string.wechat_content);

        imageView = new ImageView(act);
        imageView.setAdjustViewBounds(true);
        binding.pageList.addView(imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_back_btn:
                finish();
                break;
        }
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
