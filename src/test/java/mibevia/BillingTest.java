/*
 * Runs purchases through BillingManager end to end on the app that AppTest starts: the flow for a
 * known SKU, verification by the game's server, consume and the Facebook purchase event. Answers
 * posted to the main looper arrive on idle. The server's answers come from other threads and are
 * awaited through their log lines.
 */
package mibevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import billing.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SKUs, the purchase flow, verification by the game's server, consume and the purchase log. */
public class BillingTest extends AppTest {
    /**
     * Custom ids map to store product ids and prices, and the purchase event's value is read from
     * this price.
     */
    private static final String SKUS = "{\"skus\":["
            + "{\"productId\":\"com.game.gold100\",\"customPId\":\"gold_small\",\"price\":0.99},"
            + "{\"productId\":\"com.game.gold500\",\"customPId\":\"gold_big\",\"price\":4.99}]}";
    private BillingManager manager;

    @Before
    public void loadSkus() {
        TSBridge.initSkus(SKUS);
        idle();
        // Taken from the shared SDKRegulator that startApp's activity set up.
        manager = SDKRegulator.getInstance().mBillingManager;
    }

    /**
     * Builds a purchase the store does not own, with an empty signature; a null payload leaves
     * developerPayload out of the JSON.
     */
    private static Purchase purchase(String token, String payload) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.order-" + token + "\",\"packageName\":\"mibevia.game\","
                + "\"productId\":\"com.game.gold100\",\"purchaseToken\":\"" + token + "\""
                + (payload == null ? "" : ",\"developerPayload\":\"" + payload + "\"") + "}", "");
    }

    @Test
    public void authorityPayLaunchesTheFlowForAKnownSkuOnly() {
        TSBridge.authorityPay("gold_small");
        TSBridge.authorityPay("gold_huge");
        idle();
        // Only the known id reaches the store, once, with its custom id as payload, and the store
        // answers that flow as cancelled.
        assertEquals(1, logs("PlayStore", "launchBillingFlow").size());
        assertEquals(1, logs("PlayStore", "launchBillingFlow sku=com.game.gold100 payload=gold_small").size());
        assertEquals(1, logs("BillingManager", "user cancelled").size());
        assertEquals(1, logs("SDKRegulator", "unknown goodId gold_huge").size());
    }

    @Test
    public void verifiedPurchaseIsConsumedThenLoggedAtTheSkuPrice() throws Exception {
        // buy makes the purchase owned, so its consume can answer OK; passing it straight to
        // onPurchasesUpdated skips the flow.
        Purchase bought = BillingClient.buy(activity.getPackageName(), "com.game.gold500", "gold_big");
        manager.onPurchasesUpdated(BillingResponse.OK, Arrays.asList(bought));
        // 4.99 is gold_big's SKU price, in USD, since the purchase JSON from buy carries no price.
        await("FacebookSDK.AppEvents", "fb_mobile_purchase", "\"_valueToSum\":4.99", "\"fb_currency\":\"USD\"",
                "\"fb_content_id\":\"com.game.gold500\"");
        assertEquals(1, logs("VerifyServer", "packageName=mibevia.game", "productId=com.game.gold500",
                "token=" + bought.getPurchaseToken(), "orgParam=gold_big",
                "googleOrderId=" + bought.getOrderId(), "SUCCESS").size());
        // response=0 is BillingResponse.OK, meaning the token was owned.
        assertEquals(1, logs("PlayStore", "consumeAsync token=" + bought.getPurchaseToken() + " response=0").size());
    }

    @Test
    public void unverifiedPurchaseIsNotConsumedAndEachOrderIsPostedOnce() throws Exception {
        Purchase forged = purchase("forged-1", "gold_small");
        // The purchase with no payload is never posted to the server; the forged one is posted,
        // answered FAIL and not consumed.
        manager.onPurchasesUpdated(BillingResponse.OK, Arrays.asList(purchase("no-payload", null), forged));
        await("BillingManager", "result: FAIL");
        // Delivering the same order again is turned away before any post, so the server sees
        // forged-1 only once.
        manager.onPurchasesUpdated(BillingResponse.OK, Arrays.asList(forged));
        await("BillingManager", "Order was already verified");
        // Runs any work still posted so that the check for no consume does not come too early.
        idle();
        assertEquals(1, logs("VerifyServer", "token=forged-1", "-> FAIL").size());
        assertTrue(logs("VerifyServer", "token=no-payload").isEmpty());
        assertTrue(logs("PlayStore", "consumeAsync").isEmpty());
        assertTrue(appEvents("fb_mobile_purchase").isEmpty());
    }

    @Test
    public void purchaseOwnedBeforeStartIsVerifiedAndConsumedAtStart() throws Exception {
        // The purchase is owned before a second MainActivity starts. That activity's init builds a
        // fresh BillingManager on the shared SDKRegulator, which has to find, verify and consume
        // this purchase on its own.
        Purchase owned = BillingClient.buy(activity.getPackageName(), "com.game.gold100", "gold_small");
        // As a game's script does while it loads, the SKUs load while the owned purchase is verified.
        Robolectric.buildActivity(MainActivity.class).create();
        // Loading the SKUs gives that new manager the 0.99 price the event is checked for.
        TSBridge.initSkus(SKUS);
        idle();
        await("FacebookSDK.AppEvents", "fb_mobile_purchase", "\"_valueToSum\":0.99");
        assertEquals(1, logs("VerifyServer", "token=" + owned.getPurchaseToken(), "SUCCESS").size());
        assertEquals(1, logs("PlayStore", "consumeAsync token=" + owned.getPurchaseToken() + " response=0").size());
    }

    @Test
    public void consumeAsyncSendsATokenOnce() throws Exception {
        Purchase bought = BillingClient.buy(activity.getPackageName(), "com.game.gold100", "gold_small");
        manager.consumeAsync(bought.getPurchaseToken());
        manager.consumeAsync(bought.getPurchaseToken());
        idle();
        // The second call for the same token is not passed to the store.
        assertEquals(1, logs("PlayStore", "consumeAsync token=" + bought.getPurchaseToken()).size());
    }

    @Test
    public void querySkuDetailsAsyncAnswersItsCaller() {
        final List<String> answered = new ArrayList<>();
        manager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, Arrays.asList("com.game.gold100"),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        answered.add(responseCode + " " + skuDetailsList.get(0).getSku());
                    }
                });
        idle();
        // 0 is OK, answered on the main looper to the listener given here.
        assertEquals(Arrays.asList("0 com.game.gold100"), answered);
    }
}
