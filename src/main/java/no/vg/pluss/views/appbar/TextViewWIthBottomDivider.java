/*
 * Shows one category row: text in the category color, styled with the Gotham Book font and padded
 * 13, 20, 0 and 7 dp, with a one-pixel line along its bottom edge drawn with the text paint unless
 * drawDivider is cleared. Setting a background resource reapplies the same padding.
 */
package no.vg.pluss.views.appbar;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.utils.FontHelper;

public class TextViewWIthBottomDivider extends TextView {
	public boolean drawDivider = true;

	public TextViewWIthBottomDivider(Context context, int color) {
		super(context);
		// The color is set again after setTextAppearance because the style may apply its own text
		// color.
		setTextColor(color);
		setTextAppearance(context, R.style.foldAppbarStyle);
		this.setTextColor(color);
		FontHelper.setGothamBookOnTextView(this, context);
		setPadding((int) (13 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density), 0, (int) (7 * getResources().getDisplayMetrics().density));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (drawDivider) {
			canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, this.getPaint());
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		setPadding((int) (13 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density), 0, (int) (7 * getResources().getDisplayMetrics().density));
	}
}
