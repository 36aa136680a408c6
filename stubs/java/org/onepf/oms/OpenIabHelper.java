// Stand-in for OpenIAB with one store, "com.google.play", that answers unpaid; it keeps what is owned in preferences.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OpenIabHelper {
    private static final String STORE = "com.google.play";
    private static final String STORE_APP = "com.android.vending";

    private final Context context;
    private final Map<String, String> storeKeys;
    private final SharedPreferences owned;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private int purchaseRequestCode;
    private String purchaseSku;
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener;

    public OpenIabHelper(Context context, Map<String, String> storeKeys) {
        this.context = context;
        this.storeKeys = storeKeys;
        owned = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        handler.post(() -> {
            connected = storeKeys.containsKey(STORE) && context.getPackageManager().getInstalledPackages(0).stream()
                    .anyMatch(info -> STORE_APP.equals(info.packageName));
            listener.onIabSetupFinished(new IabResult(connected ? 0 : 3));
        });
    }

    public String getConnectedAppstoreName() {
        return connected ? STORE : null;
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(0), new Inventory(owned.getAll().keySet())));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        // Starts an activity from a plain intent carrying the SKU, whereas the real helper
        // launches the store's purchase PendingIntent.
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        IabHelper.OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && data != null && purchaseSku.equals(data.getStringExtra("sku"))) {
            owned.edit().putBoolean(purchaseSku, true).apply();
            listener.onIabPurchaseFinished(new IabResult(0), new Purchase(purchaseSku));
        } else {
            // Every outcome other than OK, a user cancel included, reports response 6, whereas the
            // real helper reports a cancel with its own user-cancelled code.
            listener.onIabPurchaseFinished(new IabResult(6), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        handler.post(() -> {
            owned.edit().remove(purchase.getSku()).apply();
            listener.onConsumeFinished(purchase, new IabResult(0));
        });
    }
}
