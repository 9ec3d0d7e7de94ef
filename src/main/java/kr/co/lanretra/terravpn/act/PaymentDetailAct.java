/*
 * Shows the chosen product with a price and name for the device's country, lets the user pick a
 * payment method and tick an agreement, then sends the payment down the matching path. The product
 * arrives through ParameterManager under "payment_item", and the method is kept as a string in
 * selectPayType until the pay button is pressed. Card, account and Alipay pass the product on to
 * their own screens, and Alipay also reads paymentMethodData, which doPaymentMethod loads at
 * startup. PayPal clicks the embedded PayPal button, whose callbacks create a USD order and, after
 * capture, register it through doPaymentSubmit. Google Play goes through BillingClient: product
 * lookup, billing flow, onPurchasesUpdated, consume, then doGoogleSubmit. Every server call runs
 * on a new thread and posts its JSON handling back to the UI thread, where result Y means success,
 * N shows the server message and Z starts re-login.
 */
package kr.co.lanretra.terravpn.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.paypal.checkout.approve.Approval;
import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.OrderIntent;
import com.paypal.checkout.createorder.UserAction;
import com.paypal.checkout.order.Amount;
import com.paypal.checkout.order.AppContext;
import com.paypal.checkout.order.CaptureOrderResult;
import com.paypal.checkout.order.OnCaptureComplete;
import com.paypal.checkout.order.Order;
import com.paypal.checkout.order.PurchaseUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.databinding.ActivityPaymentDetailBinding;
import kr.co.lanretra.terravpn.server.HttpUrlConnection;
import kr.co.lanretra.terravpn.server.data.PaymentListData;
import kr.co.lanretra.terravpn.server.data.PaymentMethodData;
import kr.co.lanretra.terravpn.util.ParameterManager;
import kr.co.lanretra.terravpn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the Play Billing purchase listener, so the outcome of a launched billing flow
 * arrives in onPurchasesUpdated.
 */
public class PaymentDetailAct extends BaseAct implements PurchasesUpdatedListener {

    /**
     * Static handle to the most recently created instance; it serves as the Context for intents
     * and toasts, and doGoogleSubmit uses it to reach the UI thread.
     */
    public static Activity act;
    ActivityPaymentDetailBinding binding;
    PaymentListData.PaymentData selectPayItem;
    PaymentMethodData paymentMethodData;
    /**
     * Null until a payment tab is tapped; paymentMenuSetter sets it to card, account, google or
     * paypal, and onClick ignores the pay button while it is null.
     */
    String selectPayType;
    /**
     * Built only when App.isGoogle is true; otherwise it stays null, and both googlePurchase and
     * the onResume purchase check do nothing.
     */
    private BillingClient billingClient;
    /**
     * Store product id sent to the billing product lookup, taken from the item's code.
     */
    private String google_id;

