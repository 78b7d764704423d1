/*
 * Shows an edition's table of contents as a horizontal pager of section covers above a list of
 * articles grouped by section, and keeps the two in step. On creation the activity loads the last
 * fetched edition, or returns to the splash screen if there is none. It then builds the pager,
 * list and page indicator, checks the configuration for an app update and opens an article saved
 * from a URL scheme. While resumed, it listens to the shared edition fetcher, and a newer edition
 * rebuilds the pager and refreshes the list in place. Two short-lived flags stop a pager change
 * and a list scroll from driving each other in a loop.
 */
package no.vg.pluss.editiontoc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.hockeyapp.android.CrashManager;

import no.velmetia.overscroll.overscrolltranslator.FlipXTranslator;
import no.vg.pluss.R;
import no.vg.pluss.SplashActivity;
import no.vg.pluss.browsearticles.BrowseArticlesActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.dialog.NewerEditionAvailableDialog;
import no.vg.pluss.dialog.UpdateDialogFragment;
import no.vg.pluss.editionfetcher.NewestEditionCheckHelper;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.config.Configuration;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.edition.Section;
import no.vg.pluss.statistics.CommonTracker;
import no.vg.pluss.user.ProfileActivity;
import no.vg.pluss.utils.FinishApplicationHelper;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.views.AdvancedNetworkImageView;
import no.vg.pluss.views.PageIndicator;
import no.vg.pluss.views.PinnedHeaderListView;
import no.vg.pluss.views.SectionedBaseAdapter;

public class EditionTOCActivity extends Activity {

	/**
	 * Intent extra key under which the chosen article id is passed to the article browser.
	 */
	public static final String ARTICLE_ID = "ARTICLE";
	/**
	 * Multiplied by the screen width in pixels to get the pager height.
	 */
	private static final float VIEWPAGER_HEIGHT_PERCENT_OF_WIDTH = 0.4375f;
	private ViewPager viewPager;
	private EditionListView listView;
	private EditionListAdapter listAdapter;
	private Edition edition;
	private boolean enableNewEditionAvailableDialog;
	/**
	 * Set while the list is scrolled because of a pager change, or while the pager is moved
	 * because of a list header change; each handler skips its own syncing while the other's flag
	 * is up, and a delayed runnable below clears each flag.
	 */
	private boolean isAutoScrollingViaPager = false;
	private boolean isAutoScrollingViaList = false;
	/**
	 * Read from preferences in startArticleWhenComingFromURLScheme; when true, back closes the
	 * whole application instead of just this screen.
	 */
	private boolean finishApplicationOnBackpress;

	/**
	 * Posted on the list view 350 ms after a pager-driven scroll starts, matching the scroll
	 * duration, so header changes during that scroll are ignored.
	 */
	private Runnable noLongerAutoScrollingViaPager = new Runnable() {

		@Override
		public void run() {
			isAutoScrollingViaPager = false;

		}
	};

	/**
	 * Posted 10 ms after a list-driven pager move, so the page selection raised by that move does
	 * not scroll the list back.
	 */
	private Runnable noLongerAutoScrollingViaList = new Runnable() {

		@Override
		public void run() {
			isAutoScrollingViaList = false;

		}
	};

	/**
	 * Called by the edition fetcher and from onResume with a different edition; it replaces the
	 * held edition and rebuilds pager and indicator while keeping the page the user was on.
	 */
	private SingleEditionFetcher.EditionDownloadedListener editionUpdatedListener = new SingleEditionFetcher.EditionDownloadedListener() {
		@Override
		public void onNewEdition(Edition edition) {
			EditionTOCActivity.this.edition = edition;

			// Read before the pager gets a new adapter, so the same page index can be restored
			// afterwards.
			int currentItem = viewPager.getCurrentItem();
			setupViewPager();
			setupPageIndicator();

			// The listener is detached while the current page is set again on the new adapter, so
			// no list scroll or tracking event fires; the indicator is moved to that page.
			viewPager.setOnPageChangeListener(null);
			viewPager.setCurrentItem(currentItem, false);
			viewPager.setOnPageChangeListener(getPageChangedListener((PageIndicator)findViewById(R.id.pageIndicator)));
			((PageIndicator)findViewById(R.id.pageIndicator)).setSelectedIndex(viewPager.getCurrentItem());

			refreshListView(edition);
			((TextView)findViewById(R.id.date)).setText(EditionTOCActivity.this.edition.getPublishDate().toUpperCase());
		}
	};

