/*
 * Pager page that inflates edition_topbar_item into itself and shows one section's first article
 * image, center-cropped. init starts the image load and attaches a listener that forwards
 * completion to firstImageDownloadedListener. The forwarder reads that field only when the image
 * loads, so the listener can be set before or after init. The bitmap is cleared when the view
 * leaves the window.
 */
package no.vg.pluss.editiontoc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;

import no.vg.pluss.R;
import no.vg.pluss.services.domain.edition.Section;
import no.vg.pluss.views.AdvancedNetworkImageView;

class EditionPagerItemView extends RelativeLayout {

	private AdvancedNetworkImageView image;
	private AdvancedNetworkImageView.OnImageLoadedListener firstImageDownloadedListener;

	public EditionPagerItemView(Context context) {
		super(context);
		initView();
	}

	public EditionPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditionPagerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * The null check makes forwarding optional; pages that never get a listener ignore load
	 * events.
	 */
	private AdvancedNetworkImageView.OnImageLoadedListener getimageDownloadedListener() {
		return new AdvancedNetworkImageView.OnImageLoadedListener() {

			@Override
			public void onImageLoaded() {
				if (firstImageDownloadedListener != null) {
					firstImageDownloadedListener.onImageLoaded();
				}
			}
		};
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.edition_topbar_item, this);
		image = (AdvancedNetworkImageView) findViewById(R.id.imageView);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void init(Section section, ImageLoader imageLoader) {
		image.setImageUrl(section.getFirstArticleImageUrl(), imageLoader);
		image.setOnImageLoadedListener(getimageDownloadedListener());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the bitmap of a page that has been removed from the window, so the detached view
		// no longer holds it.
		image.setImageBitmap(null);
	}

	public void setImageDownloadedListener(AdvancedNetworkImageView.OnImageLoadedListener firstImageDownloadedListener) {
		this.firstImageDownloadedListener = firstImageDownloadedListener;
	}
}
