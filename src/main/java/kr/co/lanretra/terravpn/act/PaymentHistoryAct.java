/*
 * Shows the user's payment history in a RecyclerView, reloading it from the server each time the
 * screen resumes. doPaymentHistory posts LANG to getMyPaymentlist on a worker thread and, back on
 * the UI thread, maps a Y reply onto PaymentHistoryData and hands its data to the adapter; N shows
 * the server message and Z starts re-login.
 */
package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.adapter.PaymentHistoryListAdapter;
import kr.co.lanretra.terravpn.databinding.ActivityPaymentHistoryBinding;
import kr.co.lanretra.terravpn.server.HttpUrlConnection;
import kr.co.lanretra.terravpn.server.data.PaymentHistoryData;
import kr.co.lanretra.terravpn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryAct extends BaseAct {

    ActivityPaymentHistoryBinding binding;
    Activity act;

    PaymentHistoryData paymentHistoryData;
    PaymentHistoryListAdapter paymentHistoryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_history);
        setLayout();
    }

    private void setLayout() {
        binding.paymentHistoryDetailBackBtn.setOnClickListener(this);

        binding.paymentHistoryDetailList.setLayoutManager(new LinearLayoutManager(act));
        // The list starts empty; doPaymentHistory fills it through setItems.
        paymentHistoryListAdapter = new PaymentHistoryListAdapter(act, new ArrayList<>());
        binding.paymentHistoryDetailList.setAdapter(paymentHistoryListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so coming back to this screen refreshes the
        // list.
        doPaymentHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_history_detail_back_btn:
                finish();
                break;
        }
    }

    private void doPaymentHistory(){
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "getMyPaymentlist";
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

                            // Y and Z are matched case-insensitively and N only exactly; any other
                            // code leaves the list unchanged.
                            if(resultCode.equalsIgnoreCase("Y")){
                                paymentHistoryData = mGson.fromJson(jsonObject.toString(), PaymentHistoryData.class);
                                paymentHistoryListAdapter.setItems(paymentHistoryData.getData());
                            } else if(resultCode.equals("N")){
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if(resultCode.equalsIgnoreCase("Z")){
                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();

                                App.reLoginProcess(act);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, and the list keeps its
                            // previous items.
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
        mThread.start();
    }

}
