// Stand-in for Google Play billing's BillingClient. Not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An in-memory store. Every product asked for is known, but a purchase flow ends USER_CANCELED unless a test
 * approved a purchase of that SKU with {@link #approveNextPurchase(String)}. Bought items stay owned (and listed by
 * queryPurchasesAsync) until consumed. All answers are posted on the main looper.
 */
public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    /** Unconsumed purchases of this device's account, by token; shared by all clients. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** SKUs whose next purchase a test has approved. */
    private static final List<String> approved = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow for {@code sku} is paid instead of cancelled. */
    public static synchronized void approveNextPurchase(String sku) {
        approved.add(sku);
    }

    /**
     * The context is ignored in this stub, unlike Play Billing, which uses it to reach the Play
     * Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds on the next main-loop turn here, and onBillingServiceDisconnected is
     * never called, unlike Play Billing, whose connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    /**
     * The feature argument is ignored, so any feature is reported supported once connected, unlike
     * Play Billing, which answers per feature and device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Every SKU asked for comes back as details with no price or title, unlike Play Billing, which
     * returns only products set up for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final boolean ok = ready;
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku, params.type));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    l.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
                } else {
                    l.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                }
            }
        });
    }

    /**
     * No purchase screen is shown and the activity is ignored; the outcome depends only on
     * approveNextPurchase, unlike Play Billing, where the user decides.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        final int code;
        final List<Purchase> bought = new ArrayList<>();
        String sku = params.skuDetails.getSku();
        synchronized (BillingClient.class) {
            if (ownedSku(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (approved.remove(sku)) {
                Purchase p = newPurchase(sku, params.skuDetails.getType());
                owned.put(p.getPurchaseToken(), p);
                bought.add(p);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(code), bought.isEmpty() ? null : bought);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener l) {
        final boolean ok = ready;
        final List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned.values()) {
                if (p.type == null || p.type.equals(skuType)) {
                    list.add(p);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list);
                } else {
                    l.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
                }
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (BillingClient.class) {
                code = owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(result(code), params.purchaseToken);
            }
        });
    }

    private static boolean ownedSku(String sku) {
        for (Purchase p : owned.values()) {
            if (p.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String sku, String type) {
        StringBuilder token = new StringBuilder();
        String chars = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 24; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseToken", token.toString());
            json.put("purchaseTime", System.currentTimeMillis());
            return new Purchase(json.toString(), type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Response code " + code);
    }
}