	private PinnedHeaderListView.OnItemClickListener listItemClick = new PinnedHeaderListView.OnItemClickListener() {
		@Override
		public void onItemClick(SectionedBaseAdapter adapter, View view, int section, int position, long id) {
			// Section and position are the adapter's own indices, so the item is an ArticleSummary
			// of that section; its id opens the article browser.
			ArticleSummary clickedItem = (ArticleSummary) adapter.getItem(section, position);
			Intent intent = createArticlesIntent(clickedItem.getId());
			startActivity(intent);
		}

		@Override
		public void onSectionClick(SectionedBaseAdapter adapter, View view, int section, long id) {
		}
	};

	private PinnedHeaderListView.SectionHeaderChangedListener listSectionHeaderChanged = new PinnedHeaderListView.SectionHeaderChangedListener() {

		@Override
		public void onSectionChanged(int index) {
			// The pinned header moved to a new section, and the pager follows with animation,
			// unless the list is itself being scrolled on behalf of the pager.
			if (!isAutoScrollingViaPager) {
				isAutoScrollingViaList = true;
				// Removing before posting restarts the 10 ms window when headers change in quick
				// succession.
				listView.removeCallbacks(noLongerAutoScrollingViaList);
				listView.postDelayed(noLongerAutoScrollingViaList, 10);
				viewPager.setCurrentItem(index, true);
			}
		}

	};

	/**
	 * Registered only when the launching intent enabled the dialog; shows a dialog that carries
	 * the newest edition's key under EDITION_KEY.
	 */
	private NewestEditionCheckHelper.CurrentEditionIsNotNewest currentEditionIsNotNewest = new NewestEditionCheckHelper.CurrentEditionIsNotNewest() {
		@Override
		public void currentEditionIsNotNewest(String latestEdition) {
			NewerEditionAvailableDialog updateDialog = new NewerEditionAvailableDialog();
			Bundle extras = new Bundle();
			extras.putString("EDITION_KEY", latestEdition);
			updateDialog.setArguments(extras);
			DialogHandler.showDialog(EditionTOCActivity.this, updateDialog);
		}
	};

	/**
	 * Without a configuration on disk or in cache no update decision can be made, so the task is
	 * restarted at the splash screen and this activity finishes.
	 */
	private void checkForUpdates() {
		Configuration configFromDiskOrCache = ServiceFactory.getConfigurationService().getConfigFromDiskOrCache();
		if(configFromDiskOrCache == null)
		{
			startActivity(Intent.makeRestartActivityTask(new ComponentName(this, SplashActivity.class)));
			finish();
		}
		else if(configFromDiskOrCache.isUpdateAvailable())
		{
			UpdateDialogFragment updateDialog = new UpdateDialogFragment();
			boolean isForceUpdate = ServiceFactory.getConfigurationService().getCachedConfiguration().isUpdateForcedUpdate();
			// A forced update can't be cancelled, an optional one can; the flag comes from the
			// cached configuration, not from the one checked above. The dialog's onCreateView then
			// makes every update dialog non-cancelable.
			updateDialog.setCancelable(
				!isForceUpdate);
			DialogHandler.showDialog(this, updateDialog);
		}
	}

	/**
	 * Every article intent carries the new-edition dialog setting, so the article browser gets the
	 * same choice this screen was launched with.
	 */
	private Intent createArticlesIntent(String articleID) {
		Intent intent = new Intent(EditionTOCActivity.this, BrowseArticlesActivity.class);
		intent.putExtra("ENABLE_NEW_EDITION_DIALOG", enableNewEditionAvailableDialog);
		intent.putExtra(ARTICLE_ID, articleID);
		return intent;
	}

