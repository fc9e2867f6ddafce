/*
 * Reports whether the app is marked premium by reading a boolean flag from a private
 * SharedPreferences file. A null context, a missing key or any failure all count as not premium.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPremiumChecker {

    private static final String NAME_DEFAULT_SP = "ap_ads_preferences";
    private static final String KEY_AD_PREMIUM = "key_ad_premium";

    private static SharedPreferences getPreferences(final Context context) {
        try {
            return context != null ? context.getSharedPreferences(NAME_DEFAULT_SP, Context.MODE_PRIVATE) : null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Only reads the flag; nothing in this class writes KEY_AD_PREMIUM.
     */
    public static boolean isPremium(final Context context) {
        try {
            final SharedPreferences preferences = getPreferences(context);
            return preferences != null && preferences.getBoolean(KEY_AD_PREMIUM, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

}