    /**
     * Time of the last accepted pay-button press in elapsedRealtime milliseconds, used for the
     * 2000 ms debounce in onClick.
     */
    private Long mLastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStatus();
        act = this;
        // The binding must exist before setLayout wires listeners and fills in views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_detail);
        setLayout();
    }

    private void setLayout() {
        binding.paymentDetailBackBtn.setOnClickListener(this);
        binding.paymentDetailPaymentType01.setOnClickListener(this);
        binding.paymentDetailPaymentType02.setOnClickListener(this);
        binding.paymentDetailPaymentType04.setOnClickListener(this);
        binding.paymentDetailPaymentType05.setOnClickListener(this);
        binding.paymentDetailAgreeTab.setOnClickListener(this);
        binding.paymentDetailPaymentBtn.setOnClickListener(this);

        App.textSizeSetter(binding.paymentDetailPaymentBtnText, 0, 1, 1);

        // The previous screen must put the item in first, because selectPayItem is dereferenced
        // below with no null check.
        selectPayItem = (PaymentListData.PaymentData) ParameterManager.getInstance()
                .getParameter("payment_item");
        // The item is removed right after reading, so the handoff is used only once; onClick puts
        // it back before opening the card, account or Alipay screen.
        ParameterManager.getInstance().erase("payment_item");

        if (App.isGoogle) {
            binding.paymentDetailPaymentType05Tab.setVisibility(View.VISIBLE);

            // 결제 진행을 위한 BillingClient 를 선언해 줍니다.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            // Set only on the Google build; the google branch of onClick is reachable only through
            // the tab shown above.
            google_id = selectPayItem.getCode();
        } else {
            binding.paymentDetailPaymentType05Tab.setVisibility(View.GONE);
        }

        // Only KR, CN, JP and US fill in the price and name, each with its own price field, name
        // field and currency mark; any other country code leaves both views as the layout defines
        // them.
        switch (App.getCountryCode()) {
            case "KR":
                binding.paymentDetailItemPrice.setText(App.getComma(selectPayItem.getPriceKr()) + "\uc6d0");
                binding.paymentDetailItemName.setText(selectPayItem.getName());
                break;

            case "CN":
                binding.paymentDetailItemPrice.setText(App.getComma(selectPayItem.getPriceCn()) + "\u5143");
                binding.paymentDetailItemName.setText(selectPayItem.getNameCn());
                break;

            case "JP":
                binding.paymentDetailItemPrice.setText("\uffe5" + App.getComma(selectPayItem.getPriceJp()));
                binding.paymentDetailItemName.setText(selectPayItem.getNameJp());
                break;

            case "US":
                binding.paymentDetailItemPrice.setText("$" + App.getComma(selectPayItem.getPriceEn()));
                binding.paymentDetailItemName.setText(selectPayItem.getNameEn());
                break;
        }

        // Loads paymentMethodData in the background; the Alipay branch of onClick reads it to
        // build the image URL.
        doPaymentMethod();

        // Both callbacks go to the PayPal SDK; the paypal branch of onClick reaches them by
        // calling performClick on this view.
        binding.payPalButton.setup(
                new CreateOrder() {
                    @Override
                    public void create(CreateOrderActions createOrderActions) {
                        ArrayList<PurchaseUnit> purchaseUnits = new ArrayList<>();
                        // Builds a single purchase unit that charges the English-market price in
                        // USD and carries the item idx as its custom id.
                        purchaseUnits.add(
                                new PurchaseUnit.Builder()
                                        .amount(
                                                new Amount.Builder()
                                                        .currencyCode(CurrencyCode.USD)
                                                        .value(selectPayItem.getPriceEn())
                                                        .build()
                                        )
                                        .customId(selectPayItem.getIdx())
                                        .build()
                        );
                        // The order uses the CAPTURE intent and the PAY_NOW user action, so
                        // payment is taken as soon as the user approves.
                        Order order = new Order(
                                OrderIntent.CAPTURE,
                                new AppContext.Builder()
                                        .userAction(UserAction.PAY_NOW)
                                        .build(),
                                purchaseUnits,
                                null
                        );
                        createOrderActions.create(order, null);
                    }
                },
                new OnApprove() {
                    @Override
                    public void onApprove(Approval approval) {
                        // The approved order is captured first, and the payment is registered with
                        // the server only from the completion callback.
                        approval.getOrderActions().capture(new OnCaptureComplete() {
                            @Override
                            public void onCaptureComplete(CaptureOrderResult result) {
                                Log.i("CaptureOrder", String.format("CaptureOrderResult: %s", result));
                                Log.i("OrderId", String.format("OrderId: %s",
                                        approval.getData().getOrderId()));

                                // Registers the purchase under pay type PAYPAL; on success
                                // doPaymentSubmit closes this screen and PaymentAct.
                                doPaymentSubmit(selectPayItem.getIdx(),"PAYPAL");
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_detail_back_btn:
                finish();
                break;

            case R.id.payment_detail_payment_type01:
                paymentMenuSetter(0);
                break;

            case R.id.payment_detail_payment_type02:
                paymentMenuSetter(1);
                break;

            // Tab numbers and indices differ: type04 maps to index 3 (paypal) and type05 maps to
            // index 2 (google).
            case R.id.payment_detail_payment_type04:
                paymentMenuSetter(3);
                break;

            case R.id.payment_detail_payment_type05:
                paymentMenuSetter(2);
                break;

            case R.id.payment_detail_agree_tab:
                // Toggles the agreement; the pay button reads this selected state and shows a
                // toast while it is off.
                binding.paymentDetailAgreeTab.setSelected(!binding.paymentDetailAgreeTab.isSelected());
                break;

            case R.id.payment_detail_payment_btn:
                if (binding.paymentDetailAgreeTab.isSelected()) {
                    // Presses less than 2000 ms after the last accepted one are dropped. For
                    // example, a press at 10000 is accepted, a press at 11500 (a gap of 1500) is
                    // ignored, and a press at 12100 (a gap of 2100) is accepted.
                    if (SystemClock.elapsedRealtime() - mLastClickTime > 2000) {
                        // The time is stamped before the method check, so a press with no method
                        // chosen still starts a 2000 ms wait.
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // 결제 수단을 아직 선택하지 않은 경우 무시
                        if (selectPayType != null) {
                            switch (selectPayType){
                                case "alipay":
                                    // The Alipay screen gets the API domain plus the image path
                                    // from paymentMethodData.
                                    Intent payAlipayIntent = new Intent(act, PaymentAlipayAct.class);
                                    payAlipayIntent.putExtra("image", App.getApiDomain() + paymentMethodData.getData().getAlipay());
                                    ParameterManager.getInstance().addParameter("payment_item", selectPayItem);
                                    startActivity(payAlipayIntent);
                                    break;
                                case "google":
                                    googlePurchase(google_id);
                                    break;
                                case "account":
                                    Intent payAccountIntent = new Intent(act, PaymentAccountAct.class);
                                    ParameterManager.getInstance().addParameter("payment_item", selectPayItem);
                                    startActivity(payAccountIntent);
                                    break;
                                case "paypal":
                                    // Triggers the PayPal button set up in setLayout, which starts
                                    // its CreateOrder callback.
                                    binding.payPalButton.performClick();
                                    break;
                                case "card":
                                    Intent payTossIntent = new Intent(act, PaymentTossAct.class);
                                    ParameterManager.getInstance().addParameter("payment_item", selectPayItem);
                                    startActivity(payTossIntent);
                                    break;
                            }
                        }
                    }
                } else {
                    Toast.makeText(act, getResources().getString(R.string.toast_payment_agree), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Every tab is cleared before one is selected, so at most one tab is highlighted; an index
     * outside 0 to 3 clears all tabs and keeps the previous selectPayType.
     */
    private void paymentMenuSetter(int index) {
        binding.paymentDetailPaymentType01.setSelected(false);
        binding.paymentDetailPaymentType02.setSelected(false);
        binding.paymentDetailPaymentType05.setSelected(false);
        binding.paymentDetailPaymentType04.setSelected(false);

        switch (index) {
            case 0:
                binding.paymentDetailPaymentType01.setSelected(true);
                selectPayType = "card";
                break;

            case 1:
                binding.paymentDetailPaymentType02.setSelected(true);
                selectPayType = "account";
                break;

            case 2:
                binding.paymentDetailPaymentType05.setSelected(true);
                selectPayType = "google";
                break;

            case 3:
                binding.paymentDetailPaymentType04.setSelected(true);
                selectPayType = "paypal";
                break;


        }
    }

    /**
     * Posts LANG to getMobileChatinfo on a worker thread and parses the reply on the UI thread; on
     * Y the whole JSON object is mapped onto PaymentMethodData.
     */
    private void doPaymentMethod(){
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "getMobileChatinfo";
        final HttpUrlConnection conn = new HttpUrlConnection();
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());

                // sendPost blocks until the reply arrives, which is why it runs off the UI thread.
                final String result = conn.sendPost(Url, params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = StringUtil.getStr(jsonObject, "result");

                            // Y and Z are matched case-insensitively but N only exactly; any other
                            // result code is ignored.
                            if(resultCode.equalsIgnoreCase("Y")){
                                paymentMethodData = mGson.fromJson(jsonObject.toString(), PaymentMethodData.class);
                            } else if(resultCode.equals("N")){
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if(resultCode.equalsIgnoreCase("Z")){
                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();

                                App.reLoginProcess(act);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, and paymentMethodData stays
                            // as it was.
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Registers a PayPal payment for itemIdx with the server, sending the country code and device
     * id along with it.
     */
    private void doPaymentSubmit(String itemIdx, String payType){
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "setMobilePaymentRegi";
        final HttpUrlConnection conn = new HttpUrlConnection();
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                params.put("itemidx", itemIdx);
                params.put("pay_type", payType);
                // uniq carries the device id returned by getDeviceId.
                params.put("uniq", getDeviceId(act));

                final String result = conn.sendPost(Url, params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = StringUtil.getStr(jsonObject, "result");

                            if(resultCode.equalsIgnoreCase("Y")){
                                Intent paymentCompleteIntent = new Intent(act, PaymentCompleteAct.class);
                                startActivity(paymentCompleteIntent);

                                // PaymentAct may already be gone, hence the null check; closing it
                                // together with this screen leaves the completion screen on top.
                                if(PaymentAct.act != null){
                                    PaymentAct.act.finish();
                                }

                                finish();
                            } else if(resultCode.equals("N")){
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if(resultCode.equalsIgnoreCase("Z")){
                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();

                                App.reLoginProcess(act);
                            } else if(jsonObject.has("message")){
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onResume() {
        super.onResume();

        if (billingClient != null) {
            // Asks for the INAPP purchases the store reports and runs each one through
            // handlePurchase, so a purchase left unconsumed gets consumed and registered when the
            // screen comes back.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                            purchases != null && purchases.size() > 0) {
                        for (int i = 0; i < purchases.size(); i++) {
                            handlePurchase(purchases.get(i));
                        }
                    }
                }
            });
        }
    }

    private void googlePurchase(String item_id) {
        // 이미 결제를 위한 정보들을 생성 및 초기화해 놓은 BillingClient 가 null이 아니라면
        if (billingClient != null) {
            // 만약 결제 서비스 초기화가 완료되었다면 결제 요청 시작
            if (billingClient.isReady()) {
                initiatePurchase(item_id);
            } else {
                // 만약 결제 서비스 초기화가 완료되지 않았다면 새로 BillingClient 를 선언하면서 결제 서비스 초기화 다시 시작
                billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
                // The rebuilt client now sits in billingClient, so later consumes and queries use
                // this connection; the purchase starts only from the OK setup callback.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            initiatePurchase(item_id);
                        } else {
                            // 결제 서비스 준비에 실패한 경우 Toast 메시지
                            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // 결제 서비스 연결이 끊긴 경우 Toast 메시지
                        Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Google Play Store in app 결제를 위한 sku(상품id) 조회 후 결제 요청
     * @param item_id : 결제하고자 하는 상품의 id 값
     */
    private void initiatePurchase(String item_id) {
        // 상품 id 를 담을 리스트를 생성
        List<String> skuList = new ArrayList<>();
        // 스토어에 등록되어있는 결제에 사용할 상품의 id 를 리스트에 add
        skuList.add(item_id);
        // SkuDetailsParams 에 상품 id 리스트를 담고, SkuType은 INAPP(1회성 상품)
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // IN_APP_ITEMS_ON_VR 기능 지원 여부 확인
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // querySkuDetailsAsync() - 상품 정보 조회
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // 상품 정보 조회 결과를 받게 되는 곳
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (list != null && list.size() > 0) {
                                    // 조회된 첫 번째 상품 정보로 launchBillingFlow() 를 호출해 결제 화면을 띄운다.
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(list.get(0))
                                            .build();
                                    // The outcome comes back through onPurchasesUpdated, the
                                    // listener set when the client was built.
                                    billingClient.launchBillingFlow(PaymentDetailAct.this, flowParams);
                                } else {
                                    // 결제에 사용할 상품 정보를 가지고 있는 list 의 결과가 없거나, 사이즈가 0 이하인 경우 미등록 상품을 의미하므로 관련 Toast 메시지 처리
                                    Toast.makeText(getApplicationContext(), "Item not Found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 상품 정보 조회 결과가 정상적이지 않은 경우 나오는 Toast 메시지
                                Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // 기능을 지원하지 않는 경우 Toast 메시지 처리
            Toast.makeText(getApplicationContext(), "Sorry not Supported. Please Update Play Store", Toast.LENGTH_SHORT).show();
        }
    }

    // InApp 결제 결과를 받기 위한 Listener + 결제 최종 결과 정보 처리 로직이 들어갈 함수
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // 결제 결과 코드가 OK 이고 purchases 가 null 이 아니라면 결제 결과 처리
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // 결제 결과들을 순회하면서 결제 최종 처리
            for (Purchase purchase : purchases) {
                // Each purchase is consumed before it is registered with the server.
                handlePurchase(purchase);
            }
            // 유저가 결제를 취소한 경우 결과 코드는 USER_CANCELED(1) 이다.
        } else if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
            // 유저가 결제 진행 중 나갔을 경우 나오는 Toast 메시지 처리
            Toast.makeText(getApplicationContext(), "User Cancel", Toast.LENGTH_SHORT).show();
        } else {
            // 기타 다른 에러상황에 대한 에러 메시지
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
        }
    }

    // InApp 결제 건을 소비 처리하고, 성공 시 서버에 결제 등록
    private void handlePurchase(Purchase purchase) {
        // Consuming needs only the purchase token; the Purchase object itself is kept for the
        // server call.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Only an OK consume leads to doGoogleSubmit; a failed consume sends nothing to the
        // server.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    doGoogleSubmit(purchase);
                }
            }
        });
    }

    /**
     * Registers a consumed Play purchase under pay type PLAYSTORE and sends the purchase's
     * original JSON as signature; unlike doPaymentSubmit, success only shows a toast and the
     * screen stays open.
     */
    public void doGoogleSubmit(Purchase purchase){
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "setMobilePaymentRegi";
        final HttpUrlConnection conn = new HttpUrlConnection();
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                // The item idx comes from the item on screen, not from the purchase, so purchases
                // found in onResume are registered against the item currently shown.
                params.put("itemidx", selectPayItem.getIdx());
                params.put("pay_type", "PLAYSTORE");
                params.put("signature", purchase.getOriginalJson());
                params.put("uniq", getDeviceId(act));

                final String result = conn.sendPost(Url, params);
                // Posts to the UI thread through the static act rather than through this instance.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = StringUtil.getStr(jsonObject, "result");

                            if(resultCode.equalsIgnoreCase("Y")){
                                Toast.makeText(act, getResources().getString(R.string.notification_payment_contents), Toast.LENGTH_SHORT).show();
                            } else if(resultCode.equals("N")){
                                Toast.makeText(act, StringUtil.getStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if(resultCode.equalsIgnoreCase("Z")){
                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();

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
}
