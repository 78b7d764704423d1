/*
 * Shows a single article, delivered as a serialized edition in the launching intent, inside the
 * regular article browser, and keeps it current by polling. onCreate puts that edition into the
 * SingleEditionFetcher singleton before the base setup runs. onResume stops the edition poller and
 * starts a SingleArticlePoller whose updates rebuild the edition and the pages; onPause stops that
 * poller. If the user may read the first article, a button is added at the bottom; tapping it
 * saves the current article's edition and article ids to default SharedPreferences and closes the
 * screen.
 */
package no.vg.pluss.browsearticles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleOverlayView;

import no.vg.pluss.R;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.model.IVYEdition;
import no.vg.pluss.polling.SingleArticlePoller;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.utils.HideViewScrollListener;

public class FakeEditionBrowseActivity extends BrowseArticlesActivity {

    /**
     * Created only when the first article is accessible, so it stays null otherwise; the touch
     * listener animates its text child.
     */
    ViewGroup openInEditionButton;
    /**
     * One poller per activity instance; its current article supplies the ids saved when the button
     * is clicked.
     */
    private SingleArticlePoller singleArticlePoller = new SingleArticlePoller();

    /**
     * Intent extra key under which the caller passes the serialized IVYEdition.
     */
    public static final String FAKE_IVY_EDITION_KEY = "FAKE_IVY_EDITION_KEY";

    /**
     * Reports the data as loaded every time, since the whole edition arrives in the intent extra.
     */
    @Override
    protected boolean dataIsLoaded() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the inherited field and the fetcher singleton already hold
        // the edition during the base setup; the extra must be present, or the item check below
        // fails.
        edition = (IVYEdition) getIntent().getSerializableExtra(FAKE_IVY_EDITION_KEY);
        SingleEditionFetcher.getInstance().setIVYEdition(edition);

        super.onCreate(savedInstanceState);

        // Assumes the edition has at least one item; an empty list throws here.
        if(edition.getItems().get(0).hasUserAccessToArticle() ) {

            addOpenInEditionButton();

        }

    }


    private void addOpenInEditionButton() {

        // Inflated without a parent so the RelativeLayout params built below apply when it is
        // added to the root.
        openInEditionButton = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.open_in_edition_btn, null, false);

        // Only pager children that exist at this moment get listeners; each ArticleView's web view
        // gets its own HideViewScrollListener, and all of them share the one button.
        for(int i = 0; i < getArticleViewPager().getChildCount(); i++) {

            View contentView = getArticleViewPager().getChildAt(i);

            if(contentView instanceof ArticleView) {

                HideViewScrollListener onScrollListener = new HideViewScrollListener(openInEditionButton, HideViewScrollListener.Mode.BOTTOM);
                ((ArticleView)contentView).getWebView().setOnScrollListener(onScrollListener);

                ((ArticleView)contentView).setLoadingViewDisappearedListener(new ArticleOverlayView.LoadingViewDisappeardListener() {
                    @Override
                    public void onDisappeard() {
                        // When the article's loading overlay disappears, the button is shown
                        // through the same listener that hides it on scroll.
                        onScrollListener.showView();
                    }
                });
            }
        }

        // Starts shifted 50 dp downward, converted to pixels; at density 2.0 that is 100 px.
        openInEditionButton.setTranslationY(50 * getResources().getDisplayMetrics().density);

        FontHelper.setGotham(openInEditionButton, this);
        // The activity layout must contain a RelativeLayout with id root; the button is pinned to
        // its bottom at full width.
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        openInEditionButton.setOnClickListener(getOpenInEdiotionClickListenr() );
        // The touch listener only animates and then passes the event on, so the click listener
        // still fires.
        openInEditionButton.setOnTouchListener(getOpenInEditionTouckListener() );

        rootView.addView(openInEditionButton, layoutParams);

    }

    /**
     * Saves which article to open in the full edition and finishes this activity, leaving the ids
     * under these keys for whichever screen reads them next.
     */
    public View.OnClickListener getOpenInEdiotionClickListenr() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FakeEditionBrowseActivity.this.getApplicationContext() );
                SharedPreferences.Editor edit = prefs.edit();

                edit.putString("OPEN_EDITION_ID", singleArticlePoller.getCurrentArticle().getEditionId() );
                edit.putString("OPEN_ARTICLE_ID", singleArticlePoller.getCurrentArticle().getId() );

                // commit writes synchronously, so both keys are stored before finish runs.
                edit.commit();

                FakeEditionBrowseActivity.this.finish();

            }
        };
    }

    /**
     * Gives press feedback by fading the button's text to 40% opacity over 100 ms on press, and
     * back to full opacity on release or cancel.
     */
    public View.OnTouchListener getOpenInEditionTouckListener() {

        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    openInEditionButton.findViewById(R.id.text).animate().alpha(0.4f).setDuration(100).start();

                } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                    openInEditionButton.findViewById(R.id.text).animate().alpha(1.0f).setDuration(100).start();

                }

                // Delegating to the view's own onTouchEvent keeps its normal click detection,
                // which is what triggers the click listener.
                return v.onTouchEvent(event);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();

        singleArticlePoller.stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stops the inherited edition poller so only the single-article poller updates this
        // screen.
        stopEditionPoller();

        // The listener is set before polling starts so the first update is delivered; each update
        // replaces the fetcher's edition with one built around the new article and then rebuilds
        // the pages from its items.
        singleArticlePoller.setSingleArticleUpdatedListener(new SingleArticlePoller.SingleArticleUpdatedListener() {
            @Override
            public void onSingleArticleUpdatedListener(IVYArticle article) {
                SingleEditionFetcher.getInstance().setIVYEdition(singleArticlePoller.createFakeEdition(article) );

                articles = SingleEditionFetcher.getInstance().getIvyEdition().getItems();
                initPageController();
            }
        });

        // Polls by the id of the edition's first item, the article this screen was opened with.
        singleArticlePoller.startPolling(edition.getItem(0).getArticleId(), false);
    }
}
