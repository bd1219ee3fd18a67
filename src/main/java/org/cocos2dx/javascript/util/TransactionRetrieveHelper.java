package org.cocos2dx.javascript.util;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

/**
 * Keeps the verified owned purchases for the script layer. request refreshes them through
 * PurchaseHelper and then dispatches NATIVE.TRANSACTIONS.RETRIEVED. A request made before billing
 * is ready waits for ready(true).
 */
public class TransactionRetrieveHelper {
    private static final String TAG = "TransactionRetrieveHelper";
    public static final String TRANSACTIONS_RETRIEVED_EVENT = "NATIVE.TRANSACTIONS.RETRIEVED";

    private final PurchaseHelper purchaseHelper;
    private AppActivity activity;
    private boolean ready = false;
    private boolean requestPending = false;
    /**
     * Replaced whole, never changed in place, so readers on other threads see a complete list.
     */
    private volatile List<Purchase> purchases = Collections.emptyList();

    public TransactionRetrieveHelper(PurchaseHelper purchaseHelper, AppActivity activity) {
        this.purchaseHelper = purchaseHelper;
        this.activity = activity;
    }

    /**
     * Says whether billing is up. ready(true) runs a request made before it; ready(false) keeps
     * that request waiting.
     */
    public void ready(boolean ready) {
        boolean runPending;
        synchronized (this) {
            this.ready = ready;
            runPending = ready && requestPending && activity != null;
            if (runPending) {
                requestPending = false;
            }
        }
        Log.d(TAG, "ready: " + ready);
        if (runPending) {
            query();
        }
    }

    public void request() {
        synchronized (this) {
            if (activity == null) {
                Log.w(TAG, "request after dispose");
                return;
            }
            if (!ready) {
                Log.d(TAG, "request waits for billing");
                requestPending = true;
                return;
            }
        }
        query();
    }

    /**
     * Never null. Empty until a query succeeds, then that query's verified purchases.
     */
    public List<Purchase> getAllPurchases() {
        return purchases;
    }

    /**
     * Drops a waiting request and the activity, so no event is dispatched afterwards.
     */
    public synchronized void dispose() {
        requestPending = false;
        activity = null;
    }

    private void query() {
        purchaseHelper.queryInventoryAsync((success, inventory) -> {
            if (success && inventory != null) {
                purchases = Collections.unmodifiableList(new ArrayList<>(inventory));
            }
            AppActivity target;
            synchronized (this) {
                target = activity;
            }
            Log.d(TAG, "Transactions retrieved: " + success + ", count: " + purchases.size());
            if (target != null) {
                target.dispatchCustomEvent(TRANSACTIONS_RETRIEVED_EVENT);
            }
        });
    }
}
