/*
 * Binds the generic page layout used by several simple screens: a back button, a title, a content
 * text and a LinearLayout to which screens add rows or images. Lookups happen once in the
 * constructor, and the binding callbacks are empty.
 */
package kr.co.lanretra.terravpn.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import kr.co.lanretra.terravpn.R;

/** Hand-written binding for layout/activity_page.xml (no data binding compiler here): public final fields found by id. */
public final class ActivityPageBinding extends ViewDataBinding {
    public final TextView pageBackBtn;
    public final TextView pageTitle;
    /**
     * pageList is a LinearLayout, so callers can addView rows and images to it directly. The order
     * of addView calls is the order on screen.
     */
    public final LinearLayout pageList;
    public final TextView pageContent;

    public ActivityPageBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        pageBackBtn = root.findViewById(R.id.page_back_btn);
        pageTitle = root.findViewById(R.id.page_title);
        pageList = root.findViewById(R.id.page_list);
        pageContent = root.findViewById(R.id.page_content);
        setRootTag(root);
    }

    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
