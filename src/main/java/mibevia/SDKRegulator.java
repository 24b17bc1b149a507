/*
 * A lazily created singleton that joins the Facebook SDK, the Helpshift metadata and
 * BillingManager for calls from script. init must run first: it sets the App Events logger and the
 * billing manager, which logEvent, payment, initSkus and MainActivity's onDestroy use without null
 * checks. Facebook sign-in results go back to script as an onSDKLogin message. For purchases,
 * onPurchasesUpdated keeps each purchase's logging step under its token and asks for a consume.
 * onConsumeFinished then takes that step back out and runs it only when the consume answered OK.
 */
package mibevia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import billing.BillingManager;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.helpshift.support.Metadata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the SDKs that TSBridge reaches: Facebook sign-in and app events, the Helpshift metadata
 * and billing. MainActivity sets it up with init.
 */
public class SDKRegulator implements BillingManager.BillingUpdatesListener {
    private static final String TAG = "SDKRegulator";
    private static SDKRegulator instance;

    BillingManager mBillingManager;
    private AppEventsLogger appEventsLogger;
    private Metadata helpshiftMetadata;
    private String address;
    /**
     * The purchase-logging step of each verified purchase, by token, run once its consume is OK.
     * Filled on BillingManager's verifying threads.
     */
    private final Map<String, BillingManager.OnConsumeFinishedListener> consumeFinishedListeners = new ConcurrentHashMap<>();

    public static SDKRegulator getInstance() {
        // Created on the first call and reused after that, so a second activity's init rewires the
        // SDK fields of this one shared object.
        if (instance == null) {
            instance = new SDKRegulator();
        }
        return instance;
    }

    public void init(Activity activity) {
        // The app id is set before sdkInitialize so the SDK starts with the id from Arguments.
        FacebookSdk.setApplicationId(Arguments.FACEBOOK_APP_ID);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        appEventsLogger = AppEventsLogger.newLogger(activity);
        LoginManager.getInstance().registerCallback(CallbackManager.Factory.create(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success script receives JSON such as {"userId":"user-7","token":"token-9"};
                // if building it throws, nothing is sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", loginResult.getAccessToken().getUserId());
                    jsonObject.put("token", loginResult.getAccessToken().getToken());
                    TSBridge.send("onSDKLogin", jsonObject.toString());
                } catch (JSONException e) {
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error are only logged, and script gets no answer for them.
                Log.d(TAG, "facebookLogin: cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebookLogin: " + error.getMessage());
            }
        });
        mBillingManager = new BillingManager(activity, this);
    }

    public Metadata getHelpshiftMetadata() {
        return helpshiftMetadata;
    }

    /** Each key of the JSON object becomes a metadata entry. Bad JSON keeps the old metadata. */
    public void updateUserMeta(String param) {
        try {
            // For {"uid":"u-17"} the metadata becomes {uid=u-17}. Values keep their JSON types,
            // and keys missing from the new JSON are dropped because the whole Metadata is
            // replaced.
            JSONObject jsonObject = new JSONObject(param);
            Map<String, Object> meta = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                meta.put(key, jsonObject.get(key));
            }
            // Assigned only after every key is copied, so a parse failure partway through leaves
            // the previous metadata in place.
            helpshiftMetadata = new Metadata(meta);
        } catch (JSONException e) {
            Log.d(TAG, "updateUserMeta: Json Error--->" + e.getMessage());
        }
    }

    public void facebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(TSBridge.activity, Arrays.asList("public_profile"));
    }

    public void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /** Logs the app event name with value to sum and str as its one parameter. */
    public void logEvent(String name, String str, double value) {
        Bundle params = new Bundle();
        // str becomes fb_content_type. For name level_up, str "stage 3" and value 2, the event
        // carries _valueToSum 2 and that content type.
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, str);
        appEventsLogger.logEvent(name, value, params);
    }

    public AppEventsLogger getAppEventsLogger() {
        return appEventsLogger;
    }

    public void saveAddress(String url) {
        address = url;
    }

    public String getAddress() {
        return address;
    }

    /** Starts the purchase flow for the SKU with this custom id, with goodId as its payload. */
    public void payment(String goodId) {
        // goodId is the SKU's custom id, not the store product id: with the tests' list,
        // gold_small finds com.game.gold100.
        SkuDetails skuDetails = mBillingManager.getSku(goodId);
        if (skuDetails == null) {
            Log.d(TAG, "payment: unknown goodId " + goodId);
            return;
        }
        // goodId goes as the developer payload, which verification later sends back as orgParam.
        mBillingManager.initiatePurchaseFlow(skuDetails, null, goodId);
    }

    public void initSkus(String param) {
        mBillingManager.initSkus(param);
    }

    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished");
    }

    @Override
    public void onConsumeFinished(String purchaseToken, int result) {
        // The step is removed whatever the result, so each token's step runs at most once, and a
        // failed consume drops it without logging the purchase.
        BillingManager.OnConsumeFinishedListener listener = consumeFinishedListeners.remove(purchaseToken);
        if (result == BillingResponse.OK && listener != null) {
            listener.run();
        }
    }

    /** A purchase that the server verified: consume it, then log it once the consume is OK. */
    @Override
    public void onPurchasesUpdated(Purchase purchase, BillingManager.OnConsumeFinishedListener consumeFinishedListener) {
        // Stored before the consume is asked so the answer can find it; a repeat of the same token
        // replaces the earlier step.
        consumeFinishedListeners.put(purchase.getPurchaseToken(), consumeFinishedListener);
        mBillingManager.consumeAsync(purchase.getPurchaseToken());
    }
}
