/*
 * List view that appends a footer so the last section can scroll up to the top of the view. The
 * footer height is the view height minus an estimate of the last section's height, computed from
 * fixed dp sizes for the header and article cells rather than from measured views. The footer and
 * the adapter are attached on the first layout, so setAdapterWithFooter must be called before
 * then. deferNotifyDataSetChanged recomputes the footer height when the data changes.
 */
package no.vg.pluss.editiontoc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import no.vg.pluss.views.PinnedHeaderListView;

public class EditionListView extends PinnedHeaderListView {
	private static final float HEIGHT_PER_ARTICLE_CELL_DP = 59f;
	/**
	 * Header height in dp, the same 55dp the adapter draws headers at.
	 */
	private static float sectionHeight = 55;
	private static final float DIVIDER_OFFSET_FOR_FOOTER_PADDING_DP = 8f;
	private View listSpacingFooterView;
	private EditionListAdapter editionListAdapter;

	public EditionListView(Context context) {
		super(context);
	}

	public EditionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Gives the space left over after the last section. At a view height of 1600 pixels and
	 * density 2.0, a last section with three articles takes 110 + 3 × 118 − 16 = 448 pixels,
	 * leaving a 1152-pixel footer.
	 */
	private int calculatePaddingFooterHeight() {
		int totalSegmentHeight = getTotalHeightOfLastSegment();
		return getHeight() - totalSegmentHeight;
	}

	private View createPaddingView() {
		View footer = new View(getContext());
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, calculatePaddingFooterHeight()));
		return footer;
	}

	/**
	 * Takes every article cell as 59dp tall and reads the article count of the last section from
	 * the adapter.
	 */
	private int getHeightOfArticlesInLastSegment() {
		float density = getResources().getDisplayMetrics().density;
		int heightPerCell = (int) (HEIGHT_PER_ARTICLE_CELL_DP *density);
		return (editionListAdapter.getCountForSection(editionListAdapter.getSectionCount() - 1) * heightPerCell);
	}

	private int getTotalHeightOfLastSegment() {
		float density = getResources().getDisplayMetrics().density;
		int heightOfAllArticlesInSegment = getHeightOfArticlesInLastSegment();
		int heightOfSegmentHeading = (int) (sectionHeight*getResources().getDisplayMetrics().density);
		return (heightOfSegmentHeading + heightOfAllArticlesInSegment) - (int) (DIVIDER_OFFSET_FOR_FOOTER_PADDING_DP * density);
	}

	@Override
	public void deferNotifyDataSetChanged() {
		super.deferNotifyDataSetChanged();
		// Recomputed after the data changes so the footer follows the new last section; before the
		// first layout the field is null and nothing is resized.
		int newFooterHeight = calculatePaddingFooterHeight();
		if (listSpacingFooterView != null) {
			listSpacingFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, newFooterHeight));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs only while no footer exists, so it happens once. The footer is added before the
		// adapter is set, and getHeight is already known here for sizing the footer.
		if (getFooterViewsCount() == 0) {
			listSpacingFooterView = createPaddingView();
			addFooterView(listSpacingFooterView);
			super.setAdapter(editionListAdapter);
		}
		super.onLayout(changed, l, t, r, b);
	}

	public void setAdapterWithFooter(EditionListAdapter adapter) {
		editionListAdapter = adapter;
	}
}
