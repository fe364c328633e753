/*
 * Connects in-app billing results to the shared app model and the fragment tagged FEEDS. The
 * constructor builds two callbacks for an IabHelper. The inventory callback records in
 * ApplicationModel whether billing works and what inventory came back, then passes the details for
 * skuKey to the feeds fragment. The purchase callback checks the result and matches the purchase's
 * developer payload against the current login before the purchase is logged to analytics and
 * handed to the fragment for validation. Both callbacks stop early when mHelper is null.
 */
package com.renbeno.android;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.analytics.EventAccountAction;
import com.renbeno.android.util.IabHelper;
import com.renbeno.android.util.IabResult;
import com.renbeno.android.util.Inventory;
import com.renbeno.android.util.Purchase;

public class BaseBillingActivity extends BasePushActivity {
    /**
     * SKU whose details are sent to the feeds fragment after an inventory query; while it is null,
     * no details are sent. It is not assigned in this class.
     */
    protected String skuKey;
    /**
     * Billing helper shared with subclasses; both callbacks treat a null value as disposed and
     * return without acting.
     */
    protected IabHelper mHelper;
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener;
    /**
     * Created once in the constructor so the same instance can be handed to each purchase launch,
     * as onBuyDonateFeed and onSubscribeFeed do.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;

    public BaseBillingActivity() {
        super();
        this.queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.d(McdApp.LOG, "Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    // On failure the model is flagged as having no billing and no inventory is
                    // stored, so an earlier stored inventory stays in place.
                    ApplicationModel.getInstance().setBillingAvailable(false);
                    billingComplain(getString(R.string.billingNotAvailable));
                    return;
                }

                ApplicationModel.getInstance().setBillingAvailable(true);
                Log.d(McdApp.LOG, "Query inventory was successful.");
                ApplicationModel.getInstance().setInventory(inventory);
                // Details are forwarded only when skuKey is set, the inventory has details for it,
                // and FEEDS currently resolves to a FeedsFragment; otherwise the inventory is only
                // stored.
                if(skuKey != null) {
                    if(inventory.hasDetails(skuKey)) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FEEDS);
                        if(fragment != null) {
                            if(fragment instanceof FeedsFragment) {
                                ((FeedsFragment)fragment).setSkuDetail(inventory.getSkuDetails(skuKey));
                            }
                        }
                    }
                }
            }
        };
        this.purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(McdApp.LOG, "Purchase finished: " + result + ", purchase: "
                        + purchase);

                // if we were disposed of in the meantime, quit.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FEEDS);
                if (mHelper == null) return;
                if (result.isFailure()) {
                    if(fragment != null) {
                        if(fragment instanceof FeedsFragment) {
                            ((FeedsFragment)fragment).errorInPurchase(result, purchase);
                        }
                    }
                    Log.e(McdApp.LOG, "Error purchasing product:" + result.getMessage() + " \nResponse:" + result.getResponse());
                    return;
                }
                else if (purchase == null || ApplicationModel.getInstance().getLoginData() == null) {
                    billingComplain("Error purchasing. Authenticity verification failed.");
                    return;
                }
                else if(!purchase.getDeveloperPayload().equals(ApplicationModel.getInstance().getLoginData().getLogin())) {
                    billingComplain("Error purchasing. Authenticity verification failed.");
                    return;
                }

                // Analytics and validation run only when a FeedsFragment is present; without it
                // the purchase is still logged as successful but nothing validates it.
                if(fragment != null) {
                    if(fragment instanceof FeedsFragment) {
                        AnalyticsHelper.accountAction(BaseBillingActivity.this, EventAccountAction.PURCHASE, purchase.getSku());
                        ((FeedsFragment)fragment).validatePurchase(purchase);
                    }
                }
                Log.d(McdApp.LOG, "Purchase successful.");
            }
        };
    }
}
