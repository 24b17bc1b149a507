package mibevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import verify.VerifyServer;

/** Starts the app as Robolectric starts its launcher, with the verify server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static String verifyUrl;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Started once per JVM and reused by every test, because verifyUrl is static.
        if (verifyUrl == null) {
            verifyUrl = VerifyServer.start();
        }
        // Set on each start, before the activity is built, so billing in the run posts to this
        // server.
        Arguments.OAOA = verifyUrl;
        FacebookSdk.setIsDebugEnabled(true);
        // With this behavior the SDK logs each created event under FacebookSDK.AppEvents, which
        // appEvents reads.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Events are only flushed on an explicit call, so tests send nothing out.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // setup runs onCreate through onResume, so the splash and billing exist before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under tag that contain each of the parts. */
    static List<String> logs(String tag, String... parts) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                // A message matches only if it contains every part; with no parts, every message
                // matches.
                all &= item.msg.contains(part);
            }
            if (all) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Idles the main looper until tag logs a message with the parts, for answers from other threads. */
    static void await(String tag, String... parts) throws InterruptedException {
        // Gives up after 200 tries of 25 ms, about 5 s. It idles after each sleep, so posts from
        // other threads run on the main looper.
        for (int i = 0; i < 200 && logs(tag, parts).isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(tag + " never logged " + String.join(", ", parts), !logs(tag, parts).isEmpty());
    }

    /** The Facebook app events with this name that the SDK logged as created, with the parts. */
    static List<String> appEvents(String name, String... parts) {
        List<String> all = new ArrayList<>(Arrays.asList(parts));
        // The name is matched as the JSON pair, so it cannot match inside another event's fields.
        all.add("\"_eventName\":\"" + name + "\"");
        return logs("FacebookSDK.AppEvents", all.toArray(new String[0]));
    }
}
