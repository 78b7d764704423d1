/*
 * Builds the home screen from HomeScreen data delivered by a HomeScreenUpdatesPoller, turning each
 * HomeViewInfo into either an article coverflow or an issue grid appended to homescreenContainer.
 * Every poller update rebuilds the container and then schedules a delayed check for an edition id
 * stored under OPEN_EDITION_ID in default shared preferences, opening it through a loading dialog.
 * The isDialogFragmentResume flag is shared between click handlers and the lifecycle: a click sets
 * it so the next onPause keeps polling and the next onResume skips restarting, then onResume
 * clears it. onCreate creates the poller, which onPause, onResume and onDestroy then use.
 */
package no.vg.pluss.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.homescreen.coverflow.ScaleFlow;
import no.vg.pluss.polling.HomeScreenUpdatesPoller;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.services.domain.homescreen.HomeViewInfo;
import no.vg.pluss.services.domain.homescreen.HomeViewItem;
import no.vg.pluss.statistics.CommonTracker;
import no.vg.pluss.statistics.XitiTracker;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.utils.ImageOperationQueue;
import no.vg.pluss.utils.TabletUtils;
import no.vg.pluss.views.AdvancedNetworkImageView;

/**
 * Activity for homescreen with content like articles and issues.
 */
public class HomeScreenActivity extends Activity {

	/**
	 * Created in onCreate by initPoller; the lifecycle methods dereference it without a null
	 * check.
	 */
	private HomeScreenUpdatesPoller poller;
	private LinearLayout homescreenContainer;
	/**
	 * Set by the article click and the "more" button; while true, onPause leaves polling running
	 * and onResume skips startPolling.
	 */
	boolean isDialogFragmentResume = false;

	/*
	 * TODO: set scaling based on app width. Test on devices and view width
	 * needed for a good scaling.
	 */
	private void addCoverFlowView(HomeViewInfo homeViewInfo) {
		// Inflated without a parent, so the layout params are supplied when it is added to the
		// container.
		ViewGroup view = (ViewGroup) LayoutInflater
				.from(HomeScreenActivity.this).inflate(R.layout.homescreen_coverflow,
				null, false);
		homescreenContainer.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView headingText = (TextView) view.findViewById(R.id.heading);
		// Uses the default locale for upper-casing; a null header text would throw here.
		headingText.setText(homeViewInfo.getHeaderText().toUpperCase());
		FontHelper.setGothamLight(headingText, this);

		ScaleFlow coverFlow = (ScaleFlow) view.findViewById(R.id.coverflow);
		initCoverFlow(coverFlow);

		addCoverflowItems(homeViewInfo, coverFlow);
	}

	private void addCoverflowItems(HomeViewInfo homeViewInfo, ScaleFlow coverFlow) {
		// Each cover is coverflow_width wide and three quarters as tall, e.g. 200 px wide gives
		// 150 px tall.
		float viewWidth = getResources().getDimension(R.dimen.coverflow_width);
		for (int i = 0; i < homeViewInfo.getHomeViewItems().size(); i++) {
			AdvancedNetworkImageView coverflowItem = new AdvancedNetworkImageView(this);
			coverflowItem.setBackgroundColor(getResources().getColor(R.color.dark_grey));

			coverflowItem.setImageUrl(homeViewInfo.getHomeViewItems().get(i).getThumbUrl(),
					ImageOperationQueue.getImageLoader());
			coverflowItem.setOnClickListener(getOnClickListener(homeViewInfo.getHomeViewItems().get(i)));
			coverflowItem.setErrorImageResId(R.drawable.fallback_image_small);
			// On a failed download the view switches to CENTER_INSIDE so the error image is shown
			// whole.
			coverflowItem.setOnImageErrorListener(getImageErrorListener(coverflowItem));
			coverflowItem.setBackgroundResource(R.drawable.edition_image_bg);
			coverFlow.addCoverFlowView(coverflowItem, new RelativeLayout.LayoutParams(
					(int) viewWidth, (int) (viewWidth * 0.75f)));
		}
	}

	private void addHomeScreens(HomeScreen homeScreens) {
		// Cleared first so each poller update replaces the screen rather than appending to it.
		homescreenContainer.removeAllViews();

		for (HomeViewInfo homeViewInfo : homeScreens.getHomeViewInfos()) {
			// Any view type other than ARTICLE_COVERFLOW is rendered as an issue grid.
			if (homeViewInfo.getHomeScreenViewType() == HomeViewInfo.HomeScreenViewType.ARTICLE_COVERFLOW) {
				addCoverFlowView(homeViewInfo);
			} else {
				addIssueView(homeViewInfo);
			}
		}
	}

