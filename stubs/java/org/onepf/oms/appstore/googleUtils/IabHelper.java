// Stand-in for OpenIAB's IabHelper listeners.
package org.onepf.oms.appstore.googleUtils;

/**
 * Only the listeners; the real IabHelper is a class.
 */
public interface IabHelper {
    interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
