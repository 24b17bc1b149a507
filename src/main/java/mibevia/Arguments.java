package mibevia;

import java.util.Arrays;
import java.util.List;

/**
 * The app's settings. The values are placeholders; OAOA is not final, so a run or test points it
 * at its own verify server.
 */
public class Arguments {
    /** The game server's purchase-verification address. */
    public static String OAOA = "http://localhost:8080/verify";
    /** The Facebook app id. */
    public static String FACEBOOK_APP_ID = "100000000000001";
    /** The tTAppId sent to script by getMoreData. */
    public static String TT_APP_ID = "TT-APP-ID";
    /** The channel id sent to script by getGId. */
    public static String CHANNEL_ID = "google_play";
    /** Event names: [3] is the pay-result event, [6] the Xsolla-pay event. */
    public static List<String> EVENT_NAMES = Arrays.asList("login", "create_role", "level_up",
            "pay_result", "finish_guide", "share", "xsolla_pay");
}
