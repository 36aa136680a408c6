/*
 * Drives the HelloCpp activity under Robolectric and checks its launch layout, banner placement,
 * interstitial timing, purchases and upgrade check. The ad, analytics and billing library stubs
 * log what they would send, and the market stub answers over HTTPS. Each test starts in
 * newProcess, which clears HelloCpp's static flags and runs async tasks inline. It then launches
 * through launch or launchWithStore, which idle the main looper so delayed ad loads finish.
 * Results are read back from ShadowLog tags, shadow dialogs and toasts, and started activities,
 * and pay answers the purchase activity that the billing stub starts.
 */
package com.talrono.darkrunner2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpsServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import market.MarketServer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {
    /**
     * Both SKUs stay owned once bought: a second inapp for UNLOCK only toasts "already owned".
     */
    private static final String UNLOCK = "com.dr2.unlocklevels70", REMOVE_ADS = "com.dr2.removeads";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() { // HelloCpp's static state would outlast a test
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // update checks end within their test
        // The flags are reset by name through reflection, so renaming any of them in HelloCpp
        // makes setStaticField throw here.
        for (String field : new String[] {"isFull", "unlockLevels30", "unlockLevels70", "isAdLoaded"}) {
            ReflectionHelpers.setStaticField(HelloCpp.class, field, false);
        }
    }

    /**
     * Launches through the package's launcher intent, so the manifest's launcher entry is checked
     * as well; setup runs create, start, postCreate, resume and visible.
     */
    private ActivityController<HelloCpp> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HelloCpp.class.getName(), intent.getComponent().getClassName());
        ActivityController<HelloCpp> controller = Robolectric.buildActivity(HelloCpp.class, intent).setup();
        // One second covers the ad stub's 100 ms load delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // ads answer a moment later
        return controller;
    }

    /**
     * A package named com.android.vending is what the billing stub's setup looks for; without it
     * setup fails and inapp shows the not-supported toast.
     */
    private HelloCpp launchWithStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        return launch().get();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /**
     * The banner is the first child of the content view's second child; the casts fail if HelloCpp
     * changes that layout order.
     */
    private static View banner(Activity activity) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1)).getChildAt(0);
    }

    /**
     * The sku extra must equal the SKU that was requested, or the billing stub treats the result
     * as a failure; idle then runs posted follow-ups such as consuming.
     */
    private static void pay(Activity activity, int result, String sku) {
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(purchase, result, new Intent().putExtra("sku", sku));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheEngineViewWithTheBannerHidden() {
        HelloCpp activity = launch().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void startAndStopAreReported() {
        launch().pause().stop();
        // The analytics stub formats each hit as tracking id, "screenview", event and activity
        // class name; exactly two entries means one auto-tracking tracker.
        String hit = app.getString(R.string.ga_trackingId) + " screenview %s " + HelloCpp.class.getName();
        assertEquals(List.of(String.format(hit, "start"), String.format(hit, "stop")), logs("GoogleAnalytics"));
    }

    @Test
    public void startLoadsBannerAndInterstitial() {
        HelloCpp activity = launch().get();
        // The banner is requested before the interstitial.
        assertEquals(List.of("load " + app.getString(R.string.dfp_banner), "load " + app.getString(R.string.dfp_interstitial)),
                logs("Ads"));
        // The text "Ad" shows the banner stub's load callback ran, which needs the active network
        // that Robolectric reports as connected by default.
        assertEquals("Ad", ((TextView) banner(activity)).getText().toString());
    }

    @Test
    public void showBannerPlacesItCentredAtTopOrBottom() {
        View banner = banner(launch().get());
        // 1 places the banner at the top; RelativeLayout stores an active verb rule as TRUE (-1)
        // and a cleared one as 0, so 0 must also clear ALIGN_PARENT_TOP.
        HelloCpp.showBanner(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(List.of(-1, -1), List.of(rules[RelativeLayout.CENTER_HORIZONTAL], rules[RelativeLayout.ALIGN_PARENT_TOP]));
        HelloCpp.showBanner(0);
        rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(List.of(0, -1), List.of(rules[RelativeLayout.ALIGN_PARENT_TOP], rules[RelativeLayout.ALIGN_PARENT_BOTTOM]));
    }

    @Test
    public void interstitialWaitsThirtySecondsAfterAResumeAndShowsOnALateReturn() throws Exception {
        ActivityController<HelloCpp> controller = launch();
        // Right after launch the last resume is under thirty seconds old, so no dialog appears.
        HelloCpp.showInterstitial();
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(30000); // HelloCpp reads the real clock
        HelloCpp.showInterstitial();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.dismiss();

        // After the return, a dialog appears only once the four second wait is over, so the latest
        // dialog is still the dismissed one.
        controller.pause().stop().start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.resume();
        assertSame(shown, ShadowDialog.getLatestDialog());
        // Four real seconds, then idling runs the delayed show; the stub shows an ad only once per
        // load, so a new dialog means the interstitial was loaded again.
        Thread.sleep(4000);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Two resumes, the first launch and the return, give two activateApp logs.
        assertEquals(List.of("activateApp YOUR_FACEBOOK_APP_ID", "activateApp YOUR_FACEBOOK_APP_ID"), logs("AppEventsLogger"));
    }

    @Test
    public void interstitialThatFailsToLoadIsLoadedAgain() {
        // With no active network the ad stub fails every load; more than two interstitial loads
        // within launch's one second idle shows the request is repeated after each failure.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        assertTrue(logs("Ads").stream().filter(("load " + app.getString(R.string.dfp_interstitial))::equals).count() > 2);
    }

    @Test
    public void boughtUnlockIsCreditedAndThenOwned() {
        HelloCpp activity = launchWithStore();
        // 5 and 6 come back in the inappSuccess log; the second call credits an owned item at
        // once, without starting another purchase flow.
        HelloCpp.inapp(UNLOCK, 5);
        pay(activity, Activity.RESULT_OK, UNLOCK);
        HelloCpp.inapp(UNLOCK, 6);
        assertEquals("You already owned this item", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("inappSuccess 5", "inappSuccess 6"), logs("cocos2dcpp"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void boughtAdRemovalHidesTheBannerAndStopsAds() throws Exception {
        HelloCpp activity = launchWithStore();
        HelloCpp.showBanner(1);
        HelloCpp.inapp(REMOVE_ADS, 2);
        pay(activity, Activity.RESULT_OK, REMOVE_ADS);
        HelloCpp.showBanner(1);
        assertEquals(View.GONE, banner(activity).getVisibility());
        assertEquals(List.of("inappSuccess 2"), logs("cocos2dcpp"));
        // Sets the last resume time far in the past, so a resume waits only the delayed check
        // before trying an interstitial.
        ReflectionHelpers.setField(activity, "resumeTime", 1L);
        activity.onResume();
        Thread.sleep(4000);
        shadowOf(getMainLooper()).idle();
        // No dialog after the wait shows that interstitials stop once ads are removed.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLog.clear();
        // A fresh launch reads the owned removal back from billing and requests no ads at all.
        launch();
        assertEquals(List.of(), logs("Ads"));
    }

    @Test
    public void boughtLivesAreConsumedThenCredited() {
        HelloCpp activity = launchWithStore();
        HelloCpp.inapp("com.dr2.lifes5", 7);
        pay(activity, Activity.RESULT_OK, "com.dr2.lifes5");
        assertEquals(List.of("inappSuccess 7"), logs("cocos2dcpp"));
        // The lives SKU is consumed after crediting, so the billing stub's owned-SKU preferences
        // end empty.
        assertEquals(Map.of(), app.getSharedPreferences("com.google.play", 0).getAll());
    }

    @Test
    public void cancelledPurchaseCreditsNothing() {
        HelloCpp activity = launchWithStore();
        HelloCpp.inapp(UNLOCK, 4);
        pay(activity, Activity.RESULT_CANCELED, UNLOCK);
        // A cancelled result is a failure in the billing stub, so nothing reaches the engine log.
        assertEquals(List.of(), logs("cocos2dcpp"));
    }

    @Test
    public void withoutTheStoreAppBillingIsNotSupported() {
        launch();
        HelloCpp.inapp(UNLOCK, 1);
        assertEquals("Inapp Billing is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedItemsAreRestored() {
        // The billing stub keeps owned SKUs in preferences named after the store; commit writes
        // them before launch so the inventory query sees them.
        app.getSharedPreferences("com.google.play", 0).edit().putBoolean(UNLOCK, true).putBoolean(REMOVE_ADS, true).commit();
        HelloCpp activity = launchWithStore();
        HelloCpp.inapp(UNLOCK, 3);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        HelloCpp.showBanner(1);
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    /**
     * Runs one launch against the market server and stops the server even if launch throws;
     * returns the latest alert dialog, or null when none was shown.
     */
    private AlertDialog updateCheck(Map<String, String[]> listings) throws Exception {
        HttpsServer server = MarketServer.start(listings);
        try {
            launchWithStore();
            return ShadowAlertDialog.getLatestAlertDialog();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void newerVersionOffersTheUpgrade() throws Exception {
        // 1.1 is above the app's own version, while 1.0 counts as equal in the next test; the br
        // tags in the what's-new text become newlines in the message.
        AlertDialog dialog = updateCheck(Map.of(app.getPackageName(), new String[] {"1.1", "New levels<br/>Faster"}));
        assertEquals("Upgrade Notice", shadowOf(dialog).getTitle().toString());
        assertEquals("New levels\nFaster", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog; it is shown again to press the positive one,
        // which opens the app's market page.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.talrono.darkrunner2",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionOrUnlistedAppOffersNoUpgrade() throws Exception {
        assertNull(updateCheck(Map.of(app.getPackageName(), new String[] {"1.0", "Nothing new"})));
        // An unlisted package gets a 404 from the server, which also ends without a dialog.
        assertNull(updateCheck(Map.of()));
    }
}
