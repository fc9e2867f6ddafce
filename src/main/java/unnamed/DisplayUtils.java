package unnamed;

import android.content.Context;

public class DisplayUtils {

    /**
     * Rounds to the nearest whole pixel at the screen's density.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
