// Stand-in for the in-app billing helper set (Google Play In-app Billing v3): billing that always answers unpaid.
package com.renbeno.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * No store is reached. Setup succeeds; an inventory query lists the asked skus with no purchases;
 * a purchase flow ends as cancelled by the user (response 1). Answers come later on the main
 * thread, and not at all after dispose. Only a test may make a purchase go through, with
 * setTestPurchaseResult.
 */
public class IabHelper {

    private static boolean nextPurchaseBought;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: whether the next purchase flow ends bought, with a purchase of the flow's sku
     * and extra data as developer payload. That flow uses the setting up.
     */
    public static void setTestPurchaseResult(boolean bought) {
        nextPurchaseBought = bought;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Setup is not checked here; the sample helper throws IllegalStateException when setup has
        // not finished.
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku));
            }
        }
        // The store answers after a round trip, so after the work the caller queued meanwhile.
        answer(() -> answer(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory)));
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        // The answer comes without handleActivityResult, whereas the sample helper reports a
        // purchase only from that call.
        if (nextPurchaseBought) {
            nextPurchaseBought = false;
            final Purchase purchase = new Purchase(itemType, sku, extraData);
            answer(() -> listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase));
        } else {
            answer(() -> listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null));
        }
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, "subs", requestCode, listener, extraData);
    }

    /**
     * The stand-in starts no store activity, so no result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void answer(Runnable answer) {
        handler.post(() -> {
            if (!disposed) {
                answer.run();
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
