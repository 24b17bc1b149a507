/*
 * A full-screen loading dialog built from the splash layout that the back key can't close. Script
 * drives it through its setters, and only dismissSplash removes it.
 */
package mibevia;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/** The loading screen shown over the game until script calls hideSplash. */
public class SplashDialog extends Dialog {
    private final TextView tip;
    private final TextView percent;

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash);
        setCancelable(false);
        tip = findViewById(R.id.tip);
        percent = findViewById(R.id.percent);
    }

    public void dismissSplash() {
        dismiss();
    }

    public void setFontColor(int color) {
        tip.setTextColor(color);
        percent.setTextColor(color);
    }

    public void setTips(String tips) {
        tip.setText(tips);
    }

    public void setPercent(int value) {
        // Shows the int with a percent sign, so 42 reads 42%.
        percent.setText(value + "%");
    }
}
