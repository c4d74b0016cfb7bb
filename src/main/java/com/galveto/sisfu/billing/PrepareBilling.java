/*
 * Runs in-app billing through an IabHelper built on AppControl.ActiveActivity when the object is
 * constructed. When setup succeeds, it registers a receiver for purchase-update broadcasts and
 * queries the inventory. Each inventory result, whether from that first query or from a later
 * broadcast, consumes every owned one-time purchase and leaves subscriptions alone. purchase and
 * buySubscription launch store flows for the static SKU with the current user id as payload. A
 * finished purchase is consumed only when that payload matches, and outcomes are only logged
 * through complain.
 */
package com.galveto.sisfu.billing;

import android.content.IntentFilter;
import android.util.Log;

import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

public class PrepareBilling implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Shared by every listener below, and each of them returns early when it is null.
     */
    public IabHelper mHelper;
    /**
     * Static, so every instance shares it; it must be set before purchase or buySubscription,
     * which both pass it to the store.
     */
    public static String SKU;
    static String TAG = "PrepareBilling";
    /**
     * Static, so each successful setup replaces it with a new receiver registered on the active
     * activity.
     */
    static IabBroadcastReceiver mBroadcastReceiver;

    //////////////////CALL EVENTS
    public PrepareBilling() {
        // Setup starts on construction, so each new PrepareBilling builds and sets up its own
        // helper.
        startBillingService();
    }

    public void purchase() {
        String UserId = NUserData.getInstance().getInfo().getId();
        // The user id goes in as developer payload; verifyDeveloperPayload later compares it with
        // the id that is current when the purchase finishes.
        mHelper.launchPurchaseFlow(AppControl.ActiveActivity,
                SKU,
                10001,
                mPurchaseFinishedListener,
                UserId);
    }

    public void buySubscription() {
        String UserId = NUserData.getInstance().getInfo().getId();
        // Uses the same request code and finish listener as purchase, so a subscription result
        // also goes through the payload check and the consume call.
        mHelper.launchSubscriptionPurchaseFlow(AppControl.ActiveActivity,
                SKU,
                10001,
                mPurchaseFinishedListener,
                UserId);
    }


    public void startBillingService() {

        // The helper is tied to whichever activity is active at this moment and to the key held in
        // AppParameters.
        mHelper = new IabHelper(AppControl.ActiveActivity, AppParameters.PurchaseBase64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On failure nothing else is set up: no receiver is registered and no inventory is
                // queried.
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                if (mHelper == null) return;
                mBroadcastReceiver = new IabBroadcastReceiver(PrepareBilling.this);
                // Filtering on this action makes receivedBroadcast run whenever the store reports
                // changed purchases.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                AppControl.ActiveActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
                // This first query reaches mGotInventoryListener, which consumes leftover one-time
                // purchases.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // Re-queries so newly reported purchases get consumed; any exception is printed so
            // that handling the broadcast does not crash.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception ex) {
            AppUtil.printError(ex);
        }
    }

    static boolean verifyDeveloperPayload(Purchase p) {
        String payload     = p.getDeveloperPayload();
        String userId      = NUserData.getInstance().getInfo().getId();
        // A null payload fails. So does a payload that differs from the current user id, or a null
        // user id. Example: payload "42" with user id "42" passes.
        return payload != null && payload.equals(userId);
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            // Owned subscription SKUs are only logged, at the end.
            List<String> subList = inventory.getAllOwnedSkus("subs");
            List<Purchase> list = inventory.getAllPurchases();
            // Subscriptions are not consumable, keep only one-time purchases
            for (int i = 0; i < list.size(); i++) {
                // After a removal, i-- rechecks the element that shifted into slot i. Example:
                // [subs, subs, inapp] becomes [subs, inapp] at i=0, then [inapp] at i=0, and inapp
                // is kept.
                if (list.get(i).getItemType().equals("subs")) {
                    list.remove(i);
                    i--;
                }
            }
            // Any exception from consumeAsync is swallowed, so the log lines after it still run.
            try {
                mHelper.consumeAsync(list, new IabHelper.OnConsumeMultiFinishedListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        // Results are logged at error level whether or not consumption succeeded.
                        Log.e(TAG, "consumeAsync" + results);
                    }
                });
            }catch (Exception ex){}
            Log.d(TAG, subList.toString());
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            // The payload check runs before consumption, so a purchase made under another user id
            // is never consumed here.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }
            Log.d(TAG, "Purchase successful.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            // Success only logs; nothing is provisioned in this class.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Only writes an error log line; nothing is shown to the user.
     */
    void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
    }


}
