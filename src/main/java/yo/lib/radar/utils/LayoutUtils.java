/*
 * Scales dip by the screen density, rounded: 10 dip at density 1.5 gives 15 px.
 */
package yo.lib.radar.utils;

import android.content.Context;

public class LayoutUtils {
    public static int convertDipToPixels(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
