package kr.co.lanretra.terravpn.act;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;

/** Find password: how to get a new password. */
public class FindPwAct extends BaseAct {

    ActivityPageBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        binding.pageTitle.setText(R.string.findpw_title);
        binding.pageContent.setText(R.string.findpw_content);
        binding.pageBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_back_btn) {
            finish();
        }
    }
}
