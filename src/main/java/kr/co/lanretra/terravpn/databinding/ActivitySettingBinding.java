/*
 * Binds the setting layout to public final fields, looked up once in the constructor: the back
 * button, the auto-change switch, the DNS field, the tunnel radio group with its three buttons and
 * the app list container. The binding callbacks are empty.
 */
package kr.co.lanretra.terravpn.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import kr.co.lanretra.terravpn.R;

/** Hand-written binding for layout/activity_setting.xml (no data binding compiler here): public final fields found by id. */
public final class ActivitySettingBinding extends ViewDataBinding {
    public final TextView settingBackBtn;
    /**
     * android.widget.Switch is a CompoundButton, so isChecked and setChecked are available on this
     * field.
     */
    public final Switch settingAutoChange;
    public final EditText settingDns;
    /**
     * The RadioGroup is bound alongside its three buttons, so code can work through the group or
     * through each button.
     */
    public final RadioGroup settingTunnelGroup;
    public final RadioButton settingTunnelAll;
    public final RadioButton settingTunnelOnly;
    public final RadioButton settingTunnelExcept;
    /**
     * settingAppList is a plain LinearLayout, so views added with addView stack in call order and
     * are not recycled.
     */
    public final LinearLayout settingAppList;

    public ActivitySettingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        settingBackBtn = root.findViewById(R.id.setting_back_btn);
        settingAutoChange = root.findViewById(R.id.setting_auto_change);
        settingDns = root.findViewById(R.id.setting_dns);
        settingTunnelGroup = root.findViewById(R.id.setting_tunnel_group);
        settingTunnelAll = root.findViewById(R.id.setting_tunnel_all);
        settingTunnelOnly = root.findViewById(R.id.setting_tunnel_only);
        settingTunnelExcept = root.findViewById(R.id.setting_tunnel_except);
        settingAppList = root.findViewById(R.id.setting_app_list);
        setRootTag(root);
    }

    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
