package org.cocos2dx.javascript.util;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Callback types of PurchaseHelper. Every callback runs on the main thread.
 */
public interface PurchaseHelperListener {

    /**
     * Told once whether the billing connection came up.
     */
    interface BillingSetupListener {
        void onSetup();

        void onFailure();
    }

    /**
     * Told the outcome of every purchase update. orderId is set only for a verified purchase
     * reported with BillingResponseCode.OK, and is null otherwise.
     */
    interface PurchaseCallbackListener {
        void onPurchaseFinished(int responseCode, String orderId);
    }

    /**
     * Told once for each product found, with its price in micro-units (4990000 is 4.99).
     */
    interface OfferInfoListener {
        void onOfferInfo(String sku, long priceMicro, String currency);
    }

    /**
     * Told the owned purchases whose signatures verify, or (false, null) when the query failed.
     */
    interface QueryInventoryListener {
        void onQueryInventoryFinished(boolean success, List<Purchase> purchases);
    }
}
