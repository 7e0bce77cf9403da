/*
 * Holds app-wide settings. The URL fields are computed once when the class loads, so MyApp.ctx
 * must already be set before Def is first touched.
 */
package util;

import com.norvavia.wapp.R;

import main.MyApp;

public class Def {
    public static int DL_INTERVAL = 1;
    public static int REQ_CODE_GOOGLE_PLUS = 1000;
    public static String STORE_URL = "https://market.android.com/details?id=" + MyApp.ctx.getPackageName();
    public static String MARKET_URL = "market://details?id=" + MyApp.ctx.getPackageName();
    public static String SERVER_URL = MyApp.ctx.getString(R.string.server_url);
    public static String API_URL = MyApp.ctx.getString(R.string.api_url);
}
