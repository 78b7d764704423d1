/*
 * ViewPager adapter with one page per Section; each page is an EditionPagerItemView showing that
 * section's first article image. Tapping a page opens BrowseArticlesActivity at the section's
 * first article. Only the page at position 0 gets firstImageDonloadedListener, so that listener
 * must be set before the pager creates page 0 if it is to be notified.
 */
package no.vg.pluss.editiontoc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import no.vg.pluss.browsearticles.BrowseArticlesActivity;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.edition.Section;
import no.vg.pluss.utils.ImageOperationQueue;
import no.vg.pluss.views.AdvancedNetworkImageView;

class EditionPagerAdapter extends PagerAdapter {
	private List<Section> items;
	private Context context;
	private Edition edition;
	private AdvancedNetworkImageView.OnImageLoadedListener firstImageDonloadedListener;

	public EditionPagerAdapter(Context context, List<Section> items, Edition edition) {
		this.context = context;
		this.items = items;
		this.edition = edition;
	}

	/**
	 * Captures the page position so each click opens the section shown on that page.
	 */
	private View.OnClickListener pagerItemClick(final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startEditionIntent(position, view.getContext());
			}
		};
	}

	private void startEditionIntent(int position, Context context) {
		Intent intent = new Intent(context, BrowseArticlesActivity.class);
		// The "ARTICLE" extra carries the id of the section's first article; get(0) requires the
		// section to hold at least one article.
		intent.putExtra("ARTICLE", items.get(position).getArticles().get(0).getId());
		context.startActivity(intent);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public AdvancedNetworkImageView.OnImageLoadedListener getFirstImageDonloadedListener() {
		return firstImageDonloadedListener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		EditionPagerItemView view = new EditionPagerItemView(context);
		view.init(items.get(position), ImageOperationQueue.getImageLoader());
		// The page is added to the container and returned as its own key. isViewFromObject checks
		// that key by identity, and destroyItem removes the view.
		container.addView(view);
		view.setOnClickListener(pagerItemClick(position));
		if (position == 0) {
			view.setImageDownloadedListener(firstImageDonloadedListener);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		if (view == object) {
			return true;
		}
		else {
			return false;
		}

	}

	public void setFirstImageDonloadedListener(AdvancedNetworkImageView.OnImageLoadedListener firstImageDonloadedListener) {
		this.firstImageDonloadedListener = firstImageDonloadedListener;
	}
}
