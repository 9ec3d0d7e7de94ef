/*
 * A base for the static text screens. onCreate binds activity_page, then asks the subclass for a
 * title string resource and a content string resource and shows them. A subclass supplies only
 * these two ids, and the back button finishes the screen.
 */
package kr.co.lanretra.terravpn.act;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;

/** A screen of text with a back button: its title and content strings. */
public abstract class PageAct extends BaseAct {

    ActivityPageBinding binding;

    /**
     * Both methods must return string resource ids, because the results go straight into setText.
     */
    protected abstract int titleText();

    protected abstract int contentText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(titleText());
        binding.pageContent.setText(contentText());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_back_btn) {
            finish();
        }
    }
}
