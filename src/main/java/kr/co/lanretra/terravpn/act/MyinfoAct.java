/*
 * Shows the logged-in member id, read from the "login_id" preference, and a single log-out row,
 * then reports the choice to the caller through the activity result. The log-out row is built with
 * BaseAct.addRow and given the myinfo_logout_btn id, so onClick can tell it apart from the back
 * button.
 */
package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

/** The member id and log-out. RESULT_OK asks MainAct to log out; back gives RESULT_CANCELED. */
public class MyinfoAct extends BaseAct {

    ActivityPageBinding binding;
    Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        setLayout();
    }

    private void setLayout() {
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(R.string.myinfo_title);
        // If no id has been saved, an empty string is shown in its place.
        binding.pageContent.setText(getResources().getString(R.string.myinfo_id_text, PrefsharedManager.getString(act, "login_id", "", null)));

        // Setting the id after addRow is what lets the myinfo_logout_btn case in onClick match
        // this row.
        addRow(binding.pageList, getString(R.string.myinfo_logout_text), this).setId(R.id.myinfo_logout_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_back_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.myinfo_logout_btn:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
