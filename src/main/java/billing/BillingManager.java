package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import mibevia.Arguments;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.FeatureType;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    // Billing response codes
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String TAG = "BillingManager";

    // Default value of mBillingClientResponseCode until BillingManager was not yet initialized
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /** A reference to BillingClient **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final Activity mActivity;

    private final List<Purchase> mPurchases = new ArrayList<>();


    /**
     * Keyed by customPId, not by Play productId. getSku therefore expects the custom id.
     */
    private HashMap<String, SkuDetails> skuDetails = new HashMap<>();



    private ArrayList<String> _orgParamString = new ArrayList<>();


    /**
     * Order ids already sent for verification, created on first use. Each order id is posted at
     * most once per instance.
     */
    private HashSet<String> _verifiedOrder;

    /**
     * Purchase tokens already scheduled for consumption, created on first use.
     */
    private HashSet<String> mTokensToBeConsumed;

    /**
     * Setup is asynchronous. onBillingClientSetupFinished and the inventory query run only if the
     * connection reports OK.
     */
    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        Log.d(TAG, "Starting setup.");
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // Both fresh purchases and those restored by queryPurchases pass through here. Each one
        // starts its own verification.
        if (resultCode == BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (resultCode == BillingResponse.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }


    }

    private Map<String, String> skuToCustom = new HashMap<>();

    private Map<String, JSONObject> skuToBean = new HashMap<>();

    /**
     * Each entry needs productId and customPId. A JSON error stops the loop but keeps the SKUs
     * read so far, and the query still runs, even with an empty list.
     */
    public void initSkus(String sub) {
        List<String> skuList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(sub);
            JSONArray jsonArray = jsonObject.getJSONArray("skus");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject this_sku = jsonArray.getJSONObject(i);
                skuToCustom.put(this_sku.getString("productId"), this_sku.getString("customPId"));
                skuToBean.put(this_sku.getString("productId"), this_sku);
                skuList.add(this_sku.getString("productId"));
            }
        } catch (JSONException e) {
            Log.d(TAG, "initSkus: Json Error--->" + e.getMessage());
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).
                setType(BillingClient.SkuType.INAPP).build();

        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Details are stored under the custom id that skuToCustom maps to. A SKU missing
                // from skuToCustom is stored under a null key.
                if (responseCode == BillingResponse.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        BillingManager.this.skuDetails.put(skuToCustom.get(skuDetails.getSku()), skuDetails);
                    }
                    Log.d(TAG, "onSkuDetailsResponse: Sku Init Success!");
                } else {
                    Log.d(TAG, "onSkuDetailsResponse: Sku Init Failed!");
                }
            }

        });
    }

    /**
     * Returns null for an unknown id, or until the initSkus query has answered.
     */
    public SkuDetails getSku(String customId) {
        if (skuDetails.containsKey(customId)) {
            return skuDetails.get(customId);
        }
        return null;

    }

    /**
     * A null updateSkusList makes this a plain purchase rather than a replacement. orgParamString
     * becomes the developer payload.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, String extraParam, String orgParamString) {
        initiatePurchaseFlow(skuDetails, null, orgParamString, extraParam);
    }

    /**
     * Start a purchase or subscription replace flow
     *
     * @param skuDetails     An active subscription bill plan.
     * @param updateSkusList a list of skus to be updated.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails,
                                     final ArrayList<String> updateSkusList, final String orgParamString,
                                     String extraParam) {

        // Recorded before connection is checked, so it is kept even if the flow never launches.
        _orgParamString.add(orgParamString);

        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (updateSkusList != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuDetails.getSku()).setDeveloperPayload(orgParamString).setType(skuDetails.getType()).setOldSkus(updateSkusList).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };
        // Runs now if connected, otherwise after a reconnect. If the reconnect does not report OK,
        // the request is dropped.
        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up the interactions with the Billing service, or else you will leak it
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // The client is ended and cleared only when it is ready. Otherwise the reference is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(
            @BillingClient.SkuType final String itemType, final List<String> skuList,
            final SkuDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Can take a long time to complete
                final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList).setType(itemType);

                mBillingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode,
                                                             List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                            }
                        });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Consumes the purchase with the given token; each token is scheduled only once.
     */
    public void consumeAsync(final String purchaseToken) {

        // If we've already scheduled to consume this token - no action is needed (this could happen
        // if you received the token when querying purchases inside onReceive() and later from
        // onActivityResult()
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The first token always reaches this point, because the set starts null. Later duplicates
        // return above.
        mTokensToBeConsumed.add(purchaseToken);


        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
     * clien connection response was not received yet.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }


    /**
     * Each purchase is verified on its own new thread by POSTing its fields to Arguments.OAOA. If
     * developerPayload is missing, the JSONException is swallowed and the purchase is skipped with
     * no log.
     */
    private void handlePurchase(final Purchase purchase) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(purchase.getOriginalJson());
            final String orgParamString = jsonObject.getString("developerPayload");
            Thread io = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The order id is recorded before the request is made. If the request then
                    // throws IOException, the same order is skipped for the rest of this
                    // instance's life.
                    if (_verifiedOrder == null){
                        _verifiedOrder = new HashSet<>();
                    } else if(_verifiedOrder.contains(purchase.getOrderId())){
                        Log.i(TAG, "Order was already verified - skipping...");
                        return;
                    }

                    _verifiedOrder.add(purchase.getOrderId());

                    OkHttpClient client = new OkHttpClient();
                    FormBody body = new FormBody.Builder()
                            .add("packageName", purchase.getPackageName())
                            .add("productId", purchase.getSku())
                            .add("token", purchase.getPurchaseToken())
                            .add("orgParam", orgParamString)
                            .add("googleOrderId", purchase.getOrderId())
                            .build();
                    Request request = new Request.Builder().url(Arguments.OAOA)
                            .post(body).build();
                    try {
                        Response response = client.newCall(request).execute();
                        String last = response.body().string();
                        // Only an exact, case-sensitive "SUCCESS" body counts. Something like
                        // "SUCCESS\n" is treated as a bad purchase.
                        if (last.equals("SUCCESS")) {
                            Log.d(TAG, "Got a verified purchase: " + purchase);
                            // The listener is called on this background thread, not the main
                            // thread.
                            mBillingUpdatesListener.onPurchasesUpdated(purchase, new OnConsumeFinishedListener() {
                                @Override
                                public void run() {
                                    // Logs the purchase with the price from the initSkus JSON,
                                    // always in USD. It expects initSkus to have loaded this SKU,
                                    // so that both the bean and the details exist.
                                    AppEventsLogger logger = AppEventsLogger.newLogger(mActivity, Arguments.FACEBOOK_APP_ID);
                                    Bundle params = new Bundle();
                                    try {
                                        JSONObject beanOfSku = skuToBean.get(purchase.getSku());
                                        SkuDetails skuDetails = getSku(skuToCustom.get(purchase.getSku()));
                                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, skuDetails.getSku());
                                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, skuDetails.getDescription());
                                        params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, "1");
                                        logger.logPurchase(BigDecimal.valueOf(beanOfSku.getDouble("price")),
                                                Currency.getInstance("USD"), params);
                                    } catch (JSONException e) {

                                    }
                                }
                            });
                        } else {
                            Log.d(TAG, "Got a bad purchase: " + purchase);
                        }
                        Log.d(TAG, "result: " + last);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
            io.start();
        } catch (JSONException e) {

        }
    }

    /**
     * A null mBillingClient means destroy() ran while the query was pending.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingResponse.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Update the purchases inventory with new list of purchases
        for (Purchase purchase : result.getPurchasesList()) {
            mPurchases.add(purchase);
        }
        // Owned purchases found at startup go through the same verification and dedupe as new
        // ones.
        onPurchasesUpdated(BillingResponse.OK, result.getPurchasesList());
    }

    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingResponse.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponse.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(SkuType.INAPP);
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(SkuType.SUBS);
                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    Log.i(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode() == BillingResponse.OK) {
                        // Subscriptions are merged into the in-app result list, so one list
                        // carries both kinds.
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingResponse.OK) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * The response code is stored after executeOnSuccess runs. During that callback,
     * getBillingClientResponseCode() still returns the previous value, which is -1 on first setup.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes here. The next executeServiceRequest call reconnects.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * A request made while disconnected starts its own connection and runs once it reports OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Sanity check that the placeholder public key has been replaced
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        // Reaches here only after the placeholder check above. An IOException counts as an invalid
        // signature.
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String purchaseToken, @BillingResponse int result);

        /**
         * The second argument is the callback that logs the purchase event. The listener decides
         * when to run it.
         */
        void onPurchasesUpdated(Purchase purchases, OnConsumeFinishedListener consumeFinishedListener);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(BillingResponse resultCode);
    }

    /**
     * Holds no arguments. It only carries the purchase-logging step from handlePurchase.
     */
    public interface OnConsumeFinishedListener {
        void run();
    }
}
