/*
 * Connects to Play Billing, buys and lists in-app products, and reports results through the
 * PurchaseHelperListener callbacks. startSetup stores the purchase listener and opens the
 * connection; launchPurchaseFlow failures and the store's later purchase updates both end in
 * notifyPurchase, and each purchase passes verifyPurchase before it is reported OK or handed out.
 * The client and the purchase listener are shared mutable state: dispose sets both to null, and
 * each public method that uses the client checks it first and answers or returns instead of
 * calling it.
 */
package org.cocos2dx.javascript.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play Billing client for in-app products. A purchase is reported as OK only when its
 * signature verifies against the app's public key, and the owned purchases handed out are only
 * those that verify. After dispose nothing more reaches the purchase listener.
 */
public class PurchaseHelper {
    private static final String TAG = "PurchaseHelper";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Base64 text of the X.509 public key that every purchase is checked against; an empty or null
     * key makes every purchase fail verification.
     */
    private final String base64EncodedPublicKey;
    /**
     * Null after dispose; that null is what each public method tests to know the helper is
     * finished.
     */
    private BillingClient billingClient;
    private PurchaseHelperListener.PurchaseCallbackListener purchaseListener;

    public PurchaseHelper(Activity activity, String base64EncodedPublicKey) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        // Every purchase update from the store, whoever started it, comes to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Connects the billing client. setupListener hears onSetup or onFailure once, and
     * purchaseListener hears every purchase update from then on.
     */
    public void startSetup(final PurchaseHelperListener.BillingSetupListener setupListener,
                           PurchaseHelperListener.PurchaseCallbackListener purchaseListener) {
        // Stored before the connection starts, so it is in place before any purchase update can
        // arrive.
        this.purchaseListener = purchaseListener;
        if (billingClient == null) {
            Log.w(TAG, "startSetup after dispose");
            setupListener.onFailure();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Billing setup finished: " + billingResult.getResponseCode());
                // A setup that finishes after dispose counts as failed, since the client is gone.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && billingClient != null) {
                    setupListener.onSetup();
                } else {
                    setupListener.onFailure();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged: setupListener is not told again and nothing here
                // reconnects.
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * Looks the product up and launches its purchase flow, with extData as the obfuscated account
     * id. A failed lookup, an unknown product or a flow that cannot start reaches the purchase
     * listener as an error code with a null order id.
     */
    public void launchPurchaseFlow(final Activity activity, final String sku, final String extData) {
        // Read once so the lookup callback launches the flow on the same client even if dispose
        // clears the field meanwhile.
        final BillingClient client = billingClient;
        if (client == null) {
            notifyPurchase(BillingResponseCode.SERVICE_UNAVAILABLE, null);
            return;
        }
        client.querySkuDetailsAsync(skuDetailsParams(Collections.singletonList(sku)),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        notifyPurchase(billingResult.getResponseCode(), null);
                        return;
                    }
                    // The query can answer OK with an empty or null list, for an id the store does
                    // not list; findSkuDetails returns null then.
                    SkuDetails skuDetails = findSkuDetails(skuDetailsList, sku);
                    if (skuDetails == null) {
                        Log.w(TAG, "Unknown product: " + sku);
                        notifyPurchase(BillingResponseCode.ITEM_UNAVAILABLE, null);
                        return;
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(extData)
                            .build();
                    BillingResult launchResult = client.launchBillingFlow(activity, flowParams);
                    // Only a failed launch is reported here; the outcome of a launched flow
                    // arrives later through onPurchasesUpdated.
                    if (launchResult.getResponseCode() != BillingResponseCode.OK) {
                        notifyPurchase(launchResult.getResponseCode(), null);
                    }
                });
    }

    public void retrieveOfferInfo(String sku, PurchaseHelperListener.OfferInfoListener listener) {
        retrieveOfferInfo(Collections.singletonList(sku), listener);
    }

    /**
     * Answers once for each product found. Skus that are not found and failed queries give no
     * answer.
     */
    public void retrieveOfferInfo(List<String> skus, final PurchaseHelperListener.OfferInfoListener listener) {
        // An empty or null list, or a disposed client, returns here, so the listener is never
        // called.
        if (billingClient == null || skus == null || skus.isEmpty()) {
            Log.w(TAG, "retrieveOfferInfo skipped: " + skus);
            return;
        }
        billingClient.querySkuDetailsAsync(skuDetailsParams(skus), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK || skuDetailsList == null) {
                Log.w(TAG, "retrieveOfferInfo failed: " + billingResult.getResponseCode());
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                listener.onOfferInfo(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                        skuDetails.getPriceCurrencyCode());
            }
        });
    }

    /**
     * Answers (true, the owned purchases whose signatures verify) or (false, null) when the query
     * is not OK.
     */
    public void queryInventoryAsync(final PurchaseHelperListener.QueryInventoryListener listener) {
        // Answers at once on the calling thread, not later from a callback.
        if (billingClient == null) {
            listener.onQueryInventoryFinished(false, null);
            return;
        }
        // Only the in-app type is queried, so subscriptions are never in the list.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                Log.w(TAG, "queryInventoryAsync failed: " + billingResult.getResponseCode());
                listener.onQueryInventoryFinished(false, null);
                return;
            }
            List<Purchase> verified = new ArrayList<>();
            // A null list is treated as empty, giving (true, empty list) rather than a failure.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (isSignatureValid(purchase)) {
                        verified.add(purchase);
                    } else {
                        Log.w(TAG, "Owned purchase with an invalid signature: " + purchase.getOrderId());
                    }
                }
            }
            listener.onQueryInventoryFinished(true, verified);
        });
    }

    /**
     * The result is only logged; no caller is told whether the consume worked, and after dispose
     * the call is dropped.
     */
    public void consumeAsync(String purchaseToken) {
        if (billingClient == null) {
            Log.w(TAG, "consumeAsync after dispose");
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, (billingResult, token) ->
                Log.d(TAG, "Consumed: " + token + " result: " + billingResult.getResponseCode()));
    }

    /**
     * A second call finds the client null and only clears the listener again.
     */
    public void dispose() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        purchaseListener = null;
    }

    /**
     * Reports each update to the purchase listener: a non-OK code such as USER_CANCELED is passed
     * on as is, an OK with no purchases becomes ERROR, and each purchase gives its own answer. For
     * example, two purchases where only the first verifies give (OK, its order id) and then
     * (ERROR, null).
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "Purchases updated: " + responseCode);
        if (responseCode != BillingResponseCode.OK) {
            notifyPurchase(responseCode, null);
            return;
        }
        // An OK result always ends in an answer, so the script layer is never left waiting.
        if (purchases == null || purchases.isEmpty()) {
            notifyPurchase(BillingResponseCode.ERROR, null);
            return;
        }
        for (Purchase purchase : purchases) {
            if (isSignatureValid(purchase)) {
                notifyPurchase(BillingResponseCode.OK, purchase.getOrderId());
            } else {
                Log.w(TAG, "Purchase with an invalid signature: " + purchase.getOrderId());
                notifyPurchase(BillingResponseCode.ERROR, null);
            }
        }
    }

    /**
     * Drops the answer when no listener is set, which is how dispose silences late callbacks.
     */
    private void notifyPurchase(int responseCode, String orderId) {
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(responseCode, orderId);
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        return verifyPurchase(base64EncodedPublicKey, purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Checks a SHA1withRSA signature, as Play makes it over the purchase's original JSON, against
     * the Base64 X.509 public key. Missing input or any exception counts as not verified.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty is true for null and "", so any missing piece is rejected before
        // decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Bad Base64 or a key that is not X.509 RSA throws, and the catch below turns that
            // into false.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            // The signature covers the exact bytes of the original JSON, so the text is hashed as
            // given, without reparsing.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed", e);
            return false;
        }
    }

    /**
     * Shared by both lookups, so launchPurchaseFlow and retrieveOfferInfo always ask for in-app
     * products.
     */
    private static SkuDetailsParams skuDetailsParams(List<String> skus) {
        return SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build();
    }

    private static SkuDetails findSkuDetails(List<SkuDetails> skuDetailsList, String sku) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                // Ids are matched exactly, case included.
                if (skuDetails.getSku().equals(sku)) {
                    return skuDetails;
                }
            }
        }
        return null;
    }
}
