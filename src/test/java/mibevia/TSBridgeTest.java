/*
 * Drives the app through TSBridge as a game's script would and checks what comes back. Lines sent
 * to the engine are read from the ConchJNI log, and SDK effects from the Facebook, TalkingData and
 * Helpshift logs. UI is checked on the splash and on started activities. Most bridge calls post
 * their work to the main looper, so tests idle before checking; getGId is checked without idling.
 */
package mibevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.helpshift.support.Support;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start and the calls that a game's script makes through TSBridge. */
public class TSBridgeTest extends AppTest {
    @Test
    public void startShowsSplashAndConnectsSdksAndBilling() {
        assertTrue(MainActivity.splash.isShowing());
        assertSame(activity, TSBridge.activity);
        assertEquals(Arguments.FACEBOOK_APP_ID, FacebookSdk.getApplicationId());
        // The store connection reports OK right after the start.
        assertEquals(BillingResponse.OK, SDKRegulator.getInstance().mBillingManager.getBillingClientResponseCode());

        // Destroying runs onDestroy, which ends the store connection exactly once.
        controller.destroy();
        assertEquals(1, logs("PlayStore", "endConnection").size());
    }

    @Test
    public void loadingScreenShowsPercentTipAndColourUntilHidden() {
        TextView tip = MainActivity.splash.findViewById(R.id.tip);
        TextView percent = MainActivity.splash.findViewById(R.id.percent);
        // 42.9 shows as 42%: the fraction is dropped, not rounded.
        TSBridge.loading(42.9);
        TSBridge.setLoadTip("Forging swords");
        // The #AARRGGBB string becomes the colour int 0xFF336699 on the tip text.
        TSBridge.setFontColor("#FF336699");
        idle();
        assertEquals("42%", percent.getText().toString());
        assertEquals("Forging swords", tip.getText().toString());
        assertEquals(0xFF336699, tip.getCurrentTextColor());

        // setLoadDown sets the percent to 100.
        TSBridge.setLoadDown();
        idle();
        assertEquals("100%", percent.getText().toString());
        TSBridge.hideSplash();
        idle();
        assertFalse(MainActivity.splash.isShowing());
    }

    @Test
    public void scriptCallbacksReachTheEngine() {
        // getMoreData answers with the tTAppId from Arguments, and getYourMom answers with the
        // country, here US.
        TSBridge.getMoreData();
        TSBridge.getYourMom();
        idle();
        // A null argument gives a call with no argument, onReady();.
        TSBridge.send("onReady", null);
        assertEquals(1, logs("ConchJNI", "onExtraInfo(\"{\\\"tTAppId\\\":\\\"" + Arguments.TT_APP_ID + "\\\"}\");").size());
        assertEquals(1, logs("ConchJNI", "onGetCountry(\"US\");").size());
        assertEquals(1, logs("ConchJNI", "onReady();").size());
    }

    @Test
    public void playerSupportSendsChannelNoticesAndMetadata() {
        // Answered at once, so no idle is needed before the check.
        TSBridge.getGId();
        assertEquals(1, logs("ConchJNI", "onInitChannelId(", Arguments.CHANNEL_ID).size());

        TSBridge.getSupportInfo();
        idle();
        // No notice is sent while no messages have come.
        assertTrue(logs("ConchJNI", "onHSNotify").isEmpty());
        Support.receiveMessages(3);
        assertEquals(1, logs("ConchJNI", "onHSNotify(\"3\");").size());
        // Asking again resends the same count, 3, so sending does not reset it.
        TSBridge.getSupportInfo();
        idle();
        assertEquals(2, logs("ConchJNI", "onHSNotify(\"3\");").size());

        // The metadata set here is what showMM hands to the FAQ screen.
        TSBridge.updatePart("{\"uid\":\"u-17\"}");
        TSBridge.showMM();
        idle();
        assertEquals(1, logs("Helpshift", "showFAQs metadata={uid=u-17}").size());
    }

    @Test
    public void facebookSignInSendsTheUserAndLogoutSignsOut() {
        // With a current access token, fplogin answers at once with that token's user and token.
        AccessToken.setCurrentAccessToken(new AccessToken("token-9", Arguments.FACEBOOK_APP_ID, "user-7",
                null, null, null, null, null, null));
        TSBridge.fplogin();
        idle();
        assertEquals(1, logs("ConchJNI", "onSDKLogin(", "user-7", "token-9").size());

        TSBridge.fpLogout();
        idle();
        assertEquals(null, AccessToken.getCurrentAccessToken());
        assertEquals(1, logs("ConchJNI", "onSDKLogout(\"\");").size());
        // After logout there is no token, so this call sends no second onSDKLogin.
        TSBridge.fplogin();
        idle();
        assertEquals(1, logs("ConchJNI", "onSDKLogin(").size());
    }