	private void addIssueImageCell(HomeViewInfo homeViewInfo, HomescreenEditionsView editionView, int i) {
		AdvancedNetworkImageView imageView = new AdvancedNetworkImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageUrl(homeViewInfo.getHomeViewItems().get(i).getThumbUrl(),
				ImageOperationQueue.getImageLoader());
		imageView.setErrorImageResId(getIssueFallbackImage(homeViewInfo));
		imageView.setOnImageErrorListener(getImageErrorListener(imageView));
		imageView.setBackgroundResource(R.drawable.edition_image_bg);
		// The params depend on both the item count and the index: one item fills the width, more
		// items go into a two-column grid.
		editionView.addEditionView(imageView, getEditionParams(homeViewInfo.getHomeViewItems().size(), i));
		setupOnclickListeners(imageView, homeViewInfo.getHomeViewItems().get(i));
	}

	private void addIssueView(HomeViewInfo homeViewInfo) {
		HomescreenEditionsView editionView = new HomescreenEditionsView(this);
		homescreenContainer.addView(editionView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView headingText = (TextView) editionView.findViewById(R.id.heading);
		headingText.setText(homeViewInfo.getHeaderText().toUpperCase());
		FontHelper.setGothamLight(headingText, this);

		initMoreButton(homeViewInfo, editionView);

		for (int i = 0; i < homeViewInfo.getHomeViewItems().size(); i++) {
			addIssueImageCell(homeViewInfo, editionView, i);
		}
	}

	private RelativeLayout.LayoutParams getEditionLPMultipleItems(int i, int padding) {
		// Each grid cell is half the screen minus one padding and half a padding, e.g. width 1080
		// and padding 20 give 540 - 20 - 10 = 510 px wide and 382 px tall.
		int itemWidth =
				((getResources().getDisplayMetrics().widthPixels / 2) - padding - (padding / 2));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth,
				(int) (itemWidth * 0.75f));

		float topMargin;
		if (i == 0) {
			topMargin = 0;
		} else {
			// i / 2 is integer division, so it is the row number: i = 3 gives row 1 and a top of
			// 382.5 + 20 = 402 px after truncation.
			topMargin = (Math.round(i / 2) * (itemWidth * 0.75f))
					+ (Math.round(i / 2) * padding);
		}

		// Even indexes go in the left column starting at padding; odd ones start at half width
		// plus half padding, e.g. 540 + 10 = 550, leaving a 20 px gap after a left cell ending at
		// 530.
		if (i % 2 == 0) {
			// Left side
			params.setMargins(padding, (int) topMargin, padding, 0);
		} else {
			// Right side
			params.setMargins((getResources().getDisplayMetrics().widthPixels / 2) + (padding / 2),
					(int) topMargin, (padding / 2), 0);
		}
		return params;
	}

	private RelativeLayout.LayoutParams getEditionLPSingleItem(int padding) {
		// A lone item spans the screen minus padding on both sides and starts one padding from the
		// left.
		int itemWidth = getResources().getDisplayMetrics().widthPixels - padding * 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth,
				(int) (itemWidth * 0.75f));
		params.setMargins(padding, 0, 0, 0);

