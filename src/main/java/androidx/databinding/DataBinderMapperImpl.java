/*
 * Maps a layout resource id to the binding class for that layout, so DataBindingUtil can bind the
 * app's six activity layouts. Only the single-view lookup does any work: it checks the id against
 * each layout in turn and builds the matching binding from the component and root view. The
 * multi-view, tag and BR-name lookups return null or 0.
 */
package androidx.databinding;

import android.view.View;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityLoginBinding;
import kr.co.lanretra.terravpn.databinding.ActivityMainBinding;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;
import kr.co.lanretra.terravpn.databinding.ActivitySettingBinding;
import kr.co.lanretra.terravpn.databinding.ActivityPaymentDetailBinding;
import kr.co.lanretra.terravpn.databinding.ActivityPaymentHistoryBinding;

/** Hand-written stand-in for the class the data binding compiler would generate; DataBindingUtil instantiates it by name. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each branch pairs one layout with its binding class. A new layout needs its own branch
        // here, or this method returns null for it.
        if (layoutId == R.layout.activity_login) {
            return new ActivityLoginBinding(component, view);
        }
        if (layoutId == R.layout.activity_main) {
            return new ActivityMainBinding(component, view);
        }
        if (layoutId == R.layout.activity_payment_detail) {
            return new ActivityPaymentDetailBinding(component, view);
        }
        if (layoutId == R.layout.activity_payment_history) {
            return new ActivityPaymentHistoryBinding(component, view);
        }
        if (layoutId == R.layout.activity_setting) {
            return new ActivitySettingBinding(component, view);
        }
        if (layoutId == R.layout.activity_page) {
            return new ActivityPageBinding(component, view);
        }
        // Any other layout id, including 0, yields no binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Always null, because none of these layouts is bound from several root views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Returns 0 for every tag, so no layout is found by its tag.
        return 0;
    }

    /** There is no BR class: no layout declares variables. */
    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
