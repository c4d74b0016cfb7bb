/*
 * Billing stand-in: replaces the app store's in-app billing helper. No store is here, so it
 * answers unpaid: setup succeeds, the inventory is empty, and a purchase flow ends as cancelled.
 * Only a test may make it report a purchase, by calling queueTestPurchase before the flow.
 */
package com.galveto.sisfu.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the billing steps the app uses. Listeners are called before each method returns, except
 * the purchase flow for a queued test purchase: it starts the store screen (an intent with action
 * ACTION_PURCHASE that nothing here answers) for a result, and the purchase is delivered when the
 * activity hands that result to handleActivityResult. Bought items stay owned until consumed.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /** Action of the store screen the purchase flow starts for a result. */
    public static final String ACTION_PURCHASE = "com.galveto.sisfu.billing.PURCHASE";

    private static final String TAG = "IabHelper";

    /** SKU and developer payload of the purchase a test queued, or null. */
    private static String[] queuedPurchase;
    /** Purchases made through this stand-in and not consumed yet. */
    private static final List<Purchase> owned = new ArrayList<>();

    /** True while a purchase flow waits for the store screen's result. */
    public boolean mAsyncInProgress;

    private final Context context;
    private boolean mSetupDone, mDisposed, mDebugLog;
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Test hook: the next purchase flow for this sku starts the store screen, and its RESULT_OK
     * answer carrying that intent's extras is delivered as a successful purchase with this
     * developer payload.
     */
    public static synchronized void queueTestPurchase(String sku, String developerPayload) {
        queuedPurchase = new String[]{sku, developerPayload};
    }

    private static synchronized String takeQueuedPayload(String sku) {
        if (queuedPurchase == null || !queuedPurchase[0].equals(sku)) return null;
        String payload = queuedPurchase[1];
        queuedPurchase = null;
        return payload;
    }

    /**
     * The public key is ignored. Unlike the real helper, nothing here checks a purchase signature
     * against it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = !mDisposed;
        logDebug("Setup: billing stand-in, no store");
        if (listener != null)
            listener.onIabSetupFinished(mSetupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                    : new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is disposed."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // When setup is not done, the listener gets the error, where the real helper throws
        // IllegalStateException.
        if (!mSetupDone) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null);
            return;
        }
        synchronized (IabHelper.class) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                    new Inventory(owned));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // This gives the same error as above. No check refuses a second flow while
        // mAsyncInProgress is set, though the real helper refuses one.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null);
            return;
        }
        String payload = takeQueuedPayload(sku);
        if (payload == null) {
            logDebug("No store: purchase of " + sku + " not made");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                    "Purchase not made: there is no app store here."), null);
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("orderId", UUID.randomUUID().toString());
            data.put("packageName", context.getPackageName());
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("developerPayload", payload);
            data.put("purchaseToken", UUID.randomUUID().toString());
            String purchaseData = data.toString();
            // No store key signs it: the SHA-256 digest of the data stands in for the signature.
            String signature = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8")), Base64.NO_WRAP);

            mRequestCode = requestCode;
            mPurchasingItemType = itemType;
            mPurchaseListener = listener;
            mAsyncInProgress = true;
            act.startActivityForResult(new Intent(ACTION_PURCHASE)
                    .putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                    .putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchaseData)
                    .putExtra(RESPONSE_INAPP_SIGNATURE, signature), requestCode);
        } catch (Exception e) {
            mAsyncInProgress = false;
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Purchase flow failed: " + e), null);
        }
    }

    /**
     * Returns false for a result this helper did not ask for, so the activity handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncInProgress = false;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
        } else if (resultCode == Activity.RESULT_OK && data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            // This only checks that a signature is present, not that it matches the data.
            if (purchaseData == null || data.getStringExtra(RESPONSE_INAPP_SIGNATURE) == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(mPurchasingItemType, purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            synchronized (IabHelper.class) {
                owned.add(purchase);
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(data.getIntExtra(RESPONSE_CODE, IABHELPER_UNKNOWN_ERROR), "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    private IabResult consume(Purchase purchase) {
        if (ITEM_TYPE_SUBS.equals(purchase.getItemType()))
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type 'subs' can't be consumed.");
        synchronized (IabHelper.class) {
            // Purchase has no equals, so only the same object is removed. A Purchase rebuilt from
            // the same JSON counts as not owned.
            if (!owned.remove(purchase))
                return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<>();
        for (Purchase p : purchases) results.add(consume(p));
        listener.onConsumeMultiFinished(purchases, results);
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
        mAsyncInProgress = false;
    }
}
