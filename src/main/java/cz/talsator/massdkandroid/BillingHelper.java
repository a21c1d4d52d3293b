/*
 * Runs a purchase or a consumption of one in-app product through the billing client. Each
 * operation starts client setup first and reports its result to the caller's listener. A purchase
 * sends a random developer payload and checks that the returned purchase carries the same one. An
 * item that is already owned is answered by querying the existing purchases instead. Consumption
 * looks up the owned purchase of the product and consumes it if one is found. onActivityResult
 * hands the host activity's results to the client unchanged.
 */
package cz.talsator.massdkandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cz.talsator.massdkandroid.billing.BillingClient;
import cz.talsator.massdkandroid.billing.BillingResult;
import cz.talsator.massdkandroid.billing.Purchase;
import cz.talsator.massdkandroid.billing.PurchaseMap;

import java.util.Collections;
import java.util.UUID;

class BillingHelper {

    /**
     * Read only in the constructor, so changing it affects helpers created afterwards, not
     * existing ones.
     */
    public static boolean debugMode = false;

    private final BillingClient billingClient;
    private final String productId;

    BillingHelper(Context appContext, String inAppPublicKey, String inAppProductId) {
        billingClient = new BillingClient(appContext, inAppPublicKey);
        billingClient.enableDebugLogging(debugMode);
        productId = inAppProductId;
    }

    void purchase(final Activity activity, final BillingClient.PurchaseListener listener) {
        BillingClient.SetupListener setupListener = new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult setupResult) {
                if (setupResult.isSuccess()) {
                    // A fresh random payload for each purchase; the success branch below rejects
                    // any purchase whose payload differs.
                    String developerPayload = UUID.randomUUID().toString();
                    billingClient.launchPurchaseFlow(
                            activity,
                            productId,
                            9767,
                            new BillingClient.PurchaseListener() {
                                @Override
                                public void onPurchaseFinished(BillingResult purchaseResult, Purchase purchase) {
                                    if (purchaseResult.isFailure()) {
                                        // 7: item already owned, look the existing purchase up instead
                                        if (purchaseResult.getResponseCode() != 7) {
                                            listener.onPurchaseFinished(purchaseResult, null);
                                        } else {
                                            // The caller gets whatever getPurchase returns for the
                                            // product, paired with the query result; a failed
                                            // query is passed on with a null purchase.
                                            billingClient.queryPurchases(false,
                                                    Collections.singletonList(productId), new BillingClient.QueryListener() {
                                                        @Override
                                                        public void onQueryFinished(BillingResult queryResult, PurchaseMap purchaseMap) {
                                                            if (queryResult.isSuccess()) {
                                                                listener.onPurchaseFinished(queryResult,
                                                                        purchaseMap.getPurchase(productId));
                                                            } else {
                                                                listener.onPurchaseFinished(queryResult, null);
                                                            }
                                                        }
                                                    });
                                        }
                                    } else {
                                        // A mismatch is reported as result code -1007 with no
                                        // purchase, even though the store reported success.
                                        if (!developerPayload.equals(purchase.getDeveloperPayload())) {
                                            listener.onPurchaseFinished(new BillingResult(-1007, "Developer payload doesn't match."), null);
                                        } else {
                                            listener.onPurchaseFinished(purchaseResult, purchase);
                                        }
                                    }
                                }
                            },
                            developerPayload
                    );
                } else {
                    // A setup failure is passed on unchanged, with no purchase.
                    listener.onPurchaseFinished(setupResult, null);
                }
            }
        };
        try {
            billingClient.startSetup(setupListener);
        } catch (IllegalStateException e) {
            // startSetup can throw IllegalStateException; its message is wrapped as a result with
            // code 0 and fed to the same setup listener, so the caller is reached through
            // whichever branch isSuccess picks for that code.
            setupListener.onSetupFinished(new BillingResult(0, e.getMessage()));
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result on unfiltered; the purchase flow above is launched with
        // request code 9767.
        billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    void consumePurchase(final BillingClient.ConsumeListener consumeListener) {
        BillingClient.SetupListener setupListener = new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult setupResult) {
                if (setupResult.isSuccess()) {
                    billingClient.queryPurchases(false, Collections.singletonList(productId), new BillingClient.QueryListener() {
                        @Override
                        public void onQueryFinished(BillingResult queryResult, PurchaseMap purchaseMap) {
                            if (queryResult.isSuccess()) {
                                Purchase purchase = purchaseMap.getPurchase(productId);
                                // With no owned purchase of the product, the listener gets a null
                                // purchase together with the successful query result, so callers
                                // must check the purchase and not only the result.
                                if (purchase != null) {
                                    billingClient.consumeAsync(purchase, consumeListener);
                                } else {
                                    consumeListener.onConsumeFinished(null, queryResult);
                                }
                            } else {
                                consumeListener.onConsumeFinished(null, queryResult);
                            }
                        }
                    });
                } else {
                    consumeListener.onConsumeFinished(null, setupResult);
                }
            }
        };
        try {
            billingClient.startSetup(setupListener);
        } catch (IllegalStateException e) {
            // Same fallback as in purchase: the exception message goes through the setup listener
            // as a result with code 0.
            setupListener.onSetupFinished(new BillingResult(0, e.getMessage()));
        }
    }
}
