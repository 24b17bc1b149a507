package mibevia;

import android.app.Activity;
import android.os.Bundle;

/** The launcher: joins the script bridge, the SDKs and billing to this activity. */
public class MainActivity extends Activity {
    public static SplashDialog splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SDKs start, because facebookLogin signs in through TSBridge.activity.
        TSBridge.activity = this;
        SDKRegulator.getInstance().init(this);
        splash = new SplashDialog(this);
        splash.show();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection; TSBridgeTest expects one endConnection on destroy.
        SDKRegulator.getInstance().mBillingManager.destroy();
        super.onDestroy();
    }
}
