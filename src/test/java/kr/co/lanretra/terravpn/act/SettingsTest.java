/*
 * Checks that choices made in SettingAct end up in the WireGuard tunnel that MainAct builds. Fake
 * launcher apps are installed first, then MainAct is launched and its drawer opens SettingAct. The
 * test turns on server auto change and tunnel-only mode, ticks two apps and types a DNS server. It
 * closes the settings screen before it reads the saved values and connects.
 */
package kr.co.lanretra.terravpn.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;

import com.wireguard.config.Interface;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kr.co.lanretra.terravpn.databinding.ActivitySettingBinding;
import kr.co.lanretra.terravpn.util.ParameterManager;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 18: SettingAct writes what MainAct's WireGuard connect reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MainHost {

    /** A launcher app "com.example.<name in lower case>" labelled name, with INTERNET granted unless told otherwise. */
    void install(String name, boolean internet) {
        // The label comes from nonLocalizedLabel. An app without internet gets no requested
        // permissions, which is what keeps Offline off the settings list.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example." + name.toLowerCase();
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.nonLocalizedLabel = name;
        if (internet) {
            p.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            p.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(app.getPackageManager()).installPackage(p);
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = p.packageName;
        r.activityInfo.name = p.packageName + ".Main";
        r.activityInfo.applicationInfo = p.applicationInfo;
        // A ResolveInfo under the MAIN/LAUNCHER intent makes the app appear when launcher
        // activities are queried, sharing the package's application info.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), r);
    }

    @Test
    public void settingsReachTheWireGuardTunnel() throws Exception {
        install("Alpha", true);
        install("Beta", true);
        install("Gamma", true);
        install("Offline", false);
        logIn(true);
        launch();
        // Settings are opened only once app_package_list has been set.
        waitFor("installed apps", () -> ParameterManager.getInstance().getParameter("app_package_list") != null);
        main.binding.drawerSettingTab.performClick();
        ActivityController<SettingAct> sc = Robolectric.buildActivity(SettingAct.class, shadowOf(main).getNextStartedActivity()).setup();
        ActivitySettingBinding s = sc.get().binding;
        s.settingAutoChange.performClick();
        s.settingTunnelOnly.performClick();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < s.settingAppList.getChildCount(); i++) {
            CheckBox row = (CheckBox) s.settingAppList.getChildAt(i);
            rows.add(row.getText().toString());
            if (row.getText().toString().matches("Alpha|Gamma")) row.performClick();
        }
        // Only the first three rows are compared.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rows.subList(0, 3)); // sorted by label; no Offline
        s.settingDns.setText("9.9.9.9");
        // The stored values are read only after the screen has been paused, stopped and destroyed.
        sc.pause().stop().destroy();
        assertTrue(PrefsharedManager.getBoolean(app, "server_auto_change", false, null));

        // Tunnel-only mode with Alpha and Gamma ticked gives those two as the included apps and
        // none as excluded, and the typed DNS becomes the tunnel's only DNS server.
        Interface iface = connect().getConfig().getInterface();
        assertEquals(Set.of("com.example.alpha", "com.example.gamma"), iface.getIncludedApplications());
        assertTrue(iface.getExcludedApplications().isEmpty());
        assertEquals("[/9.9.9.9]", iface.getDnsServers().toString());
    }
}
