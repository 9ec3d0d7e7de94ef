/*
 * Lists the member's registered devices from getMobileDeviceList, and a tap on a row deletes that
 * device through setMobileDeviceDelete. Both requests post LANG on a worker thread and handle the
 * reply on the UI thread with the same result codes. Y means success, N toasts the server's
 * message, and Z toasts a token error and returns to login. Each device row carries the device idx
 * as its view tag, which is how onClick tells a device row from the back button. After a delete,
 * the "type" extra decides whether the screen closes or reloads the list.
 */
package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPageBinding;
import kr.co.lanretra.terravpn.server.HttpUrlConnection;
import kr.co.lanretra.terravpn.server.data.DeviceListData;
import kr.co.lanretra.terravpn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's devices; a tap removes one. Opened with "type" "login" (at the device limit) it
 * returns RESULT_OK after a removal so the login runs again; with "main" it stays open.
 */
public class DeviceListAct extends BaseAct {

    ActivityPageBinding binding;
    Activity act;
    /**
     * The device limit passed by the caller, shown unchanged in the title next to the current
     * count.
     */
    String totalCount;
    /**
     * After a successful delete, any value other than "login" takes the reload path.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        totalCount = getIntent().getStringExtra("totalCount");
        type = getIntent().getStringExtra("type");
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageContent.setText(R.string.device_remove_hint);
        // The list loads once here; after that it reloads only after a successful delete.
        doDeviceList();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_back_btn) {
            finish();
        } else if (view.getTag() != null) {
            doDeviceDelete((String) view.getTag());
        }
    }

    private void doDeviceList() {
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "getMobileDeviceList";
        final HttpUrlConnection conn = new HttpUrlConnection();
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                final String result = conn.sendPost(Url, params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = StringUtil.getStr(jsonObject, "result");
                            // Codes other than Y, N and Z leave the screen as it is.
                            if (resultCode.equalsIgnoreCase("Y")) {
                                DeviceListData list = mGson.fromJson(jsonObject.toString(), DeviceListData.class);
                                // Formats device_title with the number of devices returned and
                                // totalCount, for example the arguments 2 and "3" for two devices
                                // out of a limit of three.
                                binding.pageTitle.setText(getString(R.string.device_title, list.getData().size(), totalCount));
                                // Keeps the list's first child and removes the rest, so a reload
                                // replaces the device rows instead of adding to them.
                                binding.pageList.removeViews(1, binding.pageList.getChildCount() - 1);
                                for (DeviceListData.DataEntity device : list.getData()) {
                                    // Each row shows the agent with the conn value in brackets,
                                    // then the registration date on a second line. The row's tag
                                    // is set to the idx that a tap sends to doDeviceDelete.
                                    addRow(binding.pageList, device.getAgent() + " (" + device.getConn() + ")\n" + device.getRegdate(),
                                            DeviceListAct.this).setTag(device.getIdx());
                                }
                            } else if (resultCode.equals("N")) {
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if (resultCode.equalsIgnoreCase("Z")) {
                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();
                                App.reLoginProcess(act);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private void doDeviceDelete(final String deviceIdx) {
        final String Url = App.getApiDomain() + "setMobileDeviceDelete";
        final HttpUrlConnection conn = new HttpUrlConnection();
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                // device_idx is the tag of the row that was tapped.
                params.put("device_idx", deviceIdx);
                final String result = conn.sendPost(Url, params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = StringUtil.getStr(jsonObject, "result");
                            if (resultCode.equalsIgnoreCase("Y")) {
                                // For type "login", the screen closes with RESULT_OK. Any other
                                // type reloads the list so the removed device disappears from it.
                                if ("login".equals(type)) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    doDeviceList();
                                }
                            } else if (resultCode.equals("N")) {
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if (resultCode.equalsIgnoreCase("Z")) {
                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();
                                // reLoginProcess finishes this screen and starts the login screen
                                // in a cleared task.
                                App.reLoginProcess(act);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
}
