/*
 * Exercises the article pager against the local content server. Helpers load an edition through
 * the shared fetcher singleton and open the pager at an article. They fake messages from the
 * integration page by feeding event URLs to the web view client, and they step the main looper's
 * clock so animations and delayed posts run. openArticle reads whatever edition the fetcher holds,
 * so a loadEdition call must come first. The tests cover rendering, category jumps and swipes,
 * sharing, the paywall before and after a subscription, link handling, snapping in a longer
 * edition, and the error overlays with their refresh buttons.
 */
package no.vg.pluss.browsearticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.TabletArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import no.vg.pluss.AppTest;
import no.vg.pluss.InternalBrowserActivity;
import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.editiontoc.EditionTOCActivity;
import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.model.IVYEdition;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.views.appbar.FoldAppbarMenu;
import no.vg.pluss.views.appbar.TextViewWIthBottomDivider;

public class BrowseArticlesActivityTest extends AppTest {

    /**
     * Every article web view loads this page first, and the tests compare against it before and
     * after a refresh.
     */
    static final String INTEGRATION_URL = "http://localhost:8765/static/integration.html";
    /**
     * Prefixes of the javascript: URL that hands an article to the page. They differ by heading,
     * so the tests can tell which of the first two articles a view was given.
     */
    static final String RENDER_101 = "javascript:pluss.event.trigger('renderPage', {\"html\":\"<h1>Dagens sak</h1>";
    static final String RENDER_102 = "javascript:pluss.event.trigger('renderPage', {\"html\":\"<h1>Betalt sportssak</h1>";

    /** Loads ed-20150305 as LoadingEditionDialogFragment does; the condition tells when its articles are done. */
    static void loadEdition(Predicate<IVYArticle> articleDone) {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        SingleEditionFetcher.getInstance().downloadEdition("ed-20150305");
        // Polls until the fetcher holds an edition and each of its articles meets the condition.
        // Tests pass isFullArticleDownload for a normal load, and isErrorState when the server is
        // stopped mid-download.
        waitFor(() -> {
            IVYEdition edition = SingleEditionFetcher.getInstance().getIvyEdition();
            return edition != null && edition.getItems().stream().allMatch(articleDone);
        });
    }

    /** Opens the pager at an article with the extras EditionTOCActivity gives a row click. */
    static BrowseArticlesActivity openArticle(String articleId) {
        // The new edition dialog is switched off, and the article id picks the starting page. The
        // pages themselves come from the fetcher's current edition.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseArticlesActivity.class)
                .putExtra("ENABLE_NEW_EDITION_DIALOG", false).putExtra(EditionTOCActivity.ARTICLE_ID, articleId);
        return open(BrowseArticlesActivity.class, intent);
    }

    /**
     * Waits until every article is fully downloaded, then opens the pager at the given id.
     */
    static BrowseArticlesActivity loadAndOpen(String articleId) {
        loadEdition(IVYArticle::isFullArticleDownload);
        return openArticle(articleId);
    }

    static ArticleViewPager pager(BrowseArticlesActivity activity) {
        return (ArticleViewPager) activity.findViewById(R.id.ivy_pageController);
    }

    static ArticleWebView selectedWebView(BrowseArticlesActivity activity) {
        return pager(activity).getSelectedPageView().getWebView();
    }

