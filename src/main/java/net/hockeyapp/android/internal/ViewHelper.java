/*
 * Builds a top-to-bottom gradient drawable that fades from opaque black to fully transparent
 * black.
 */
package net.hockeyapp.android.internal;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

public class ViewHelper {

    public static Drawable getGradient() {
        int colors[] = new int[2];
        colors[0] = 0xff000000;
        colors[1] = 0x000000;

        return new GradientDrawable(Orientation.TOP_BOTTOM, colors);
    }


}
