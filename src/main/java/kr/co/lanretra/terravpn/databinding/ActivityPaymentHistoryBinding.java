/*
 * Binds the payment history layout's back button and RecyclerView to public final fields, found
 * once in the constructor. The binding callbacks are empty.
 */
package kr.co.lanretra.terravpn.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import kr.co.lanretra.terravpn.R;

/** Hand-written binding for layout/activity_payment_history.xml (no data binding compiler here): public final fields found by id. */
public final class ActivityPaymentHistoryBinding extends ViewDataBinding {
    public final TextView paymentHistoryDetailBackBtn;
    /**
     * This binding sets neither a layout manager nor an adapter on the RecyclerView; that is left
     * to whatever uses it.
     */
    public final RecyclerView paymentHistoryDetailList;

    public ActivityPaymentHistoryBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        paymentHistoryDetailBackBtn = root.findViewById(R.id.payment_history_detail_back_btn);
        paymentHistoryDetailList = root.findViewById(R.id.payment_history_detail_list);
        setRootTag(root);
    }

    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
