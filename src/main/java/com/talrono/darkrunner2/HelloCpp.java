/*
 * Hosts the cocos2d-x game in an Android activity and links it to ads, analytics and in-app
 * billing. Native code calls the static methods showBanner, showInterstitial and inapp. These
 * reach the UI through the stored activity and report purchases back through the native
 * inappSuccess, passing the count that the last inapp call saved in cash. onCreate must run first,
 * because it builds the ad views, the analytics tracker and the billing helper that these static
 * methods use. Ownership flags are set by the startup inventory query and by purchase callbacks,
 * and isFull keeps ads from being loaded in onStart or shown.
 */
package com.talrono.darkrunner2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class HelloCpp extends Cocos2dxActivity {
    static{
        // Loads the native game library when the class is loaded, so the native inappSuccess
        // method can be bound before any purchase callback calls it.
        System.loadLibrary("cocos2dcpp");
    }
    /**
     * Kept static so that static methods called from native code can post work to the UI thread
     * and show toasts.
     */
    private static Activity activity;
    /**
     * Count from the most recent inapp call; each success path passes this value back, so a
     * completed purchase reports whatever count inapp last stored.
     */
    private static int cash;
    private static Tracker tracker;
    private static GoogleAnalytics analytics;
    private static PublisherInterstitialAd dfpInterstitial;
    /**
     * Set true once an interstitial has loaded; delayForAds requires it.
     */
    private static boolean isAdLoaded;
    private static PublisherAdView dfpBanner;

	/**
	 * Request code for the purchase flow; its result comes back through onActivityResult to the
	 * billing helper.
	 */
	private static final int RC_INAPP = 20001;

	private static OpenIabHelper billingHelper;
	private static boolean isBillingSupported;
    private static String toastMsg;

    //ADS
    private long resumeTime;
    private Timer timer;
    /**
     * Static copy of the latest resume time, read by the static delayForAds.
     */
    private static long lastResumeTime;


    /**
     * True once ad removal is owned or bought; every ad load and show path here checks it.
     */
    private static boolean isFull;
	private static boolean unlockLevels30;
	private static boolean unlockLevels70;

	private static final String SLIDEME_PUBLIC_KEY = "YOUR_SLIDEME_PUBLIC_KEY";
    private static final String base64EncodedPublicKey =
            "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    private static final String TAG = "Callback";

	// SKUs for our products: non-consumable unlocks & consumable lives
	private static final String REMOVE_ADS_SKU = "com.dr2.removeads";
	private static final String UNLOCK_LEVELS30_SKU = "com.dr2.unlocklevels30";
	private static final String UNLOCK_LEVELS70_SKU = "com.dr2.unlocklevels70";
	private static final String LIFES_SKU_5 = "com.dr2.lifes5";
	private static final String LIFES_SKU_12 = "com.dr2.lifes12";
	private static final String LIFES_SKU_30 = "com.dr2.lifes30";
	private static final String LIFES_SKU_40 = "com.dr2.lifes40";
	private static final String LIFES_SKU_100 = "com.dr2.lifes100";
	private static final String LIFES_SKU_300 = "com.dr2.lifes300";


	// Listener that's called when we finish querying the items and subscriptions we own

	private static IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		// Flags are only ever set to true here, so a failed query leaves the earlier ownership
		// state unchanged.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (!result.isFailure()) {
				// Do we own the 30 levels unlock?
				Purchase unlockLevels30Purchase = inv.getPurchase(UNLOCK_LEVELS30_SKU);
				if(unlockLevels30Purchase != null){
					unlockLevels30 = true;
				}

				// Do we own the 70 levels unlock?

				Purchase purchase = inv.getPurchase(UNLOCK_LEVELS70_SKU);
				if(purchase != null){
					unlockLevels70 = true;
				}
				// Do we own the ad removal?
				Purchase removeAdsPurchase = inv.getPurchase(REMOVE_ADS_SKU);
				if(removeAdsPurchase != null){
					isFull = true;
					Log.e("callback", "removeads"+isFull);
					// Ad removal is already owned, so the banner is hidden even if an earlier
					// showBanner made it visible.
					dfpBanner.setVisibility(View.GONE);
				}

			}




		}
	};

	// Callback for when a purchase is finished
	private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Unlocks and ad removal set their flag and notify native code at once, while life packs
		// are consumed first so they can be bought again, with success reported from
		// consumeFinishedListener. A failed purchase returns without notifying native code, and an
		// unmatched SKU is ignored.
		@Override

		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {

				return;
			}
			else if (info.getSku().equals(REMOVE_ADS_SKU)) {

				isFull = true;
				dfpBanner.setVisibility(View.GONE);
				inappSuccess(cash);

			}
			else if (info.getSku().equals(UNLOCK_LEVELS30_SKU)) {

				unlockLevels30 = true;
				inappSuccess(cash);
			}
			else if (info.getSku().equals(UNLOCK_LEVELS70_SKU)) {

				unlockLevels70 = true;
				inappSuccess(cash);
			}
			else if (info.getSku().equals(LIFES_SKU_5) ||
				info.getSku().equals(LIFES_SKU_12) ||
				info.getSku().equals(LIFES_SKU_30) ||
				info.getSku().equals(LIFES_SKU_40) ||
				info.getSku().equals(LIFES_SKU_100) ||
				info.getSku().equals(LIFES_SKU_300) ){

				billingHelper.consumeAsync(info, consumeFinishedListener);
			}
		}
	};

    // Called when consumption is complete
    private static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Native code learns of a life pack purchase only after consumption succeeds.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
				inappSuccess(cash);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else so the static entry points have a context.
        activity = this;

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(getString(R.string.ga_trackingId));
        tracker.enableAutoActivityTracking(true);
        dfpInterstitial = new PublisherInterstitialAd(this);
        dfpInterstitial.setAdUnitId(getString(R.string.dfp_interstitial));

        // A failed load is retried at once with a fresh request, so there is always a pending
        // interstitial.
        dfpInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isAdLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                dfpInterstitial.loadAd(adRequest);
            }
        });

        // The banner starts hidden and is shown only by showBanner, which also places it at the
        // top or the bottom.
        dfpBanner = new PublisherAdView(this);
        dfpBanner.setAdUnitId(getString(R.string.dfp_banner));
        dfpBanner.setAdSizes(AdSize.BANNER);
        dfpBanner.setVisibility(View.GONE);
        RelativeLayout bannerLayout = new RelativeLayout(this);
        bannerLayout.addView(dfpBanner);
        // The full-screen RelativeLayout is laid over the game's GL view, so the banner draws on
        // top of the game.
        addContentView(bannerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Maps each store name to the public key that OpenIabHelper uses to verify purchase
        // signatures.
        Map<String, String> storeKeys = new HashMap<String, String>();
		storeKeys.put("com.google.play", base64EncodedPublicKey);
		storeKeys.put("SlideME", SLIDEME_PUBLIC_KEY );

		// Create the helper, passing it our context and the public key to verify signatures with
		billingHelper = new OpenIabHelper(this, storeKeys);


        // Setup runs asynchronously. On success it records billing support, runs the update check
        // only when the connected store's name contains "google", and queries the inventory to
        // restore owned items.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					isBillingSupported = false;
				} else {
					isBillingSupported = true;
					if(billingHelper.getConnectedAppstoreName().contains("google")) {
						new UpdateAlertTask().execute(HelloCpp.this);
					}
					billingHelper.queryInventoryAsync(inventoryFinishedListener);



				}


			}


		});


}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// HelloCpp should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    protected void onStart() {
    	
        super.onStart();
        analytics.reportActivityStart(this);
        // Banner and interstitial are requested on every start unless ads were removed; both loads
        // use the same request.
        if(!isFull) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            dfpBanner.loadAd(adRequest);
            dfpInterstitial.loadAd(adRequest);
        }
        
    }

    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        long curTime = Calendar.getInstance().getTimeInMillis();
        lastResumeTime = curTime;
        // An interstitial is scheduled only after the activity has resumed at least once before,
        // with ads active, after a gap of more than 30 s. For example, resuming 45000 ms after the
        // last resume shows the ad 3000 ms later, while a gap of 20000 ms shows nothing.
        if((curTime-resumeTime)>30000.0 && resumeTime !=0 && !isFull){

            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code that needs to run in UI thread
                            dfpInterstitial.show();
                            // Cancelling after the single show stops the timer's thread.
                            timer.cancel();

                        }
                    });
                }
            }, 3000);

        }
        // Updated after the check, so the next resume measures the gap from this one.
        resumeTime = curTime;

    }
    protected void onStop() {
    	super.onStop();
        analytics.reportActivityStop(this);
    	
    }

    protected void onActivityResult(int request, int response, Intent data) {
    	
        // The billing helper handles the RC_INAPP result first; other results go to the
        // superclass.
        if (!billingHelper.handleActivityResult(request, response, data)) {
            super.onActivityResult(request, response, data);
        }
    }




    
    /**
     * Called from native code; shows the interstitial only when delayForAds allows it and ads are
     * not removed.
     */
    public static void showInterstitial(){
        Log.e(TAG, "show interstitial");
        if (delayForAds() && !isFull) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dfpInterstitial.show();

                }
            });
        }

    }
    
    /**
     * A top value of 1 anchors the banner to the top edge, and any other value anchors it to the
     * bottom, centred horizontally in both cases.
     */
    public static void showBanner(final int top){
        Log.e(TAG, "show Banner " + top);
        if (!isFull) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    if (top == 1) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    dfpBanner.setLayoutParams(layoutParams);
                    dfpBanner.setVisibility(View.VISIBLE);

                }
            });
        }

    }
    
    public static void inapp(String id,int count){
        Log.e(TAG, "inapp"+count+"id"+id);
        // Saved so the asynchronous purchase callbacks can pass the same count back to native
        // code.
        cash = count;
        // Items that are already owned skip the purchase flow: a toast is shown and success is
        // reported straight away with the saved count.
        if (unlockLevels30 && id.equals(UNLOCK_LEVELS30_SKU)) {
            toastMsg = "You already owned this item";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,toastMsg,
                            Toast.LENGTH_SHORT).show();
                }
            });
            inappSuccess(cash);
        }
        else if(unlockLevels70 && id.equals(UNLOCK_LEVELS70_SKU)){
            toastMsg = "You already owned this item";

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,toastMsg,
                            Toast.LENGTH_SHORT).show();
                }
            });
            inappSuccess(cash);
        }

        else if(isFull && id.equals(REMOVE_ADS_SKU)){
            toastMsg = "You already owned this item";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                Toast.makeText(activity,toastMsg,
                        Toast.LENGTH_SHORT).show();
            }
            });
             inappSuccess(cash);
        }
        else {
            // The purchase flow starts only after billing setup has succeeded; before setup
            // finishes, or if it fails, a toast is shown and native code gets no callback.
            if (isBillingSupported) {
                billingHelper.launchPurchaseFlow(activity, id, RC_INAPP, purchaseFinishedListener, null);

            } else {
                toastMsg = "Inapp Billing is not supported";
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, toastMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }

        }



    /**
     * True only when at least 30000 ms have passed since the last resume and an interstitial has
     * loaded. For example, 29999 ms after resuming it returns false even if an ad is ready.
     */
    public static boolean delayForAds(){
        if((Calendar.getInstance().getTimeInMillis()-lastResumeTime) >= 30000 && isAdLoaded){
            return true;
        }
       return false;
    }


    
    /**
     * Implemented in the native game library; receives the count passed to the last inapp call.
     */
    private static native void inappSuccess(int count);
}
