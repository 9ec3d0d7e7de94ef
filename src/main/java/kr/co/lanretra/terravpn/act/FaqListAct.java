package kr.co.lanretra.terravpn.act;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;

/** Frequently asked questions. */
public class FaqListAct extends BaseAct {

    ActivityPageBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(R.string.faq_title);
        binding.pageContent.setText(R.string.faq_content);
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
