/*
 * Loads the notice list from the server on a worker thread and shows each notice as a text row.
 * Before the request is sent, "alarm_check_time" is stamped with the current time, so the seen
 * time moves forward even if the request fails. The reply is handled on the UI thread. Y builds
 * the rows, N toasts the server's message, and Z toasts a token error and sends the user back to
 * login.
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
import kr.co.lanretra.terravpn.server.data.NoticeListData;
import kr.co.lanretra.terravpn.util.PrefsharedManager;
import kr.co.lanretra.terravpn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The notice list. Opening it marks every notice as seen, which clears MainAct's badge. */
public class NoticeAct extends BaseAct {

    ActivityPageBinding binding;
    Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        // Stored in the yyyy-MM-dd HH:mm:ss pattern from App.getCurrentDate, the same pattern App
        // uses to read server dates.
        PrefsharedManager.setString(act, "alarm_check_time", App.getCurrentDate(), null);
        setLayout();
        doNoticeList();
    }

    private void setLayout() {
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(R.string.notice_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_back_btn:
                finish();
                break;
        }
    }

    /**
     * Posts only LANG, the country code from App.getCountryCode. The network call runs off the
     * main thread, and the reply is parsed back on it.
     */
    private void doNoticeList() {
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "getMobileNoticList";
        final HttpUrlConnection conn = new HttpUrlConnection();
        Thread mThread = new Thread(new Runnable() {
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

                            if(resultCode.equalsIgnoreCase("Y")){
                                // Gson maps the whole reply, including the result field, onto
                                // NoticeListData.
                                NoticeListData list = mGson.fromJson(jsonObject.toString(), NoticeListData.class);
                                showNotices(list);
                            } else if(resultCode.equals("N")){
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if(resultCode.equalsIgnoreCase("Z")){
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
        });
        mThread.start();
    }

    /** One row per notice (title, date, contents) under the page content. */
    private void showNotices(NoticeListData list) {
        // Keeps the list's first child and removes every row after it, so the notices replace any
        // earlier rows.
        binding.pageList.removeViews(1, binding.pageList.getChildCount() - 1);
        // A null or empty list puts the empty-notice text in the content view and adds no rows.
        if (list.getData() == null || list.getData().isEmpty()) {
            binding.pageContent.setText(R.string.notice_empty);
            return;
        }
        // When there are notices, the content view is left blank and only the rows carry text.
        binding.pageContent.setText("");
        for (NoticeListData.DataEntity notice : list.getData()) {
            // The rows get no listener, so tapping a notice does nothing.
            addRow(binding.pageList, notice.getTitle() + "\n" + notice.getRegdate() + "\n" + notice.getContents(), null);
        }
    }
}
