package no.vg.pluss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of dots, one per page, with the selected page's dot in the selected drawable.
 */
public class PageIndicator extends LinearLayout {
    /**
     * Space on each side of a dot in dp.
     */
    private static final float DOT_SPACING_DP = 3f;
    /**
     * 0 until init; before init there are no dots, so setSelectedIndex changes nothing.
     */
    private int selectedDrawableRes;
    private int unselectedDrawableRes;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier dots with count new ones and selects the first.
     */
    public void init(int count, int selectedDrawableRes, int unselectedDrawableRes) {
        this.selectedDrawableRes = selectedDrawableRes;
        this.unselectedDrawableRes = unselectedDrawableRes;
        removeAllViews();
        // 3 dp at density 2 gives 6 px on each side, 12 px between two dots.
        int spacing = (int) (DOT_SPACING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(spacing, 0, spacing, 0);
            addView(dot);
        }
        // With count 0 there are no dots and this changes nothing.
        setSelectedIndex(0);
    }

    /**
     * An index outside 0..count-1 leaves every dot unselected.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index ? selectedDrawableRes : unselectedDrawableRes);
        }
    }
}
