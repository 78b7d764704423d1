/*
 * Lists the summaries of the current edition type, taken from EditionsSummaryFetcher, and opens a
 * loading dialog for the edition the user taps. onCreate sends the user to SplashActivity when no
 * summaries are cached; otherwise it sets the layout and builds the list, the heading and the
 * close button. While the activity is resumed, EditionListUpdatesPoller passes new summaries to
 * editionDownloadedListener, which rebuilds the list only when the newest edition differs from the
 * first row. Polling stops in onPause. The list reports its scroll state through an app bar
 * listener, which slides the app bar out of view and back.
 */
package no.vg.pluss.editionpicker;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Space;
import android.widget.TextView;

import java.util.List;

import no.velmetia.overscroll.overscrolltranslator.FlipXTranslator;
import no.vg.pluss.R;
import no.vg.pluss.SplashActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.editionfetcher.EditionsSummaryFetcher;
import no.vg.pluss.polling.EditionListUpdatesPoller;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.domain.editionsummary.EditionSummary;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.views.HideAppbarListView;

public class EditionPickerActivity extends Activity {

    private HideAppbarListView listView;
	private EditionPickerAdapter adapter;
	public static final String SHOULD_SHOW_BACK_ARROW = "SHOULD_SHOW_BACK_ARROW";
	private EditionListUpdatesPoller poller;

	/**
	 * Compares the newest downloaded edition with the adapter's first row, which holds the newest
	 * edition shown. The list is rebuilt only when the two ids differ, so polls that bring
	 * unchanged data leave the list untouched.
	 */
	private EditionsSummaryFetcher.EditionSummariesDownloadedListener editionDownloadedListener = new EditionsSummaryFetcher.EditionSummariesDownloadedListener() {


		@Override
		public void onNewEdition(EditionSummaries editionList, boolean isUpdated) {
			String latestEditionId = editionList.getLatestEditionSummary().getEditionId();
			String currentEditionId = ((EditionSummary) adapter.getItem(0)).getEditionId();
			if (!latestEditionId.equals(currentEditionId)) {
				initListView();
			}
		}
	};
	private IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");



