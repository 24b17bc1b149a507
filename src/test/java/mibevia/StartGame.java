package mibevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and plays the engine's part while a game loads: the calls its
 * script makes, then prints the splash and every script line the app sent back.
 * Run: mvn -B test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        // Runs onCreate through onResume, as a real launch does.
        Robolectric.buildActivity(MainActivity.class).setup();
        TSBridge.initSkus("{\"skus\":[{\"productId\":\"gold_100\",\"customPId\":\"gold\",\"price\":0.99}]}");
        // This sets the percent shown; the printout shows how 37.5 is displayed.
        TSBridge.loading(37.5);
        TSBridge.setLoadTip("Loading the world...");
        TSBridge.setLoadDown();
        TSBridge.getMoreData();
        TSBridge.getYourMom();
        // Runs the posted main-thread work before the splash is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash showing: " + MainActivity.splash.isShowing() + ", tip: "
                + MainActivity.splash.<TextView>findViewById(R.id.tip).getText() + ", percent: "
                + MainActivity.splash.<TextView>findViewById(R.id.percent).getText());
        // Idled again afterwards, so isShowing reflects the dismissal.
        TSBridge.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash showing after hideSplash: " + MainActivity.splash.isShowing());
        // Every line sent back to script is logged under the ConchJNI tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            System.out.println("script <- " + item.msg);
        }
    }
}
