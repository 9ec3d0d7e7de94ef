package kr.co.lanretra.terravpn.act;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;

/** Join: the terms of use and how to sign up. */
public class AgreeAct extends BaseAct {

    ActivityPageBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        binding.pageTitle.setText(R.string.agree_title);
        binding.pageContent.setText(R.string.agree_content);
        binding.pageBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_back_btn) {
            finish();
        }
    }
}
