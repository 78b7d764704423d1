/*
 * Treats a device as a tablet when its physical screen diagonal, from pixel counts divided by dpi,
 * is at least 6.1 inches. For example, 1080x1920 px at 440 dpi gives about 5.0 inches, so the
 * result is false.
 */
package no.vg.pluss.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class TabletUtils {
    private static final double MIN_INCH_SIZE_FOR_TABLET = 6.1;

    public static boolean isTablet(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        double inchSize = Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2) +
                Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2));
        return inchSize >= MIN_INCH_SIZE_FOR_TABLET;
    }
}
