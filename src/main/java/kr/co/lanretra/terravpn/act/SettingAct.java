/*
 * Loads the VPN settings from PrefsharedManager into the setting screen and writes each change
 * back as soon as it is clicked. The DNS field is the exception: it is checked and saved in
 * onPause. setLayout fills the switch, the tunnel radio buttons, the DNS text and one checkbox per
 * entry from ParameterManager's "app_package_list", ticking those whose package is in the saved
 * selection. onClick then keeps the selection set and the stored "tunnel_app" list in step.
 */
package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivitySettingBinding;
import kr.co.lanretra.terravpn.server.data.SelectedApplicationEntry;
import kr.co.lanretra.terravpn.util.ParameterManager;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

/**
 * Writes what MainAct's engines read: "server_auto_change", "tunnel_status" ("0" all apps,
 * "1" only the selected apps, "2" all but the selected apps), "tunnel_app" and "app_dns".
 */
public class SettingAct extends BaseAct {

    /**
     * Matches one octet from 0 to 255 with no leading zero: 25[0-5] takes 250-255, 2[0-4]\d takes
     * 200-249, 1\d\d takes 100-199 and [1-9]?\d takes 0-99. For "256" no branch can take all three
     * digits, and for "01" the match ends after "0". In both cases the whole address fails.
     */
    private static final String IP_PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    ActivitySettingBinding binding;
    /**
     * Holds this activity, used as the Context for preferences, views and toasts.
     */
    Activity act;

    /** Package names saved under "tunnel_app". */
    TreeSet<String> selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        setLayout();
    }

    private void setLayout() {
        binding.settingBackBtn.setOnClickListener(this);
        binding.settingAutoChange.setOnClickListener(this);
        binding.settingTunnelAll.setOnClickListener(this);
        binding.settingTunnelOnly.setOnClickListener(this);
        binding.settingTunnelExcept.setOnClickListener(this);

        // setChecked does not fire click listeners, so loading the saved state here writes nothing
        // back.
        binding.settingAutoChange.setChecked(PrefsharedManager.getBoolean(act, "server_auto_change", false, null));

        // Any stored value other than "1" or "2", including the default "0", checks the all-apps
        // button.
        switch (PrefsharedManager.getString(act, "tunnel_status", "0", null)) {
            case "1": binding.settingTunnelOnly.setChecked(true); break;
            case "2": binding.settingTunnelExcept.setChecked(true); break;
            default: binding.settingTunnelAll.setChecked(true); break;
        }

        binding.settingDns.setText(PrefsharedManager.getString(act, "app_dns", getResources().getString(R.string.base_dns_server), null));

        // The TreeSet drops duplicate package names and keeps them sorted, so every list written
        // back under "tunnel_app" is sorted and has no repeats.
        selection = new TreeSet<>(PrefsharedManager.getStringArray(act, "tunnel_app", null, null));

        @SuppressWarnings("unchecked")
        List<SelectedApplicationEntry> apps = (List<SelectedApplicationEntry>) ParameterManager.getInstance().getParameter("app_package_list");
        if (apps == null || apps.isEmpty()) {
            TextView empty = new TextView(act);
            empty.setText(R.string.setting_app_list_empty);
            // 0xFFFFFFFF is opaque white in ARGB.
            empty.setTextColor(0xFFFFFFFF);
            binding.settingAppList.addView(empty);
            return;
        }
        for (SelectedApplicationEntry entry : apps) {
            CheckBox row = new CheckBox(act);
            row.setText(entry.toString());
            row.setTextColor(0xFFFFFFFF);
            row.setTag(entry);
            // The saved selection decides each entry's flag and overwrites whatever selected state
            // the entry object already carried.
            entry.setSelected(selection.contains(entry.getInfo().packageName));
            row.setChecked(entry.isSelected());
            row.setOnClickListener(this);
            binding.settingAppList.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back_btn:
                finish();
                break;
            case R.id.setting_auto_change:
                // A Switch toggles before its click listener runs, so isChecked already holds the
                // new state.
                PrefsharedManager.setBoolean(act, "server_auto_change", binding.settingAutoChange.isChecked(), null);
                break;
            case R.id.setting_tunnel_all:
                PrefsharedManager.setString(act, "tunnel_status", "0", null);
                break;
            case R.id.setting_tunnel_only:
                PrefsharedManager.setString(act, "tunnel_status", "1", null);
                break;
            case R.id.setting_tunnel_except:
                PrefsharedManager.setString(act, "tunnel_status", "2", null);
                break;
            default:
                // An app row: its tag is the entry.
                if (v.getTag() instanceof SelectedApplicationEntry) {
                    SelectedApplicationEntry entry = (SelectedApplicationEntry) v.getTag();
                    // The checkbox has already toggled itself when the click arrives. Its checked
                    // state is copied into the entry, and the set follows the entry.
                    entry.setSelected(((CheckBox) v).isChecked());
                    if (entry.isSelected()) {
                        selection.add(entry.getInfo().packageName);
                    } else {
                        selection.remove(entry.getInfo().packageName);
                    }
                    // The whole set is written on every toggle. For example, ticking package b and
                    // then package a stores [a, b].
                    PrefsharedManager.setStringArray(act, "tunnel_app", new ArrayList<>(selection), null);
                }
                break;
        }
    }

    /** The DNS is saved on leaving, only when it is an IPv4 address; otherwise the old one stays. */
    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the app goes to the background, not only when the
        // user leaves with back.
        String dns = binding.settingDns.getText().toString().trim();
        // The pattern must match the whole trimmed text: four dot-separated octets, each 0-255.
        // Text with three parts, an octet of 256 or an empty field fails.
        if (dns.matches("(" + IP_PART + "\\.){3}" + IP_PART)) {
            PrefsharedManager.setString(act, "app_dns", dns, null);
        } else {
            Toast.makeText(act, getResources().getString(R.string.toast_setting_dns_invalid), Toast.LENGTH_SHORT).show();
            // On failure the field is reset to the stored value, or to base_dns_server when
            // nothing is stored, so the rejected text does not stay on screen.
            binding.settingDns.setText(PrefsharedManager.getString(act, "app_dns", getResources().getString(R.string.base_dns_server), null));
        }
    }
}
