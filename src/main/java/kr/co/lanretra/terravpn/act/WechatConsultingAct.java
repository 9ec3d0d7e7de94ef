/*
 * Shows a fixed WeChat consulting page on the shared page layout, with one image below the text
 * loaded from the address in the "image" extra. onCreate must call setLayout before loadImage,
 * because setLayout is what creates imageView and adds it to pageList.
 */
package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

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
        loadImage(getIntent().getStringExtra("image"), imageView);
    }

    private void setLayout() {
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(R.string.wechat_title);
        binding.pageContent.setText(R.string.wechat_content);

        imageView = new ImageView(act);
        // adjustViewBounds lets the view resize to keep the loaded image's aspect ratio.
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
}