	/**
	 * Each pager page is one section. A page selected while the list isn't driving the pager
	 * scrolls the list to that section's header over 350 ms and flags the scroll, so the header
	 * changes it causes don't move the pager back. Every selection, whatever its cause, updates
	 * the indicator and records a section-cover view with the section title.
	 */
	private ViewPager.OnPageChangeListener getPageChangedListener(final PageIndicator pageIndicator) {
		return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageIndicator.setSelectedIndex(position);
				if (!isAutoScrollingViaList) {
					isAutoScrollingViaPager = true;
					int listPositionOfCategorySection = getListPositionOfCategorySection(position);
					listView.scrollToPositionWithBugWorkAround(listPositionOfCategorySection, 0, 350);
					listView.removeCallbacks(noLongerAutoScrollingViaPager);
					listView.postDelayed(noLongerAutoScrollingViaPager, 350);
				}
				
				CommonTracker.getInstance().trackSectionCoverShowedForIndex(position, edition.getSections().get(position).getTitle(), null);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
	}

	/**
	 * Maps a section index to the list position of its header: each earlier section takes one
	 * header row plus one row per article. With sections of 3 and 2 articles, section 2 is at
	 * 1+3+1+2 = 7; section 0 is always at 0.
	 */
	private int getListPositionOfCategorySection(int section) {
		int i = 0;
		List<Section> sections = edition.getSections();
		for (int s = 0; s < section; ++s) {
			i += 1; // CategoryHeaderItem

			Section sectionInfo = sections.get(s);
			i += sectionInfo.getArticles().size();
		}
		return i;
	}

