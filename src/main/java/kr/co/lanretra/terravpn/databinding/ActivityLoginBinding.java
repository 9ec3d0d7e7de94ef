/*
 * Binds the login layout's views to public final fields once, in the constructor, by looking each
 * id up under the root view. The ViewDataBinding callbacks are empty, so the class carries no
 * variables or observable fields and only holds the typed views.
 */
package kr.co.lanretra.terravpn.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import kr.co.lanretra.terravpn.R;

/** Hand-written binding for layout/activity_login.xml (no data binding compiler here): public final fields found by id. */
public final class ActivityLoginBinding extends ViewDataBinding {
    public final EditText loginIdInput;
    public final EditText loginPwInput;
    public final ImageView loginPwInputEye;
    public final LinearLayout loginLoginBtn;
    public final TextView loginLoginText;
    public final TextView loginPassForgetText;
    public final TextView loginFindpwBtn;
    public final LinearLayout loginJoinBtn;
    public final TextView loginJoinText;
    public final TextView loginVpnDisconnect;

    public ActivityLoginBinding(DataBindingComponent component, View root) {
        // The 0 tells ViewDataBinding there are no observable local fields to track, which fits
        // onFieldChange always returning false.
        super(component, root, 0);
        // findViewById returns null for an id missing from the inflated layout, so such a field
        // ends up null instead of failing here.
        loginIdInput = root.findViewById(R.id.login_id_input);
        loginPwInput = root.findViewById(R.id.login_pw_input);
        loginPwInputEye = root.findViewById(R.id.login_pw_input_eye);
        loginLoginBtn = root.findViewById(R.id.login_login_btn);
        loginLoginText = root.findViewById(R.id.login_login_text);
        loginPassForgetText = root.findViewById(R.id.login_pass_forget_text);
        loginFindpwBtn = root.findViewById(R.id.login_findpw_btn);
        loginJoinBtn = root.findViewById(R.id.login_join_btn);
        loginJoinText = root.findViewById(R.id.login_join_text);
        loginVpnDisconnect = root.findViewById(R.id.login_vpn_disconnect);
        // setRootTag stores this binding on the root view, which is how DataBindingUtil.getBinding
        // finds it again.
        setRootTag(root);
    }

    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
    /**
     * Returning false tells callers that no variable id is accepted.
     */
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
