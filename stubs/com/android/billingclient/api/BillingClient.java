// Stand-in for the Play Billing library: a client that knows only the products and purchases a test adds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** Products by sku, in the order they were added. */
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    /** Owned purchases, in the order they were added. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the Play Billing library needs it to bind to the Play
     * Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Makes a product known to every client. Only a test calls this. */
    public static synchronized void addProduct(SkuDetails skuDetails) {
        products.put(skuDetails.getSku(), skuDetails);
    }

    /** Makes a purchase owned for every client. Only a test calls this. */
    public static synchronized void addPurchase(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** Forgets every added product and purchase. */
    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
    }

    /**
     * Always reports OK on the main looper with no service behind it, and
     * onBillingServiceDisconnected is never called. In the library, setup can fail or the
     * connection can drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        BillingResult result = result(BillingResponseCode.OK);
        mainHandler.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            BillingResult result = result(BillingResponseCode.SERVICE_UNAVAILABLE);
            mainHandler.post(() -> listener.onSkuDetailsResponse(result, null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = products.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        BillingResult result = result(BillingResponseCode.OK);
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    /**
     * No purchase screen is shown and the account id is never read. An owned added sku comes back
     * OK with its purchase, and any other added sku comes back USER_CANCELED. The library instead
     * waits for the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        SkuDetails skuDetails = params.getSkuDetails();
        String sku = skuDetails != null ? skuDetails.getSku() : null;
        BillingResult flowResult;
        List<Purchase> flowPurchases = null;
        synchronized (BillingClient.class) {
            if (sku == null || !products.containsKey(sku)) {
                flowResult = result(BillingResponseCode.ITEM_UNAVAILABLE);
            } else {
                Purchase owned = findOwnedPurchaseForSku(sku);
                if (owned == null) {
                    flowResult = result(BillingResponseCode.USER_CANCELED);
                } else {
                    flowResult = result(BillingResponseCode.OK);
                    flowPurchases = Collections.singletonList(owned);
                }
            }
        }
        List<Purchase> purchases = flowPurchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(flowResult, purchases));
        return result(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored, so every added purchase is returned. The library returns only owned
     * purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!connected) {
            BillingResult result = result(BillingResponseCode.SERVICE_UNAVAILABLE);
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
            return;
        }
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(ownedPurchases);
        }
        BillingResult result = result(BillingResponseCode.OK);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult result;
        if (!connected) {
            result = result(BillingResponseCode.SERVICE_UNAVAILABLE);
        } else if (removeOwnedPurchaseWithToken(token)) {
            result = result(BillingResponseCode.OK);
        } else {
            result = result(BillingResponseCode.ITEM_NOT_OWNED);
        }
        mainHandler.post(() -> listener.onConsumeResponse(result, token));
    }

    private static Purchase findOwnedPurchaseForSku(String sku) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static synchronized boolean removeOwnedPurchaseWithToken(String token) {
        for (int i = 0; i < ownedPurchases.size(); i++) {
            if (ownedPurchases.get(i).getPurchaseToken().equals(token)) {
                ownedPurchases.remove(i);
                return true;
            }
        }
        return false;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while the library's build() rejects a builder on which this was not
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
