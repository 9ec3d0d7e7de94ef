/*
 * Lists the stored VPN servers for one protocol as tappable rows and hands the chosen one back to
 * the caller as an activity result. onCreate reads the grouped servers from PrefsharedManager,
 * adds one row per server and tags each row with its entity, and onClick reads that tag back. With
 * no saved servers only a message is shown and no result is ever set, so leaving by back finishes
 * with the default RESULT_CANCELED.
 */
package kr.co.lanretra.terravpn.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;
import kr.co.lanretra.terravpn.server.data.ServerListData;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

/**
 * The saved servers of the protocol in the "type" extra, by country (KR first). A tap returns
 * RESULT_OK with the server as "select_server".
 */
public class ServerListAct extends BaseAct {

    ActivityPageBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        binding.pageTitle.setText(R.string.serverlist_title);
        binding.pageBackBtn.setOnClickListener(this);

        // The map's values are walked in its insertion order, so rows appear group by group in the
        // order the stored map holds them. A missing "type" extra is passed on as null.
        LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> serverLists = PrefsharedManager.getVpnServer(this, getIntent().getStringExtra("type"));
        if (serverLists == null || serverLists.isEmpty()) {
            binding.pageContent.setText(R.string.toast_vpnserver_notsearch);
            return;
        }
        for (ArrayList<ServerListData.ServerlistEntity> group : serverLists.values()) {
            for (ServerListData.ServerlistEntity server : group) {
                // Each row shows the country code and name on the first line and "IP " plus the
                // address on the second. The tag set on the returned row is what onClick uses to
                // tell server rows from the back button.
                addRow(binding.pageList, server.getCountryCode() + "  " + server.getServerName() + "\nIP " + server.getServerIp(), this)
                        .setTag(server);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_back_btn) {
            finish();
        } else if (view.getTag() instanceof ServerListData.ServerlistEntity) {
            Intent result = new Intent();
            // This putExtra call compiles only because ServerlistEntity is Serializable or
            // Parcelable.
            result.putExtra("select_server", (ServerListData.ServerlistEntity) view.getTag());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
