package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;

/**
 * Stand-in for the Helpshift support service, which is not rebuilt. showFAQs logs the metadata it
 * is given. The unread count stays 0 until a test's own call to receiveMessages delivers messages,
 * which the delegate hears of too.
 */
public class Support {
    private static final String TAG = "Helpshift";
    private static MetadataCallable metadataCallback;
    private static Delegate delegate;
    private static int notificationCount;

    public static void setMetadataCallback(MetadataCallable callback) {
        metadataCallback = callback;
    }

    public static void setDelegate(Delegate supportDelegate) {
        delegate = supportDelegate;
    }

    /**
     * Opens no FAQ screen, unlike Helpshift; it only logs the metadata callback's answer.
     */
    public static void showFAQs(Activity activity) {
        Log.i(TAG, "showFAQs metadata=" + (metadataCallback == null ? null : metadataCallback.call()));
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        Log.i(TAG, "showFAQs metadata=" + config.customMetadata);
    }

    public static int getNotificationCount() {
        return notificationCount;
    }

    /** For a test's own call: the support team sends count new messages. */
    public static void receiveMessages(int count) {
        notificationCount += count;
        if (delegate != null) {
            delegate.didReceiveNotification(notificationCount);
        }
    }

    public interface Delegate {
        void conversationEnded();

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void didReceiveNotification(int messageCount);

        void displayAttachmentFile(File file);

        void newConversationStarted(String preissueId);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);

        void sessionBegan();

        void sessionEnded();

        void userRepliedToConversation(String message);
    }
}