    @Test
    public void dataNoteReachesTalkingDataAndFacebook() {
        // A custom note logs realEvt as the event name, str as the content type and double as the
        // value.
        TSBridge.dataNote("{\"evt\":\"custom\",\"realEvt\":\"level_up\",\"str\":\"stage 3\",\"double\":2}");
        // count may be a string: "50" is read as 50.0.
        TSBridge.dataNote("{\"evt\":\"onReward\",\"count\":\"50\",\"reason\":\"daily\"}");
        // onPurchase feeds both TalkingData and a Facebook Purchase event, whose content id is the
        // item and whose content type is the currency.
        TSBridge.dataNote("{\"evt\":\"onPurchase\",\"item\":\"sword\",\"count\":2,\"price\":9.5,\"currencyType\":\"gem\"}");
        TSBridge.dataNote("{\"evt\":\"onPayResult\",\"currencyType\":\"USD\",\"amount\":4.99}");
        TSBridge.dataNote("{\"evt\":\"onUse\",\"item\":\"potion\",\"count\":3}");
        TSBridge.dataNote("{\"evt\":\"onFinishGuide\"}");
        // onXsollaPay logs the event EVENT_NAMES.get(6) and also a fb_mobile_purchase, both valued
        // 19.9 from the string amount.
        TSBridge.dataNote("{\"evt\":\"onXsollaPay\",\"currencyType\":\"EUR\",\"amount\":\"19.9\",\"goodsId\":\"g7\",\"goodsName\":\"chest\"}");
        TSBridge.h5Note("page shown");
        idle();
        assertEquals(1, appEvents("level_up", "\"_valueToSum\":2", "\"fb_content_type\":\"stage 3\"").size());
        assertEquals(1, logs("TalkingData", "onReward amount=50.0 reason=daily").size());
        assertEquals(1, logs("TalkingData", "onPurchase item=sword count=2 price=9.5").size());
        assertEquals(1, appEvents("Purchase", "\"fb_content_id\":\"sword\"", "\"fb_content_type\":\"gem\"").size());
        assertEquals(1, appEvents(Arguments.EVENT_NAMES.get(3), "\"_valueToSum\":4.99", "\"USD\"").size());
        assertEquals(1, logs("TalkingData", "onUse item=potion count=3").size());
        // onFinishGuide becomes Complete Tutorial with Success set to true.
        assertEquals(1, appEvents("Complete Tutorial", "\"Success\":\"true\"").size());
        assertEquals(1, appEvents(Arguments.EVENT_NAMES.get(6), "\"_valueToSum\":19.9", "\"EUR\"").size());
        assertEquals(1, appEvents("fb_mobile_purchase", "\"_valueToSum\":19.9", "\"fb_currency\":\"EUR\"", "\"fb_content_id\":\"g7\"").size());
        assertEquals(1, logs("laya_web:", "page shown").size());
    }

    @Test
    public void dataNoteMissionTakesBeginThenCompleteThenFailed() {
        String mission = "{\"evt\":\"onMission\",\"missionId\":\"m1\",\"failReason\":\"timeout\",";
        // Each note logs one mission step: begin wins over complete, complete wins over failed,
        // and all false logs none, so four notes make three log lines.
        TSBridge.dataNote(mission + "\"missionBegin\":true,\"missionComplete\":true,\"missionFailed\":true}");
        TSBridge.dataNote(mission + "\"missionBegin\":false,\"missionComplete\":true,\"missionFailed\":true}");
        TSBridge.dataNote(mission + "\"missionBegin\":false,\"missionComplete\":false,\"missionFailed\":true}");
        TSBridge.dataNote(mission + "\"missionBegin\":false,\"missionComplete\":false,\"missionFailed\":false}");
        idle();
        assertEquals(1, logs("TalkingData", "onBegin mission=m1").size());
        assertEquals(1, logs("TalkingData", "onCompleted mission=m1").size());
        assertEquals(1, logs("TalkingData", "onFailed mission=m1 cause=timeout").size());
        assertEquals(3, logs("TalkingData").size());
    }

    @Test
    public void dataNoteIgnoresBadJsonAndUnknownEvents() {
        // Truncated JSON, an unknown evt and an onReward without a reason all log nothing to
        // either SDK.
        TSBridge.dataNote("{\"evt\":");
        TSBridge.dataNote("{\"evt\":\"onLevel\",\"count\":1}");
        TSBridge.dataNote("{\"evt\":\"onReward\",\"count\":1}");
        idle();
        assertTrue(logs("TalkingData").isEmpty());
        assertTrue(logs("FacebookSDK.AppEvents", "Created app event").isEmpty());
    }

    @Test
    public void copyTextPutsTrimmedTextOnTheClipboard() {
        // Leading and trailing spaces are trimmed before the copy.
        TSBridge.copyText("  code 42 ");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getText().toString());
    }

    @Test
    public void linksOpenTheBrowserAndThePayPage() {
        // goToInt starts an ACTION_VIEW intent carrying the URL.
        TSBridge.goToInt("https://game.example/news");
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());

        // goToWebView saves the address and starts an activity. PayGame built from that intent
        // loads the saved address in a WebView with JavaScript on, found as the content view's
        // first child.
        TSBridge.goToWebView("https://pay.example/order?id=5");
        idle();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        PayGame payGame = Robolectric.buildActivity(PayGame.class, pay).setup().get();
        WebView webView = (WebView) ((ViewGroup) payGame.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://pay.example/order?id=5", shadowOf(webView).getLastLoadedUrl());
    }
}
