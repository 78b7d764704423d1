/*
 * Inflates homescreen_editions_cell into itself and keeps its gridlayout child, into which
 * HomeScreenActivity places edition images positioned only by the margins in the params it passes
 * to addEditionView.
 */
package no.vg.pluss.homescreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import no.vg.pluss.R;

/**
 * Homescreen cell holding a grid of edition images.
 */
public class HomescreenEditionsView extends RelativeLayout {

	private RelativeLayout fixedGridLayout;

	public HomescreenEditionsView(Context context) {
		super(context);
		createView();
	}

	public HomescreenEditionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView();
	}

	public HomescreenEditionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createView();
	}

	private void createView() {
		LayoutInflater.from(getContext()).inflate(R.layout.homescreen_editions_cell, this, true);
		// Each constructor calls this, so fixedGridLayout is set before any addEditionView call.
		fixedGridLayout = (RelativeLayout) findViewById(R.id.gridlayout);
	}

	public void addEditionView(View v, RelativeLayout.LayoutParams params) {
		fixedGridLayout.addView(v, params);
	}
}