	/**
	 * Builds a spacer 70dp tall, converted to pixels by the screen density; at density 2.0 it is
	 * 140 pixels tall.
	 */
	private View createSpacinHeadView() {
		Space space = new Space(this);
		space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)
				(70 * getResources().getDisplayMetrics().density)));
		return space;
	}

	private AdapterView.OnItemClickListener getListClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The spacer header takes list position 0, so position i maps to edition index i -
				// 1; tapping the row at position 2 opens edition index 1. The dialog gets that
				// edition's title and id.
				List<EditionSummary> editionList = EditionsSummaryFetcher.getInstance().getEditionsSummaries(
						EditionsSummaryFetcher.getInstance().getEditionsTypeId()).getEditionSummaries();
				DialogHandler.showLoadingEditionDialog(getFragmentManager(), null, editionList.get(i - 1)
						.getEditionTitle(), getString(R.string.loading_edition), editionList.get(i - 1).getEditionId());

			}
		};
	}


	/**
	 * Searches the current type's summaries in order and returns the first matching title, or an
	 * empty string when no edition has the id.
	 */
	private String getTitleOfEdition(String editionId) {
		List<EditionSummary> editionList = EditionsSummaryFetcher.getInstance().getEditionsSummaries(
				EditionsSummaryFetcher.getInstance().getEditionsTypeId()).getEditionSummaries();
		for (EditionSummary currentEdition : editionList) {
			if (currentEdition.getEditionId().equals(editionId)) {
				return currentEdition.getEditionTitle();
			}
		}
		return "";
	}

	private void initActivity() {
		TextView heading = (TextView) findViewById(R.id.heading_tv);
		FontHelper.setGothamLight(heading, this);

		// Created here because onPause and onResume both use this poller.
		poller = new EditionListUpdatesPoller(this);


		initListView();
		initHeading();
        initMenuButton();
	}

	private void initHeading() {
		// Edition type "2" gets the special editions heading; every other type keeps the heading
		// text from the layout.
		if (EditionsSummaryFetcher.getInstance().getEditionsTypeId().equals("2")) {
			TextView headingTv = (TextView) findViewById(R.id.heading_tv);
			headingTv.setText(getString(R.string.special_editions));
		}
	}

	/**
	 * Also called again on new editions, so the header is added only once to avoid stacking
	 * spacers. The spacer is not selectable, so a tap on it opens nothing.
	 */
	private void initListView() {
		listView = (HideAppbarListView) findViewById(R.id.listView);
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(createSpacinHeadView(), null, false);
		}
		adapter = new EditionPickerAdapter(EditionsSummaryFetcher.getInstance().getEditionsSummaries(
				EditionsSummaryFetcher.getInstance().getEditionsTypeId()), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(getListClickListener());
		listView.setAppabarListener(getHideShowAppBarListener());
		listView.setOverscrollTranslator(new FlipXTranslator());
	}

    /**
     * SHOULD_SHOW_BACK_ARROW works as a one-shot flag in its own preferences file. When it is set,
     * the close button gets the back arrow drawable and the flag is cleared at once, so the next
     * start of this screen shows the default button unless the flag is set again.
     */
    private void initMenuButton() {
        SharedPreferences preferences = getSharedPreferences(SHOULD_SHOW_BACK_ARROW, Context.MODE_PRIVATE);
        if(!preferences.getBoolean(SHOULD_SHOW_BACK_ARROW, false)) {
            return;
        }
        else{
            findViewById(R.id.close).setBackgroundResource(R.drawable.sel_btn_back_appbar_white);
            getSharedPreferences(SHOULD_SHOW_BACK_ARROW,Context.MODE_PRIVATE).edit().putBoolean(SHOULD_SHOW_BACK_ARROW, false).commit();
        }
    }



	/**
	 * When summaries for the current type are missing or empty, the activity finishes and starts
	 * SplashActivity. Returning false tells onCreate to skip the layout and the setup.
	 */
	private boolean isDataIsAvailable() {
		String editionTypeId = EditionsSummaryFetcher.getInstance().getEditionsTypeId();
		if (EditionsSummaryFetcher.getInstance().getEditionsSummaries(editionTypeId) == null
				|| EditionsSummaryFetcher.getInstance().getEditionsSummaries(editionTypeId).getEditionSummaries().size() == 0) {
			finish();
			startActivity(new Intent(this, SplashActivity.class));
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * This method and setOnlineState swap visibility between the list and the no-network view,
	 * each undoing the other.
	 */
	private void setOfflineState() {
		listView.setVisibility(View.GONE);
		findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
	}

	private void setOnlineState() {
		listView.setVisibility(View.VISIBLE);
		findViewById(R.id.no_network_view).setVisibility(View.GONE);
	}

	/**
	 * Finishes first, then replaces the exit animation so the screen slides out to the right; the
	 * back button also goes through here.
	 */
	public void closeClick(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

	}

	public HideAppbarListView.AppabarListener getHideShowAppBarListener() {
		return new HideAppbarListView.AppabarListener() {

			@Override
			public void onAppbarStateChanged(boolean hideAppbar) {
				// Both animations start from the app bar's current y, so a reversal part way
				// through continues from where the bar stands. Hiding moves the bar up by its full
				// height and showing returns it to y 0, each over 300 ms.
				View appbar = findViewById(R.id.appbar);
				if (hideAppbar) {
					ObjectAnimator.ofFloat(appbar, "y", appbar.getY(), -appbar.getHeight())
							.setDuration(300)
							.start();
				}
				else {
					ObjectAnimator.ofFloat(appbar, "y", appbar.getY(), 0)
							.setDuration(300)
							.start();
				}

			}

		};
	}

	@Override
	public void onBackPressed() {
		closeClick(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContextHolder.init(getApplicationContext());
		if(isDataIsAvailable()) {
			setContentView(R.layout.edition_picker);
			initActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the fetcher singleton's state when this screen is destroyed.
		EditionsSummaryFetcher.getInstance().destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		poller.stopPolling();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered before polling starts, so it can receive the first result.
		poller.setEditionListUpdatedListener(editionDownloadedListener);
		poller.startPolling();
	}

}
