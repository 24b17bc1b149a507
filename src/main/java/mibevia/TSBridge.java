/*
 * Connects a script runtime to native Android code. Script-bound results leave through send, which
 * builds a call string and runs it with ConchJNI.RunJS. Incoming calls update MainActivity.splash,
 * open the support UI, launch intents, forward analytics events, or hand work to the SDKRegulator
 * singleton. The static activity field is shared by several methods and must be assigned before
 * any of them runs. Because most work is posted to one main-looper handler, calls posted from one
 * thread run in the order they were made.
 */
package mibevia;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.MetadataCallable;
import com.helpshift.support.Support;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points with no instance state. Most calls are posted to handler, so their work
 * runs later on the main thread, after the caller has returned.
 */
public class TSBridge {
    /**
     * Must be assigned before copyText, showMM, goToInt, goToWebView or getYourMom runs; those
     * dereference it on the main thread, and a null here throws there, not in the caller.
     */
    public static Activity activity;
    /**
     * Bound to the main looper, so posted runnables run one at a time in FIFO order on the UI
     * thread, whichever thread calls the bridge.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void hideSplash() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.splash.dismissSplash();
            }
        });
    }

    /**
     * Color.parseColor accepts forms such as "#FF8800" or "#80FF8800"; an unrecognised string
     * throws IllegalArgumentException inside the posted runnable, on the main thread.
     */
    public static void setFontColor(final String fontColor) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.splash.setFontColor(Color.parseColor(fontColor));
            }
        });
    }

    public static void setExchange(final String exChange) {
    }

    public static void setLoadTip(final String Tips) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.splash.setTips(Tips);
            }
        });
    }

    public static void bgColor(String colors) {
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void loading(double percent) {
        // The cast truncates toward zero and does not clamp, so 57.9 becomes 57, and values
        // outside 0 to 100 reach setPercent unchanged.
        final int percentI = (int) percent;

        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.splash.setPercent(percentI);
            }
        });
    }

    public static void showTextInfo(boolean isShow) {
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * JSONObject.quote wraps the parameter in double quotes and escapes quotes, backslashes and
     * control characters, so the script always receives one string literal. For example,
     * send("onHSNotify", "3") runs onHSNotify("3");, and a null parameter gives onHSNotify();.
     * func is inserted as is and must be a valid script expression.
     */
    public static void send(String func, String parameter) {
        String code;
        if (parameter != null) {
            code = String.format("%s(%s);", func, JSONObject.quote(parameter));
        } else {
            code = String.format("%s();", func);
        }
        ConchJNI.RunJS(code);
    }

    public static void getMoreData() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tTAppId", Arguments.TT_APP_ID);
                    send("onExtraInfo", jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Unlike most methods here, this is not posted. It runs on the caller's thread: it sends the
     * channel id first, then registers the metadata callback and the delegate. The JSONException
     * catch can only be reached through put.
     */
    public static void getGId() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelId", Arguments.CHANNEL_ID);
            send("onInitChannelId", jsonObject.toString());
            Support.setMetadataCallback(new MetadataCallable() {
                @Override
                public Metadata call() {
                    // Metadata is fetched from SDKRegulator each time the callback is invoked, so
                    // later updatePart calls can change what is attached.
                    return SDKRegulator.getInstance().getHelpshiftMetadata();
                }
            });
            Support.setDelegate(new Support.Delegate() {

                @Override
                public void conversationEnded() {

                }

                @Override
                public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {

                }

                @Override
                public void didReceiveNotification(int messageCount) {
                    // The count is turned into a string, so the script gets a quoted value such as
                    // "2", not a number.
                    send("onHSNotify", messageCount + "");
                }

                @Override
                public void displayAttachmentFile(File file) {

                }

                @Override
                public void newConversationStarted(String preissueId) {

                }

                @Override
                public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason authenticationFailureReason) {

                }

                @Override
                public void sessionBegan() {

                }

                @Override
                public void sessionEnded() {

                }

                @Override
                public void userRepliedToConversation(String message) {
                    Log.d("TSB", "userRepliedToConversation: Test");
                }
            });

        } catch (JSONException e) {
        }
    }

    public static void updatePart(final String param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SDKRegulator.getInstance().updateUserMeta(param);
            }
        });
    }

    public static void fplogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SDKRegulator.getInstance().facebookLogin();
            }
        });
    }

    public static void fpLogout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SDKRegulator.getInstance().facebookLogout();
                // Runs after facebookLogout() in the same runnable. The empty string is not null, so
                // script receives onSDKLogout("") rather than onSDKLogout().
                send("onSDKLogout", "");
            }
        });
    }

    public static void showMM() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With metadata present, the FAQs open with it attached through ApiConfig;
                // otherwise the plain overload is used. The getter is called twice, so both calls
                // are expected to agree.
                if (SDKRegulator.getInstance().getHelpshiftMetadata() != null) {
                    ApiConfig config = new ApiConfig.Builder().setCustomMetadata(SDKRegulator.getInstance().getHelpshiftMetadata()).build();
                    Support.showFAQs(activity, config);
                } else {
                    Support.showFAQs(activity);
                }
            }
        });
    }

    public static void copyText(final String txt) {
        // This goes through the activity's own UI queue instead of handler. It still runs on the
        // main thread, but it is not ordered with the posted runnables.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clipboard text is trimmed of leading and trailing whitespace before it is set. A
                // null txt throws NullPointerException on the UI thread.
                ClipboardManager clipboard = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null){
                    clipboard.setText(txt.trim());
                }
            }
        });
    }

    public static void dataNote(final String param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any JSONException, such as a missing key or a wrong type, silently drops the
                    // whole event. NumberFormatException and IllegalArgumentException from the
                    // parse calls are not caught here.
                    JSONObject jsonObject = new JSONObject(param);
                    String type = jsonObject.getString("evt");
                    if (type.equals("custom")) {
                        String content = jsonObject.getString("realEvt");
                        if(Arguments.EVENT_NAMES.contains(content))
                            content = Arguments.EVENT_NAMES.get(Arguments.EVENT_NAMES.indexOf(content));

                        SDKRegulator.getInstance().logEvent(content,
                                jsonObject.getString("str"),
                                jsonObject.getDouble("double"));
                    } else if (type.equals("onReward")) {
                        // Going through toString then parseDouble accepts a count given either as
                        // a number or as a numeric string, so both 5 and "5" yield 5.0.
                        TDGAVirtualCurrency.onReward(Double.parseDouble(jsonObject.get("count").toString()), jsonObject.getString("reason"));
                    } else if (type.equals("onPurchase")) {
                        // count must parse as an int: 3 or "3" works, but 2.5 or "2.0" throws
                        // NumberFormatException. Both item and currencyType must also be present
                        // for the app event that follows.
                        TDGAItem.onPurchase(jsonObject.get("item").toString(),
                                Integer.parseInt(jsonObject.get("count").toString()),
                                Double.parseDouble(jsonObject.get("price").toString()));
                        Bundle params = new Bundle();
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, jsonObject.getString("item"));
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, jsonObject.getString("currencyType"));
                        SDKRegulator.getInstance().getAppEventsLogger().logEvent("Purchase", params);
                    } else if (type.equals("onMission")) {
                        // All five keys are read before any branch, so a missing failReason drops
                        // even a begin event. When several flags are true, begin wins over
                        // complete, and complete wins over failed.
                        boolean missionBegin = jsonObject.getBoolean("missionBegin");
                        boolean missionComplete = jsonObject.getBoolean("missionComplete");
                        boolean missionFailed = jsonObject.getBoolean("missionFailed");
                        String missionId = jsonObject.getString("missionId");
                        String failReason = jsonObject.getString("failReason");
                        if (missionBegin) {
                            TDGAMission.onBegin(missionId);
                        } else if (missionComplete) {
                            TDGAMission.onCompleted(missionId);
                        } else if (missionFailed) {
                            TDGAMission.onFailed(missionId, failReason);
                        }
                    } else if (type.equals("onPayResult")) {
                        // Requires EVENT_NAMES to hold at least 4 entries.
                        SDKRegulator.getInstance().logEvent(Arguments.EVENT_NAMES.get(3),
                                jsonObject.get("currencyType").toString(),
                                Double.parseDouble(jsonObject.get("amount").toString()));

                    } else if (type.equals("onUse")) {
                        TDGAItem.onUse(jsonObject.getString("item"), jsonObject.getInt("count"));
                    } else if (type.equals("onFinishGuide")) {
                        Bundle params = new Bundle();
                        // App event parameters must be strings or numbers; the SDK drops an event with a boolean.
                        params.putString("Success", "true");
                        SDKRegulator.getInstance().getAppEventsLogger().logEvent("Complete Tutorial", params);

                    } else if (type.equals("onXsollaPay")) {
                        // Requires EVENT_NAMES to hold at least 7 entries.
                        SDKRegulator.getInstance().logEvent(Arguments.EVENT_NAMES.get(6),
                                jsonObject.get("currencyType").toString(),
                                Double.parseDouble(jsonObject.get("amount").toString()));

                        Bundle params = new Bundle();
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, jsonObject.getString("goodsId"));
                        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, jsonObject.getString("goodsName"));
                        params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, "1");
                        // currencyType must be an ISO 4217 code such as "USD". Otherwise
                        // Currency.getInstance throws IllegalArgumentException, after logEvent
                        // has already run.
                        SDKRegulator.getInstance().getAppEventsLogger().logPurchase(BigDecimal.valueOf(Double.parseDouble(jsonObject.get("amount").toString())),
                                Currency.getInstance(jsonObject.get("currencyType").toString()), params);
                    }
                } catch (JSONException e) {
                }

            }
        });
    }

    public static void h5Note(final String note) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("laya_web:", note);
            }
        });
    }

    /**
     * loc is parsed as a URI for ACTION_VIEW. If no installed app can handle it, startActivity
     * throws ActivityNotFoundException on the main thread.
     */
    public static void goToInt(final String loc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(loc));
                activity.startActivity(intent);
            }
        });
    }

    public static void goToWebView(final String loc) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The address is stored in SDKRegulator before PayGame starts, and the intent
                // carries no extras, so the address reaches PayGame only through that store.
                SDKRegulator.getInstance().saveAddress(loc);
                Intent intent = new Intent(activity, PayGame.class);
                activity.startActivity(intent);
            }
        });
    }

    public static void setLoadDown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Sets the bar straight to 100, unlike loading, which passes the caller's value.
                MainActivity.splash.setPercent(100);
            }
        });
    }


    public static void authorityPay(final String goodId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SDKRegulator.getInstance().payment(goodId);
            }
        });
    }

    public static void getYourMom() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Sends the country code of the configuration's primary locale, such as "US". It
                // can be an empty string when the locale has no country, and the script then gets
                // "".
                send("onGetCountry", activity.getResources().getConfiguration().locale.getCountry());
            }
        });
    }

    /**
     * Only forwards the raw JSON to SDKRegulator on the main thread; its parsing and SKU lookup
     * happen there.
     */
    public static void initSkus(final String param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SDKRegulator.getInstance().initSkus(param);
            }
        });
    }

    public static void getSupportInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The script is notified only when the count is above zero, so a zero count
                // produces no onHSNotify call at all.
                int messageCount = Support.getNotificationCount();
                if (messageCount > 0) {
                    send("onHSNotify", messageCount + "");
                }

            }
        });
    }
}
