/*
 * Robolectric tests of the game's in-app billing, rewarded video and analytics commands, each sent
 * through StartedGame.call and checked against events Engine records or static state of IabHelper,
 * the ad classes and the analytics loggers. A purchase runs as: purchaseProduct starts a store
 * screen for result with request code 10001, the test answers it with receiveResult, and the game
 * emits BUY_CASH_FAIL or PROC_IAB_ORDER, then BUY_CASH_SUCCESS after consumePurchase. Purchases
 * signed with KEYS fail verification until setUpBillingWithTheTestKey hands the game the public
 * half of that pair. Tests that use products wait for them with awaitProducts after launch.
 */
package com.calrelin.android.pixeltree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.analytics.core.AnalyticsTracker;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.calrelin.android.engine.DirectorJNI;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.GamesClient;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.velnotro.tree.Results;
import com.velnotro.tree.host.Engine;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StoreAdsAnalyticsTest extends StartedGame {
    private static final String DIAMOND = "com.velnotro.tree.diamond_100";
    private static final String BIG = "com.velnotro.tree.diamond_550";
    /** The test's own key pair: its public half is handed to the game's billing by the test's own setup call. */
    private static final KeyPair KEYS = keyPair();

    /**
     * Engine, GamesClient, IabHelper and the analytics loggers keep static state, so every test
     * starts from no owned purchases, a two-product catalog with these price tags and an available
     * billing service.
     */
    @Before
    public void reset() {
        Engine.reset();
        GamesClient.authorized = true;
        IabHelper.catalog.clear();
        IabHelper.owned.clear();
        IabHelper.serviceAvailable = true;
        IabHelper.catalog.put(DIAMOND, "NT$30");
        IabHelper.catalog.put(BIG, "NT$150");
        AnalyticsTracker.events.clear();
        AppEventsLogger.logged.clear();
    }

    private void awaitProducts() {
        // Product loading finishes on the main looper, so this runs it until isProductReady
        // reports true; calls made earlier see no products.
        Results.runMainUntil(() -> call("isProductReady", "{}").contains("true"));
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Each call makes a fresh 1024-bit RSA pair, so calling keyPair() again gives a key
            // the game's billing never received, which tests use to sign purchases that must fail.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The started game's billing set up again, by the test, with the test's public key. */
    private void setUpBillingWithTheTestKey() {
        // 10001 is the request code the purchase flow then starts the store screen with; the
        // product ids passed are the activity's own.
        activity.getIabManager().setup(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()), 10001, activity.getProductIds());
        // Setup completes on the main looper, so idling it lets the new key take effect before the
        // next purchase.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A purchase as the store returns it, its JSON signed with the given key. */
    private static Purchase purchase(String sku, String order, String payload, PrivateKey key) throws Exception {
        String json = new JSONObject().put("orderId", order).put("productId", sku)
                .put("developerPayload", payload).put("purchaseState", 0).toString();
        // Signs with SHA1withRSA over the UTF-8 bytes of exactly the JSON string kept as the
        // purchase's original JSON, so checking that string against the public half of the key
        // succeeds.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes("UTF-8"));
        return new Purchase("inapp", json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    private static Intent paidAnswer(Purchase paid) {
        // Builds the store screen's result data, carrying the purchase JSON and its signature
        // under the billing response keys.
        return new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, paid.getOriginalJson())
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, paid.getSignature());
    }

    /** The store screen's answer to the purchase flow the activity started. */
    private Intent storeScreen() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails the test if the activity's next screen for result used any request code but 10001,
        // the code the game's own setup and setUpBillingWithTheTestKey both use.
        assertEquals(10001, started.requestCode);
        return started.intent;
    }

    @Test
    public void productsLoadFromTheStore() throws Exception {
        launch();
        awaitProducts();
        assertEquals(DIAMOND, new JSONObject(call("getProductID", "{\"index\":0}")).getString("productID"));
        // Indices past the two catalog products, like unknown product ids for price tags, yield an
        // empty string.
        assertEquals("", new JSONObject(call("getProductID", "{\"index\":2}")).getString("productID"));
        assertEquals("", new JSONObject(call("getProductID", "{\"index\":9}")).getString("productID"));
        assertEquals("NT$150", new JSONObject(call("getPriceTag", "{\"productID\":\"" + BIG + "\"}")).getString("priceTag"));
        assertEquals("", new JSONObject(call("getPriceTag", "{\"productID\":\"nope\"}")).getString("priceTag"));
    }

    @Test
    public void withoutTheBillingServicePurchasesFailUntilResumeSetsUp() throws Exception {
        IabHelper.serviceAvailable = false;
        launch();
        // With the billing service unavailable at launch, products never become ready and a
        // purchase fails with billNotAvail.
        assertEquals("{\"isProductReady\":false}", call("isProductReady", "{}"));
        assertEquals("", new JSONObject(call("getProductID", "{\"index\":0}")).getString("productID"));
        call("purchaseProduct", "{\"productID\":\"" + DIAMOND + "\",\"iabTicket\":\"t-1\"}");
        assertTrue(Engine.events("BUY_CASH_FAIL").get(0).getBoolean("billNotAvail"));

        IabHelper.serviceAvailable = true;
        // Resume sets billing up again now that the service is available; idling lets that setup
        // finish before the purchase.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        call("purchaseProduct", "{\"productID\":\"" + DIAMOND + "\",\"iabTicket\":\"t-1\"}");
        assertEquals(DIAMOND, storeScreen().getStringExtra("sku"));
        // The count staying at one shows the second purchase reached the store screen instead of
        // failing.
        assertEquals(1, Engine.events("BUY_CASH_FAIL").size());
    }

    @Test
    public void unpaidPurchasesFailAsTheStoreAnswers() throws Exception {
        launch();
        awaitProducts();
        call("purchaseProduct", "{\"productID\":\"" + DIAMOND + "\",\"iabTicket\":\"t-1\"}");
        shadowOf(activity).receiveResult(storeScreen(), Activity.RESULT_CANCELED, null);
        // A cancelled store screen fails the purchase with cancelled set.
        assertTrue(Engine.events("BUY_CASH_FAIL").get(0).getBoolean("cancelled"));

        call("purchaseProduct", "{\"productID\":\"" + DIAMOND + "\",\"iabTicket\":\"t-2\"}");
        // RESULT_OK alone is not success: a billing-unavailable response code inside it fails with
        // billNotAvail and produces no order.
        shadowOf(activity).receiveResult(storeScreen(), Activity.RESULT_OK,
                new Intent().putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
        assertTrue(Engine.events("BUY_CASH_FAIL").get(1).getBoolean("billNotAvail"));
        assertTrue(Engine.events("PROC_IAB_ORDER").isEmpty());
    }

    @Test
    public void purchasesThatDoNotVerifyFailAndAreNotOwned() throws Exception {
        launch();
        awaitProducts();
        call("purchaseProduct", "{\"productID\":\"" + DIAMOND + "\",\"iabTicket\":\"t-1\"}");
        // This purchase is signed with the test key while the game's billing still holds its own
        // key, so verification fails.
        shadowOf(activity).receiveResult(storeScreen(), Activity.RESULT_OK, paidAnswer(purchase(DIAMOND, "GPA.1", "{}", KEYS.getPrivate())));
        assertEquals("Signature verification failed", Engine.events("BUY_CASH_FAIL").get(0).getString("errMsg"));

        setUpBillingWithTheTestKey();
        Purchase other = purchase(DIAMOND, "GPA.2", "{}", keyPair().getPrivate());
        Purchase forged = new Purchase("inapp", other.getOriginalJson(), "forged-signature");
        // Three answers that each fail: a signature from a key the game does not hold, a signature
        // string no signing produced, and an empty result with no purchase data.
        for (Intent answer : new Intent[] { paidAnswer(other), paidAnswer(forged), new Intent() }) {
            call("purchaseProduct", "{\"productID\":\"" + DIAMOND + "\",\"iabTicket\":\"t-2\"}");
            shadowOf(activity).receiveResult(storeScreen(), Activity.RESULT_OK, answer);
        }
        // Failures land at index 0 for the first attempt and 1 to 3 for the loop, so index 2 is
        // the forged signature's and the total is four, with no order and nothing owned.
        assertEquals("Signature verification failed", Engine.events("BUY_CASH_FAIL").get(2).getString("errMsg"));
        assertEquals(4, Engine.events("BUY_CASH_FAIL").size());
        assertTrue(Engine.events("PROC_IAB_ORDER").isEmpty());
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void paidPurchasesAreOrderedThenConsumedOneAtATime() throws Exception {
        launch();
        awaitProducts();
        setUpBillingWithTheTestKey();
        Purchase first = null;
        for (String sku : new String[] { DIAMOND, BIG }) {
            // Each product gets its own ticket so the order can be traced back to the purchase
            // that made it.
            call("purchaseProduct", "{\"productID\":\"" + sku + "\",\"iabTicket\":\"t-" + sku + "\"}");
            Intent flow = storeScreen();
            // The signed purchase carries the developerPayload the activity put on the store
            // intent; the iabTicket asserted below is read back from that payload.
            Purchase paid = purchase(sku, "GPA." + sku, flow.getStringExtra("developerPayload"), KEYS.getPrivate());
            // first keeps the DIAMOND purchase so its signature can be compared with the order's.
            first = first == null ? paid : first;
            shadowOf(activity).receiveResult(flow, Activity.RESULT_OK, paidAnswer(paid));
        }
        // The first order is for DIAMOND and carries the order id, the ticket payload, the store
        // signature and the original JSON unchanged.
        JSONObject order = Engine.events("PROC_IAB_ORDER").get(0);
        assertEquals("GPA." + DIAMOND, order.getString("orderID"));
        assertEquals(DIAMOND, order.getString("productID"));
        assertEquals("t-" + DIAMOND, new JSONObject(order.getString("jsonPayload")).getString("iabTicket"));
        assertEquals(first.getSignature(), order.getString("signature"));
        assertEquals(DIAMOND, new JSONObject(order.getString("orgJson")).getString("productId"));

        // Both consumes are sent before idling; the successes arrive in the order consumed and
        // nothing is left owned.
        call("consumePurchase", "{\"productID\":\"" + DIAMOND + "\"}");
        call("consumePurchase", "{\"productID\":\"" + BIG + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DIAMOND, Engine.events("BUY_CASH_SUCCESS").get(0).getString("productID"));
        assertEquals(BIG, Engine.events("BUY_CASH_SUCCESS").get(1).getString("productID"));
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void ownedPurchasesAreResentAndDevTestConsumesTheTestPurchase() throws Exception {
        // Purchases already owned before launch: BIG signed with the test key, DIAMOND with a key
        // the game never gets, and the store's static test product with an empty signature.
        IabHelper.owned.put(BIG, purchase(BIG, "GPA.old", "{\"iabTicket\":\"t-old\"}", KEYS.getPrivate()));
        IabHelper.owned.put(DIAMOND, purchase(DIAMOND, "GPA.other", "{}", keyPair().getPrivate()));
        IabHelper.owned.put("android.test.purchased", new Purchase("inapp", "{\"productId\":\"android.test.purchased\"}", ""));
        // A dev-test build with billing unavailable at launch, so the first setup that succeeds is
        // the one using the test key.
        Engine.buildTarget = DirectorJNI.BUILD_T_DEVTEST;
        IabHelper.serviceAvailable = false;
        launch();
        IabHelper.serviceAvailable = true;
        setUpBillingWithTheTestKey();
        awaitProducts();
        // Only the verified BIG purchase is resent as an order; the test product is consumed and
        // removed from owned, while BIG stays owned since nothing consumes it here.
        Results.runMainUntil(() -> !Engine.events("PROC_IAB_ORDER").isEmpty());
        assertEquals(1, Engine.events("PROC_IAB_ORDER").size());
        assertEquals("GPA.old", Engine.events("PROC_IAB_ORDER").get(0).getString("orderID"));
        assertFalse(IabHelper.owned.containsKey("android.test.purchased"));
        assertTrue(IabHelper.owned.containsKey(BIG));
    }

    @Test
    public void rewardedVideoIsFetchedShownAndFinished() throws Exception {
        launch();
        // Fetching completes on the main looper; after idling, the fetch result carries the
        // requested tag.
        call("heyzapPlayRewardVideo", "{\"tag\":\"hz-rain-now\"}");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject fetched = Engine.events("HEYZAP_FETCH_REWARDED_AD_RESULT").get(0);
        assertTrue(fetched.getBoolean("success"));
        assertEquals("hz-rain-now", fetched.getString("tag"));
        // Playing a tag that was never fetched returns false.
        assertFalse(activity.platformContext.heyzapPlayRewardVideo("hz-never-fetched"));

        assertTrue(activity.platformContext.isHeyzapRewardVideoAvail("hz-rain-now"));
        assertTrue(activity.platformContext.heyzapPlayRewardVideo("hz-rain-now"));
        assertEquals(1, Engine.events("HEYZAP_REWARDED_AD_BEGUN").size());
        // Advancing the main looper by the ad's length lets it run to its end, giving a finished
        // event with complete true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IncentivizedAd.AD_LENGTH_MS));
        JSONObject finished = Engine.events("HEYZAP_REWARDED_AD_FINISHED").get(0);
        assertTrue(finished.getBoolean("complete"));
        assertEquals("hz-rain-now", finished.getString("tag"));

        call("heyzapPlayRewardVideo", "{\"tag\":\"hz-rain-now\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.platformContext.heyzapPlayRewardVideo("hz-rain-now"));
        // Back during a playing ad ends it with complete false and is taken by the ad, so the
        // activity does not finish.
        activity.onBackPressed();
        assertFalse(Engine.events("HEYZAP_REWARDED_AD_FINISHED").get(1).getBoolean("complete"));
        assertFalse(activity.isFinishing());

        // Opens the ad SDK's mediation test screen as a plain started activity.
        activity.platformContext.heyzapOpenDebug();
        assertEquals("com.heyzap.sdk.ads.MediationTestActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startupFetchesTheTwoTagsOnlyOnWifi() {
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // Without wifi at launch nothing is fetched and the start flags disable automatic
        // fetching.
        assertTrue(Engine.events("HEYZAP_FETCH_REWARDED_AD_RESULT").isEmpty());
        assertEquals(HeyzapAds.DISABLE_AUTOMATIC_FETCH, HeyzapAds.startFlags);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected wifi network before the second launch.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        // On wifi the SDK starts with flags 0 and both tags are fetched, rain first and pigeon
        // second.
        assertEquals(0, HeyzapAds.startFlags);
        assertEquals("hz-rain-now", Engine.events("HEYZAP_FETCH_REWARDED_AD_RESULT").get(0).optString("tag"));
        assertEquals("hz-cash-pigeon", Engine.events("HEYZAP_FETCH_REWARDED_AD_RESULT").get(1).optString("tag"));
    }

    @Test
    public void analyticsCommandsAndStartupConfigurationReachTheTrackers() throws Exception {
        launch();
        // Launch configures the tracker with the build, one currency, seven item types and the
        // game key string as asserted.
        assertEquals("1.2.3", AnalyticsTracker.build);
        assertArrayEquals(new String[] { "diamond" }, AnalyticsTracker.currencies);
        assertEquals(Arrays.asList("inapp", "coupon", "reward", "achieve", "speed_up", "unlock", "exchange"), Arrays.asList(AnalyticsTracker.itemTypes));
        assertEquals("YOUR_ANALYTICS_GAME_KEY", AnalyticsTracker.gameKey);

        // A zero valueToSum is logged without a value and a nonzero one with it; in-app cents stay
        // an integer beside USD, and resource add and spend become Source and Sink with their
        // amounts as doubles.
        call("GA_LogEvent", "{\"eventID\":\"tree:grow\",\"valueToSum\":0}");
        call("GA_LogEvent", "{\"eventID\":\"tree:grow\",\"valueToSum\":-2.5}");
        call("GA_LogEventInApp", "{\"productID\":\"" + DIAMOND + "\",\"cents\":199}");
        call("GA_LogEventResAdd", "{\"resource\":\"diamond\",\"amount\":10,\"itemType\":\"reward\",\"itemID\":\"daily\"}");
        call("GA_LogEventResSpend", "{\"resource\":\"diamond\",\"amount\":5,\"itemType\":\"unlock\",\"itemID\":\"pot\"}");
        assertEquals(Arrays.asList("design tree:grow", "design tree:grow -2.5", "business USD 199 diamond " + DIAMOND + " InApp",
                "resource Source diamond 10.0 reward daily", "resource Sink diamond 5.0 unlock pot"), AnalyticsTracker.events);

        // The app-events logger gets a null value when valueToSum is absent, and evtParams become
        // its parameters.
        call("DISABLED_FOR_WAYI_logEvent", "{\"eventName\":\"level\"}");
        call("DISABLED_FOR_WAYI_logEvent", "{\"eventName\":\"buy\",\"valueToSum\":1.5,\"evtParams\":{\"item\":\"pot\"}}");
        assertEquals("level", AppEventsLogger.logged.get(0).name);
        assertNull(AppEventsLogger.logged.get(0).valueToSum);
        assertEquals(1.5, AppEventsLogger.logged.get(1).valueToSum, 0);
        assertEquals("pot", AppEventsLogger.logged.get(1).parameters.getString("item"));
    }
}
