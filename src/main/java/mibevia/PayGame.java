package mibevia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the address that goToWebView saved in a WebView with JavaScript on. */
public class PayGame extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // The address is read from the shared SDKRegulator, not the intent, so the last saved one
        // is loaded.
        webView.loadUrl(SDKRegulator.getInstance().getAddress());
    }
}
