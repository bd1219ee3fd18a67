/*
 * Tests the billing flow against BillingClient, whose products and purchases are set up before
 * start() and cleared after each test by the shared support class. Purchase calls are checked
 * through the "purchaseItemCallback <code> null" line that reaches the script layer. Transaction
 * queries are checked through the strings AppActivity returns. Consumption is detected only from a
 * "Consumed:" line in the PurchaseHelper log.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;

public class BillingTest extends AppTestSupport {

    /**
     * Seeds a product priced 4990000 micros in EUR, which later reads back as the offer value
     * "4.99".
     */
    private static void product(String sku) throws Exception {
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + sku
                + "\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}"));
    }

    /**
     * The purchase token is derived from the order id, for example "t-GPA.1", and the signature is
     * passed through unchanged.
     */
    private static void purchase(String order, String sku, String signature) throws Exception {
        BillingClient.addPurchase(new Purchase("{\"orderId\":\"" + order + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"t-" + order + "\"}", signature));
    }

    private static boolean consumed() {
        return logs("PurchaseHelper").stream().anyMatch(line -> line.startsWith("Consumed:"));
    }

    /**
     * An unknown sku answers code 4 and a seeded one answers code 1. Offer info for the seeded sku
     * then gives the currency EUR and the value 4990000 / 1000000 = "4.99".
     */
    @Test
    public void purchaseAnswersTheScriptAndOfferInfoIsRetrieved() throws Exception {
        product("coins_100");
        AppActivity activity = start();
        activity.purchaseItem("no_such_sku", "ext");
        idle();
        assertScript("purchaseItemCallback 4 null");

        activity.purchaseItem("coins_100", "ext");
        idle();
        assertScript("purchaseItemCallback 1 null");

        activity.retrieveOfferInfo("coins_100");
        idle();
        assertScript("dispatchCustomEvent PURCHASE_OFFER_INFO_RETREIVED");
        assertEquals("EUR", activity.getOfferCurrency());
        assertEquals("4.99", activity.getOfferValue());
    }

    /**
     * With no purchases, the transaction list is the empty string. An unknown order id yields the
     * literal {"invalid": true}, and finishing it consumes nothing.
     */
    @Test
    public void transactionsAreRetrievedAndUnknownOrdersAreInvalid() {
        AppActivity activity = start();
        activity.requestTransactions();
        idle();

        assertScript("dispatchCustomEvent NATIVE.TRANSACTIONS.RETRIEVED");
        assertEquals("", activity.getTransactionsList());
        assertEquals("{\"invalid\": true}", activity.getTransactionInfo("unknown"));
        activity.finishTransaction("unknown");
        idle();
        assertFalse(consumed());
    }

    /**
     * The order with an empty signature and the order for a sku that has no seeded product are
     * both left out of the list, and neither is consumed.
     */
    @Test
    public void purchasesWithoutAValidSignatureAreRefused() throws Exception {
        product("coins_100");
        purchase("GPA.1", "coins_100", "");
        purchase("GPA.2", "gems_5", "c2lnbmF0dXJl");
        AppActivity activity = start();
        activity.requestTransactions();
        idle();

        assertEquals("", activity.getTransactionsList());
        assertEquals("{\"invalid\": true}", activity.getTransactionInfo("GPA.2"));
        activity.finishTransaction("GPA.2");
        idle();
        assertFalse(consumed());

        // Buying coins_100 after these refused purchases answers code 6, not the 1 seen when no
        // purchase exists.
        activity.purchaseItem("coins_100", "ext");
        idle();
        assertScript("purchaseItemCallback 6 null");
    }
}
