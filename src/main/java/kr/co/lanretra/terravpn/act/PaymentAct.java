/*
 * Fetches the items on sale from getMobilePaymentList and shows one tappable row per item. A tap
 * stores the item in ParameterManager under "payment_item" and opens PaymentDetailAct.
 * App.getCountryCode decides which name field, which price field and which currency sign each row
 * uses. The static act field points to the live instance, and onDestroy clears it only while it
 * still points to this one.
 */
package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.content.Intent;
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
import kr.co.lanretra.terravpn.server.data.PaymentListData;
import kr.co.lanretra.terravpn.util.ParameterManager;
import kr.co.lanretra.terravpn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The items on sale; a tap opens PaymentDetailAct. The page content is the payment history button. */
public class PaymentAct extends BaseAct {

    /** Finished by PaymentDetailAct once a payment is registered. */
    public static Activity act;
    /**
     * Holds the bound activity_page views for this screen.
     */
    ActivityPageBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_page);
        setLayout();
        doPaymentList();
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still refers to this instance, so a newer PaymentAct
        // stored there is not lost.
        if (act == this) act = null;
        super.onDestroy();
    }

    private void setLayout() {
        binding.pageBackBtn.setOnClickListener(this);
        binding.pageTitle.setText(R.string.main_payment_text);
        // The content text view also serves as the payment history button; taps on it reach
        // onClick through its page_content id.
        binding.pageContent.setText(R.string.payment_history_title);
        // The extra bottom padding separates the history button from the item rows below it.
        binding.pageContent.setPadding(0, 16, 0, 48);
        binding.pageContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_back_btn:
                finish();
                break;

            case R.id.page_content:
                startActivity(new Intent(this, PaymentHistoryAct.class));
                break;
        }
    }

    /** The item's name in the app's language. */
    public static String itemName(PaymentListData.PaymentData item) {
        // KR, CN and JP each use their own name field; every other country uses the English name.
        switch (App.getCountryCode()) {
            case "KR": return item.getName();
            case "CN": return item.getNameCn();
            case "JP": return item.getNameJp();
            default: return item.getNameEn();
        }
    }

    /** The item's price in the app's currency. */
    public static String itemPrice(PaymentListData.PaymentData item) {
        switch (App.getCountryCode()) {
            // Each country takes the price from its own field, and priceText then adds commas and
            // the currency sign.
            case "KR": return priceText(item.getPriceKr());
            case "CN": return priceText(item.getPriceCn());
            case "JP": return priceText(item.getPriceJp());
            default: return priceText(item.getPriceEn());
        }
    }

    /** A price with commas and the currency sign of the app's country. */
    public static String priceText(String price) {
        // KR and CN put the sign after the number, while JP and US put it before. For example, US
        // turns "9.99" into "$9.99" and "1500" into "$1,500".
        switch (App.getCountryCode()) {
            case "KR": return App.getComma(price) + "\uc6d0";
            case "CN": return App.getComma(price) + "\u5143";
            case "JP": return "\uffe5" + App.getComma(price);
            default: return "$" + App.getComma(price);
        }
    }

    private void doPaymentList() {
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "getMobilePaymentList";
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

                            // Codes other than Y, N and Z leave the screen as it is.
                            if(resultCode.equalsIgnoreCase("Y")){
                                // Gson maps the whole reply, including the result field, onto
                                // PaymentListData.
                                showItems(mGson.fromJson(jsonObject.toString(), PaymentListData.class));
                            } else if(resultCode.equals("N")){
                                Toast.makeText(PaymentAct.this, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if(resultCode.equalsIgnoreCase("Z")){
                                Toast.makeText(PaymentAct.this, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();

                                // reLoginProcess finishes this screen and starts the login screen
                                // in a cleared task.
                                App.reLoginProcess(PaymentAct.this);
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

    /** One row per item (name, price) under the history button. */
    private void showItems(PaymentListData list) {
        // Keeps the list's first child and removes the item rows from any earlier load.
        binding.pageList.removeViews(1, binding.pageList.getChildCount() - 1);
        // With no data, no item rows are added.
        if (list.getData() == null) return;
        for (final PaymentListData.PaymentData item : list.getData()) {
            // Each listener captures its own item, so a tap opens the detail screen for the row
            // that was tapped.
            addRow(binding.pageList, itemName(item) + "\n" + itemPrice(item), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is handed to PaymentDetailAct through ParameterManager's shared
                    // instance under "payment_item", not through the Intent, so it must be stored
                    // before the activity starts.
                    ParameterManager.getInstance().addParameter("payment_item", item);
                    startActivity(new Intent(PaymentAct.this, PaymentDetailAct.class));
                }
            });
        }
    }
}