    /**
     * Robolectric keeps the last URL loaded into a web view. The javascript: calls the app makes
     * to the page land here, which is how the tests see what the page was told.
     */
    static String lastUrl(ArticleWebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Plays the integration page, which answers by navigating to event://[name, data...]. */
    static void pageSends(ArticleWebView webView, String event) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "event://" + Uri.encode(event));
    }

    /** Runs the main looper with the clock moving until the condition holds (delayed posts, animators). */
    static void animateUntil(BooleanSupplier condition) {
        // Without an activity nothing is drawn, which is enough for state that changes on posts
        // and animators alone.
        animateUntil(null, condition);
    }

    /** As above, and draws the activity each frame as the display would (Robolectric draws nothing itself). */
    static void animateUntil(Activity activity, BooleanSupplier condition) {
        // The canvas takes the decor view's current size, so the activity must already be laid
        // out. A bitmap with zero width or height cannot be created.
        View decor = activity == null ? null : activity.getWindow().getDecorView();
        Canvas canvas = decor == null ? null
                : new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // Each round moves the looper clock by one frame of 16 ms and runs whatever falls due
            // in that time. It then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (decor != null) {
                decor.draw(canvas);
            }
            return condition.getAsBoolean();
        });
    }

    /** Signs in the test user through the app's own token and user services, with the code the login page issues. */
    static void logIn() throws Exception {
        String page = new String(new URL("http://localhost:8765/api/user/login").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        // Keeps everything after the authenticate code path up to the closing quote. For example,
        // a link ending in code/abc followed by a quote yields abc.
        String code = page.replaceAll("(?s).*vgpluss://authenticate/code/([^\"]+)\".*", "$1");
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // Trades the code for a token, then loads the user with its access token through the same
        // services the app uses.
        ServiceFactory.getUserService().getUser(ServiceFactory.getLoginTokenService().getToken(code).getAccessToken());
    }

    static void touch(View view, int action, int x, int y) {
        // Down time and event time are both now, and the trailing 0 is the meta state.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags across the view as a finger does, in moves of at most 20 px. */
    static void drag(View view, int fromX, int toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, 200);
        for (int x = fromX; x != toX; ) {
            // Steps toward toX by at most 20 px, and the last step is exactly what remains. For
            // example, 300 to 330 moves to 320 and then 330, so the loop always ends on toX.
            x += Math.max(-20, Math.min(20, toX - x));
            touch(view, MotionEvent.ACTION_MOVE, x, 200);
        }
        touch(view, MotionEvent.ACTION_UP, toX, 200);
    }

    @Test
    public void pagerShowsTheArticleRendersItJumpsToACategoryAndSwipes() {
        // The second article opens at pager index 1, which is also the second category in the app
        // bar. Sharing starts disabled on it.
        BrowseArticlesActivity activity = loadAndOpen("art-102");
        ArticleViewPager pager = pager(activity);
        FoldAppbarMenu appbar = (FoldAppbarMenu) activity.findViewById(R.id.fold_appbar_menu);
        View share = activity.findViewById(R.id.share);
        assertEquals(1, pager.getSelectedPageIndex());
        assertEquals(1, appbar.getSelectedCategoryIndex());
        assertFalse(share.isEnabled());

        // each page loads the integration page and, once it reports loaded, gets its own article
        ArticleWebView first = pager.getViewForArticleIndex(0).getWebView();
        ArticleWebView second = pager.getViewForArticleIndex(1).getWebView();
        assertEquals(INTEGRATION_URL, first.getIntegrationUrl());
        assertEquals(INTEGRATION_URL, second.getIntegrationUrl());
        pageSends(first, "[\"integrationLoaded\",{}]");
        pageSends(second, "[\"integrationLoaded\",{}]");
        assertTrue(lastUrl(first), lastUrl(first).startsWith(RENDER_101));
        assertTrue(lastUrl(second), lastUrl(second).startsWith(RENDER_102));
        // The loading overlay stays up until the page reports readyForDisplay. It then hides
        // through an animation, which needs both clock steps and drawing to finish.
        View overlay = second.getLoadingArticleView();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(pager.getViewForArticleIndex(1).isArticleLoading());
        pageSends(second, "[\"readyForDisplay\",{\"contextHash\":\"contextHash\"}]");
        animateUntil(activity, () -> overlay.getVisibility() != View.VISIBLE);
        assertFalse(pager.getViewForArticleIndex(1).isArticleLoading());

        // a tap on the app bar folds the category menu down; its first row jumps to that category
        touch(appbar, MotionEvent.ACTION_DOWN, 160, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(appbar, MotionEvent.ACTION_UP, 160, 20);
        animateUntil(activity, appbar::isOpen);
        ArrayList<View> rows = new ArrayList<>();
        appbar.findViewsWithText(rows, "NYHETER", View.FIND_VIEWS_WITH_TEXT);
        // The category text can appear in more than one view, so the menu row is picked by its
        // class.
        rows.stream().filter(row -> row instanceof TextViewWIthBottomDivider).findFirst().get().performClick();
        // The jump must select the first article and the first category, and fold the menu back
        // up. Sharing is enabled on that article.
        animateUntil(activity, () -> pager.getSelectedPageIndex() == 0 && appbar.getSelectedCategoryIndex() == 0 && !appbar.isOpen());
        assertTrue(share.isEnabled());

        // a swipe to the left brings the next article and moves the app bar to its category
        touch(pager, MotionEvent.ACTION_DOWN, 300, 200);
        // Moves of 20 px from 280 down to 40 take the finger 260 px left. The pager must move one
        // page on, with the category following.
        for (int x = 280; x >= 40; x -= 20) {
            touch(pager, MotionEvent.ACTION_MOVE, x, 200);
        }
        touch(pager, MotionEvent.ACTION_UP, 40, 200);
        animateUntil(activity, () -> pager.getSelectedPageIndex() == 1 && appbar.getSelectedCategoryIndex() == 1);
        assertFalse(share.isEnabled());
    }

    @Test
    public void shareOpensTheChooserAndSendsSubjectAndBody() {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers one fake mail activity that accepts text/plain sends, so the chooser has
        // exactly one entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(mail, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        BrowseArticlesActivity activity = loadAndOpen("art-101");
        View share = activity.findViewById(R.id.share);
        assertTrue(share.isEnabled());

        share.performClick();
        // The chooser shows as a dialog whose grid lists the matching activities. Picking the only
        // entry starts the send.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        GridView grid = (GridView) chooser.findViewById(R.id.resolver_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        // The send names the picked activity and uses the article title as its subject. The body
        // carries the lead text and the share page, and the chooser closes after the pick.
        Intent sent = started().get(0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mail, sent.getComponent());
        assertEquals("Dagens sak", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Ingress til Dagens sak") && body.contains("http://localhost:8765/static/share.html"));
        assertFalse(chooser.isShowing());
    }

    @Test
    public void paidArticleShowsThePaywallUntilTheUserHasTheProduct() throws Exception {
        // Signed in without a subscription, the paid article gets showPaywall with its product
        // list instead of its content.
        logIn();
        BrowseArticlesActivity activity = loadAndOpen("art-102");
        ArticleWebView webView = selectedWebView(activity);
        pageSends(webView, "[\"integrationLoaded\",{}]");
        // Passes through waitFor once with a condition already met, before the last URL is read.
        waitFor(() -> true);
        assertTrue(lastUrl(webView), lastUrl(webView).startsWith("javascript:pluss.event.trigger('showPaywall', true, [{"));
        assertTrue(lastUrl(webView), lastUrl(webView).contains("\"productIdentifier\":\"pluss_month\""));

        // the paywall's buy button opens location/buy for the product, its log-in link the login page
        pageSends(webView, "[\"userWantsAccess\",{},\"pluss_month\"]");
        // The start doesn't happen at once, so the test waits until one is queued before reading
        // it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Uri buy = started().get(0).getData();
        // The buy address carries the product, the article id and the article title as query
        // parameters.
        assertTrue(buy.toString(), buy.toString().startsWith("http://localhost:8765/api/location/buy?"));
        assertEquals("pluss_month", buy.getQueryParameter("productId"));
        assertEquals("art-102", buy.getQueryParameter("articleId"));
        assertEquals("Betalt sportssak", buy.getQueryParameter("articleTitle"));
        pageSends(webView, "[\"userWantsAccess\",{}]");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(started().get(0).getDataString().startsWith("http://localhost:8765/api/user/login?"));

        // Once the server grants the subscription, logging in again updates the user. Reopening
        // the article from the edition already loaded must then render it and enable sharing.
        ContentServer.giveSubscription();
        logIn();
        activity = openArticle("art-102");
        webView = selectedWebView(activity);
        pageSends(webView, "[\"integrationLoaded\",{}]");
        waitFor(() -> true);
        assertTrue(lastUrl(webView), lastUrl(webView).startsWith(RENDER_102));
        assertTrue(activity.findViewById(R.id.share).isEnabled());
    }

    @Test
    public void pageLinksOpenTheInternalBrowserTheAppAndTheVideo() {
        BrowseArticlesActivity activity = loadAndOpen("art-101");
        ArticleWebView webView = selectedWebView(activity);

        // A plain http link the page navigates to must open the internal browser. Then
        // closedBrowser with an app URL must hand that URL to the scheme receiver, and both starts
        // come in that order.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8765/static/guide.html");
        pageSends(webView, "[\"closedBrowser\",{\"url\":\"vgpluss://open/editions\"}]");
        List<Intent> intents = started();
        assertEquals(InternalBrowserActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals("http://localhost:8765/static/guide.html", intents.get(0).getStringExtra("URL_TO_LOAD"));
        assertEquals(URLSchemeRecieverActivity.class.getName(), intents.get(1).getComponent().getClassName());
        assertEquals("vgpluss://open/editions", intents.get(1).getDataString());

        pageSends(webView, "[\"playVideoURL\",\"http://localhost:8765/static/video/guide\"]");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent video = started().get(0);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://localhost:8765/static/video/guide.mp4", video.getDataString());
        assertEquals("video/*", video.getType());

        // a pager given its refresh action before its pages and its link handler after them uses both
        List<Integer> refreshed = new ArrayList<>();
        // A second pager, outside any layout, is set up as refresh action, then adapter, then link
        // listener. refreshWhenReady must still reach the refresh action with the page's index 1,
        // and the link must still reach the bridge.
        ArticleViewPager other = new ArticleViewPager(activity);
        other.setRefreshAction((index, toArticle) -> refreshed.add(index));
        other.setArticleViewPagerAdapter(new IvyArticleViewPagerAdapter(SingleEditionFetcher.getInstance().getIvyEdition().getItems()));
        other.setCustomUrlListener(new WebViewNativeBridge(activity));
        ArticleWebView page = other.getViewForArticleIndex(1).getWebView();
        pageSends(page, "[\"refreshWhenReady\",{}]");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:8765/static/guide.html");
        assertEquals(List.of(1), refreshed);
        assertEquals(InternalBrowserActivity.class.getName(), started().get(0).getComponent().getClassName());
    }

    @Test
    public void swipesTapsAndJumpsSettleOnTheirPageInALongerEdition() {
        loadEdition(IVYArticle::isFullArticleDownload);
        List<IVYArticle> items = SingleEditionFetcher.getInstance().getIvyEdition().getItems();
        // Appends a copy of the list to itself. With the edition's two articles that makes four
        // pages, indexes 0 to 3.
        items.addAll(new ArrayList<>(items));
        BrowseArticlesActivity activity = openArticle("art-101");
        ArticleViewPager pager = pager(activity);

        // reloading after the edition's pages changed gives each view the new page at its index
        Collections.reverse(items);
        // The edition's list is reversed in place and the pager is told to reload. Each of the
        // first three views must then hold the very object now at its index.
        pager.reloadAllArticles();
        for (int i = 0; i < 3; i++) {
            assertSame(items.get(i), pager.getViewForArticleIndex(i).getCurrentDataSourceItem());
        }

        // after a swipe to the left, a short flick that the pager sees no move of stays on the new page
        List<Integer> displayed = new ArrayList<>();
        pager.addPageDisplayedListener((view, index) -> displayed.add(index));
        drag(pager, 300, 40);
        animateUntil(() -> !pager.isSnapAnimatingToPage());
        drag(pager, 300, 330);
        animateUntil(() -> !pager.isSnapAnimatingToPage());
        assertEquals(1, pager.getSelectedPageIndex());
        // a drag while the next swipe still snaps first shows that page as displayed
        drag(pager, 300, 40);
        drag(pager, 300, 330);
        animateUntil(() -> !pager.isSnapAnimatingToPage());
        assertEquals(List.of(1, 2), displayed);
        assertEquals(2, pager.getSelectedPageIndex());
        // a drag that a parent view cancels midway snaps back to the page it started on
        touch(pager, MotionEvent.ACTION_DOWN, 300, 200);
        // Seven moves of 20 px take the finger from 300 to 160 before the cancel. The page must
        // spring back to x 0, with no drag left in progress and page 2 still selected.
        for (int x = 280; x >= 160; x -= 20) {
            touch(pager, MotionEvent.ACTION_MOVE, x, 200);
        }
        touch(pager, MotionEvent.ACTION_CANCEL, 160, 200);
        animateUntil(() -> !pager.isSnapAnimatingToPage());
        assertFalse(pager.isDragInProgress());
        assertEquals(0f, pager.getSelectedPageView().getX(), 0f);
        assertEquals(2, pager.getSelectedPageIndex());

        // asking again for the page an animation heads to ends on that page
        pager.animateToPageIndex(3);
        // The repeated call names the page already being animated to. After a second of clock time
        // the pager must be on page 3.
        pager.animateToPageIndex(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, pager.getSelectedPageIndex());

        // a tablet pager of two pages follows a drag to the right on its first page
        TabletArticleViewPager tablet = new TabletArticleViewPager(activity);
        tablet.setArticleViewPagerAdapter(new IvyArticleViewPagerAdapter(items.subList(0, 2)));
        activity.addContentView(tablet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The drag needs a laid-out width, so the test waits for the new pager's first layout.
        animateUntil(() -> tablet.getWidth() > 0);
        // A 100 px drag to the right on page 0 has no earlier page to reach, so index 0 must
        // remain.
        drag(tablet, 300, 400);
        animateUntil(() -> !tablet.isSnapAnimatingToPage());
        assertEquals(0, tablet.getSelectedPageIndex());
    }

    @Test
    public void failedArticleShowsTheErrorOverlayAndRefreshLoadsItAgain() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // Stops the server as soon as the edition itself has downloaded. Each article download
        // then fails, and loadEdition waits for that error state.
        SingleEditionFetcher.getInstance().addEditionDownloadedListener(edition -> ContentServer.stop());
        loadEdition(IVYArticle::isErrorState);
        BrowseArticlesActivity activity = openArticle("art-101");
        ArticleWebView webView = selectedWebView(activity);
        View overlay = webView.getLoadingArticleView();
        View refresh = overlay.findViewById(R.id.refreshButton);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The error overlay shows the article title under its message, plus a refresh button.
        assertEquals("Dagens sak", ((TextView) overlay.findViewById(R.id.subText)).getText().toString());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // the page reports itself loaded and ready while the error shows; the refreshed article then renders
        pageSends(webView, "[\"integrationLoaded\",{}]");
        pageSends(webView, "[\"readyForDisplay\",{\"contextHash\":\"contextHash\"}]");
        // The page's messages must leave the error overlay and its refresh button in place.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // With the server back, refresh downloads the article again. The button hides and the page
        // receives the article.
        ContentServer.start();
        refresh.performClick();
        waitFor(() -> refresh.getVisibility() == View.GONE && lastUrl(webView).startsWith(RENDER_101));
    }

    @Test
    public void failedIntegrationPageShowsItsErrorAndRefreshLoadsItAgain() {
        BrowseArticlesActivity activity = loadAndOpen("art-101");
        ArticleWebView webView = selectedWebView(activity);
        View overlay = webView.getLoadingArticleView();
        TextView mainText = (TextView) overlay.findViewById(R.id.mainText);
        View refresh = overlay.findViewById(R.id.refreshButton);
        // Simulates a failed load of the integration page itself: -2 is
        // WebViewClient.ERROR_HOST_LOOKUP. The overlay's main text must name the article.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", INTEGRATION_URL);
        assertEquals("Kunne ikke laste Dagens sak", mainText.getText().toString());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        // Refresh reloads the integration page first, and the article goes in only after the page
        // reports loaded again.
        waitFor(() -> INTEGRATION_URL.equals(lastUrl(webView)));
        pageSends(webView, "[\"integrationLoaded\",{}]");
        assertTrue(lastUrl(webView), lastUrl(webView).startsWith(RENDER_101));
    }
}