	/**
	 * Returns false and goes to the splash screen when no edition has been fetched yet; onCreate
	 * then stops before building any views.
	 */
	private boolean isDataIsAvailable() {
		if (edition == null) {
			finish();
			startActivity(new Intent(this, SplashActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * Hands the new section list to the adapter and notifies both the adapter and the list view,
	 * so the rows are rebuilt from the new edition.
	 */
	private void refreshListView(Edition data) {
		listAdapter.setItems(data.getSections());
		listAdapter.notifyDataSetChanged();
		listView.deferNotifyDataSetChanged();
	}

	private void registerForCrashReports() {
		CrashManager.register(this, getString(R.string.hockeyapp_id));
	}

	/**
	 * Must run before any findViewById: it inflates the layout, applies the font across the
	 * window, and loads the last fetched edition, which may be null.
	 */
	private void setupActivity() {
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.allmost_white)));
		setContentView(R.layout.table_of_contents);
		FontHelper.setGotham((ViewGroup) getWindow().getDecorView(), this);
		edition = SingleEditionFetcher.getInstance().getLastEdition();
	}

	private void setupListView() {
		listView = (EditionListView) findViewById(R.id.listView);
		listAdapter = new EditionListAdapter(edition, this);
		listView.setAdapterWithFooter(listAdapter);
		listView.setOnItemClickListener(listItemClick);
		listView.setSectionHeaderChangedListener(listSectionHeaderChanged);
		listView.setOverscrollTranslator(new FlipXTranslator());
	}

	private void setupPageIndicator() {
		PageIndicator pageIndicator = (PageIndicator) findViewById(R.id.pageIndicator);
		pageIndicator.init(edition.getSections().size(), R.drawable.pageindicator_s, R.drawable.pageindicator_u);
		viewPager.setOnPageChangeListener(getPageChangedListener(pageIndicator));
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A new adapter is made on every call, so onNewEdition gets pages for the new edition's
		// sections.
		EditionPagerAdapter pagerAdapter = new EditionPagerAdapter(this, edition.getSections(), edition);
		pagerAdapter.setFirstImageDonloadedListener(getFirstImageDownloadedListener());
		viewPager.setAdapter(pagerAdapter);

		//set the height of the viewpager to be as high as the width in pixels times a magic constant
		viewPager.setOffscreenPageLimit(20);
		ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
		// On a screen 1080 pixels wide this gives 0.4375 × 1080 = 472.5, cast down to 472.
		layoutParams.height = (int) (VIEWPAGER_HEIGHT_PERCENT_OF_WIDTH * getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * The indicator and date are made visible only once the pager reports that its first image has
	 * loaded.
	 */
	private AdvancedNetworkImageView.OnImageLoadedListener getFirstImageDownloadedListener() {
		return new AdvancedNetworkImageView.OnImageLoadedListener() {
			@Override
			public void onImageLoaded() {
				findViewById(R.id.pageIndicator).setVisibility(View.VISIBLE);
				findViewById(R.id.date).setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * Order matters: the page indicator step attaches the listener that scrolls the list, so both
	 * pager and list must exist first.
	 */
	private void setupViews() {
		setupViewPager();
		setupListView();
		setupPageIndicator();
		((TextView) findViewById(R.id.date)).setText(edition.getPublishDate().toUpperCase());
	}

	/**
	 * An article id saved as OPEN_ARTICLE_ID is opened after 300 ms with an animated page
	 * selection, then cleared so it opens only once. Otherwise the back-press flag is read and
	 * reset to false in preferences, so it applies to this launch only.
	 */
	private void startArticleWhenComingFromURLScheme() {
		final String articleIdToOpen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("OPEN_ARTICLE_ID", null);
		if (articleIdToOpen != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent intent = createArticlesIntent(articleIdToOpen);
					intent.putExtra("SELECT_PAGE_ANIMATED", true);
					startActivity(intent);
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putString("OPEN_ARTICLE_ID", null)
						.commit();
				}
			}, 300);
		} else {
			finishApplicationOnBackpress = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("RETURN_TO_ORIGINAL_APP_ON_BACKPRESS", false);
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("RETURN_TO_ORIGINAL_APP_ON_BACKPRESS", false).commit();

		}
	}

	/**
	 * Paired with stopEditionPoller in onPause; the not-newest callback is set only when the
	 * launching intent asked for it.
	 */
	private void startEditionPolling() {
		SingleEditionFetcher.getInstance().resume();
		SingleEditionFetcher.getInstance().addEditionDownloadedListener(editionUpdatedListener);
		if (enableNewEditionAvailableDialog) {
			SingleEditionFetcher.getInstance().setCurrentEditionIsNotNewest(currentEditionIsNotNewest);
		}
	}

	private void stopEditionPoller() {
		SingleEditionFetcher.getInstance().removeEditionUpdatedListener(editionUpdatedListener);
		SingleEditionFetcher.getInstance().pause();
	}

	/**
	 * Menu button handler that behaves exactly like the back key.
	 */
	public void menuClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// When set, back closes the whole application and skips the slide-out animation.
		if(finishApplicationOnBackpress)
		{
			FinishApplicationHelper.Finish(getApplicationContext());
			return;
		}
		finish();
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContextHolder.init(getApplicationContext());
		setupActivity();
		if (!isDataIsAvailable()) {
			return;
		}
		setupViews();

		// Read after setupViews but before onResume, where startEditionPolling depends on it.
		enableNewEditionAvailableDialog = getIntent().getBooleanExtra("ENABLE_NEW_EDITION_DIALOG", false);

		checkForUpdates();

		startArticleWhenComingFromURLScheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any edition download still running once the activity is gone.
		SingleEditionFetcher.getInstance().cancelDowload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopEditionPoller();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startEditionPolling();
		registerForCrashReports();
		// The edition is fetched again on every resume, so the list shows any edition that was
		// downloaded while the activity was paused; a different edition also rebuilds the pager
		// and the indicator.
		Edition pausedEdition = edition;
		edition = SingleEditionFetcher.getInstance().getLastEdition();
		// Compared by reference: a different Edition object counts as new and rebuilds pager and
		// list, while the same one only refreshes the list.
		if (edition != null && edition != pausedEdition) {
			editionUpdatedListener.onNewEdition(edition);
		} else if (edition != null) {
			refreshListView(edition);
		}
	}

	public void settingsClick(View v) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("SHOW_BACK_BUTTON", true);
		startActivity(intent);
	}

	public void topBarClick(View v) {
		// Scrolls the list back to its first row over 350 ms.
		listView.scrollToPositionWithBugWorkAround(0, 0, 350);
	}
}