		return params;
	}

	private RelativeLayout.LayoutParams getEditionParams(int homeViewItemsSize, int i) {
		int padding = (int) getResources().getDimension(R.dimen.edition_padding_sides);
		// Counts other than one, including zero, use the grid layout; with zero items no cell is
		// requested at all.
		if (homeViewItemsSize == 1) {
			return getEditionLPSingleItem(padding);
		} else {
			return getEditionLPMultipleItems(i, padding);
		}
	}

	private int getIssueFallbackImage(HomeViewInfo homeViewInfo) {
		// A single-item issue is shown full width, so it gets the larger header fallback image.
		if (homeViewInfo.getHomeViewItems().size() == 1) {
			return R.drawable.fallback_table_of_contents_headerimage;
		} else {
			return R.drawable.fallback_image_small;
		}
	}

	private float getMinScale() {
		// Tablets shrink the off-centre covers further than phones.
		if (TabletUtils.isTablet(this)) {
			return 0.7f;
		} else {
			return 0.8f;
		}
	}

	private View.OnClickListener getOnClickListener(final HomeViewItem homeViewItem) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the poller running across the pause caused by the loading dialog.
				isDialogFragmentResume = true;
				DialogHandler.showLoadingArticleDialog(getFragmentManager(), null, "LASTER ARTIKKEL", "Vennligst vent",
						homeViewItem.getId());
			}
		};
	}

	private void initCoverFlow(ScaleFlow coverFlow) {
		coverFlow.setDistanceBetweenViews(0.93f);
		coverFlow.setMinScale(getMinScale());
		coverFlow.setMinAlpha(1.0f);
		// Bounds are given in dp and converted to pixels, e.g. density 2 gives 600 px bounce and
		// 120 px overscroll.
		coverFlow.setMaxBounceBounds(300.0f
				* getResources().getDisplayMetrics().density);
		coverFlow.setMaxOverscrollBounds(60.0f
				* getResources().getDisplayMetrics().density);
	}

	private void initMoreButton(final HomeViewInfo homeViewInfo, HomescreenEditionsView editionView) {
		TextView moreButton = (TextView) editionView.findViewById(R.id.more);
		moreButton.setText(homeViewInfo.getMoreButtonText());
		FontHelper.setGothamLight(moreButton, this);

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag lives in its own preferences file named like its key and is committed
				// synchronously before the next activity starts.
				SharedPreferences preferences = getSharedPreferences("SHOULD_SHOW_BACK_ARROW",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("SHOULD_SHOW_BACK_ARROW", true).commit();

				String href = homeViewInfo.getMoreButtonHref();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(href));
				startActivity(intent);
				// Keeps the poller running while the linked content is shown.
				isDialogFragmentResume = true;
			}
		});
	}

	private void initPoller() {
		poller = new HomeScreenUpdatesPoller();
		poller.setHomeScreenUpdatedListener(new HomeScreenUpdatesPoller.HomeScreenUpdatedListener() {
			@Override
			public void onHomeScreenUpdated(HomeScreen homeScreen) {
				// Each update rebuilds the views first, then checks for a pending edition id.
				addHomeScreens(homeScreen);
				startEditionWhenComingFromURLScheme();
			}
		});
	}

	private void initTrackers() {
		CommonTracker.getInstance().clearTrackers();
		// Clearing first prevents a second onCreate from registering a duplicate Xiti tracker.
		CommonTracker.getInstance().addTracker(new XitiTracker(this.getApplicationContext()));
		CommonTracker.getInstance().initTracker();
	}

	private void setValuesFromPropertyFile() {
		// Set in onCreate, before onResume starts the poller.
		Constants.setBaseUrl(getString(R.string.server_address));
		Constants.setBaseUrlHttps(getString(R.string.server_address_https));
	}

	private void setupOnclickListeners(AdvancedNetworkImageView imageView, final HomeViewItem homeViewItem) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the article click, this does not set isDialogFragmentResume.
				DialogHandler.showLoadingEditionDialog(getFragmentManager(), null, "Vennligst vent",
						HomeScreenActivity.this.getString(R.string.loading_edition), homeViewItem.getId());

				// Clear the saved edition id, since another edition is being opened
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();
				// Clearing the stored id stops the delayed check from opening that edition after
				// the user picked another one.
				editor.putString("OPEN_EDITION_ID", null);
				editor.commit();
			}
		});
	}

	private void startEditionWhenComingFromURLScheme() {
		// The Handler posts to the looper of the calling thread; the 300 ms delay runs the check
		// after the current work on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Check if there is a specified edition id, from coming from the url scheme
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext());
				String editionID = preferences.getString("OPEN_EDITION_ID", null);
				// The id is used once: it is cleared after the dialog is shown so later updates or
				// activity results do not reopen it.
				if (editionID != null) {
					DialogHandler.showLoadingEditionDialog(getFragmentManager(), null,
							"Vennligst vent", HomeScreenActivity.this.getString(R.string.loading_edition),
							editionID);
					// Set saved edition id to null since it has been opened
					preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					preferences.edit().putString("OPEN_EDITION_ID", null).commit();
				}
			}
		}, 300L);
	}

	/**
	 * Closes the homescreen with a slide-out transition.
	 */
	public void closeClick(View view) {
		finish();
		// The transition override follows finish so it applies to this exit.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * The OnImageErrorListener that will be set to the AdvancedNetworkImage in case the image
	 * cannot be downloaded.
	 * @param imageView	The AdvancedNetworkImage hosting the image to download.
	 * @return	The OnImageErrorListener.
	 */
	public AdvancedNetworkImageView.OnImageErrorListener getImageErrorListener(
			final AdvancedNetworkImageView imageView) {
		return new AdvancedNetworkImageView.OnImageErrorListener() {
			@Override
			public void onImageError() {
				// CENTER_INSIDE shrinks the error image to fit instead of cropping it like the
				// normal CENTER_CROP cells.
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from a started activity re-runs the pending-edition check regardless of
		// request or result code.
		startEditionWhenComingFromURLScheme();
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the close button, including its slide transition.
		closeClick(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before anything else in onCreate, ahead of the URL constants and the poller.
		AppContextHolder.init(this.getApplicationContext());
		setValuesFromPropertyFile();
		setContentView(R.layout.homescreen_activty);
		// Gotham is applied to the whole view tree first, then the heading is overridden with the
		// light variant.
		FontHelper.setGotham((ViewGroup) getWindow().getDecorView(), this);
		FontHelper.setGothamLight((TextView) findViewById(R.id.heading_tv), this);
		homescreenContainer = (LinearLayout) findViewById(R.id.homescreenContainer);
		initPoller();
		initTrackers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops on a normal pause, but not when a click marked this pause as one to keep
		// polling through.
		if (!isDialogFragmentResume) {
			poller.stopPolling();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isDialogFragmentResume) {
			poller.startPolling(true);
		}
		// Reset here so the next ordinary pause and resume stop and restart polling again.
		isDialogFragmentResume = false;
	}

	@Override
	protected void onDestroy() {
		// The "more" link leaves the poller running past onPause, so it is stopped here.
		poller.stopPolling();
		super.onDestroy();
	}
}
