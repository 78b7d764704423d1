/*
 * Shows the articles of the edition held by the SingleEditionFetcher singleton, one per page of an
 * ArticleViewPager, with a folding category appbar above it. If no edition has been loaded,
 * onCreate sends the user to the splash screen; otherwise it builds the pager and appbar and
 * registers for article download results. Each page change updates the appbar category, the share
 * button, the download queue order, the paywall scripts and read tracking, and retries nearby
 * failed pages. onResume and onPause start and stop the edition poller and a connectivity
 * receiver. When a newer edition arrives, the `edition` and `articles` fields are replaced and the
 * pager is rebuilt, keeping the reader on the same article when it still exists.
 */
package no.vg.pluss.browsearticles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.articleviewpager.OnRefreshArticleListener;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;
import com.calnoria.webviewpager.model.ArticleViewPageError;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.R;
import no.vg.pluss.SplashActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.dialog.NewerEditionAvailableDialog;
import no.vg.pluss.editionfetcher.DownloadSingleArticleTask;
import no.vg.pluss.editionfetcher.FetchArticleWrapper;
import no.vg.pluss.editionfetcher.IVYEditionMapper;
import no.vg.pluss.editionfetcher.NewestEditionCheckHelper;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.model.IVYCategory;
import no.vg.pluss.model.IVYEdition;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.utils.DeviceInfo;
import no.vg.pluss.services.utils.LogUtil;
import no.vg.pluss.statistics.ReadArticleTrackingHelper;
import no.vg.pluss.utils.FinishApplicationHelper;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.utils.NetworkUtils;
import no.vg.pluss.utils.ShareHelper;
import no.vg.pluss.views.appbar.FoldAppbarMenu;

/**
 * Pager page positions and indexes into `articles` are used as the same numbers throughout, so
 * `articles` must always match the list the pager adapter was built from.
 */
public class BrowseArticlesActivity extends Activity {

    /**
     * Intent extra: when true, the pager first shows page 1 and then animates to the target
     * article after the next layout pass.
     */
    public static final String SELECT_PAGE_ANIMATED = "SELECT_PAGE_ANIMATED";
    /**
     * Intent extra read in createActivity; only when true does startEditionPoller register the
     * newer-edition dialog callback.
     */
    public static final String ENABLE_NEW_EDITION_DIALOG = "ENABLE_NEW_EDITION_DIALOG";
    List<IVYArticle> articles;
    IVYEdition edition;

    /**
     * Passes the fetcher's JSON string to a NewerEditionAvailableDialog under the "EDITION_KEY"
     * argument and shows it through DialogHandler.
     */
    private NewestEditionCheckHelper.CurrentEditionIsNotNewest currentEditionIsNotNewest = new NewestEditionCheckHelper.CurrentEditionIsNotNewest() {
        @Override
        public void currentEditionIsNotNewest(String jsonString) {
            NewerEditionAvailableDialog newEditionAvailableDialog = new NewerEditionAvailableDialog();
            Bundle args = new Bundle();
            args.putString("EDITION_KEY", jsonString);
            newEditionAvailableDialog.setArguments(args);
            DialogHandler.showDialog(BrowseArticlesActivity.this, newEditionAvailableDialog);
        }
    };
    private SingleEditionFetcher.EditionDownloadedListener editionUpdatedListener = new SingleEditionFetcher.EditionDownloadedListener() {
        @Override
        public void onNewEdition(Edition edition) {
            // This must run before the fields are replaced: it reads the old `articles` at the
            // pager's selected index and stores that ID in the "ARTICLE" extra, which
            // initPageController then uses to pick the page again.
            saveCurrentlyDisplayedArticleID(SingleEditionFetcher.getInstance().getIvyEdition());
            BrowseArticlesActivity.this.edition = SingleEditionFetcher.getInstance().getIvyEdition();
            BrowseArticlesActivity.this.articles = BrowseArticlesActivity.this.edition.getItems();
            initPageController();
            // The appbar is already laid out here, so the category is selected at once without
            // animation.
            initAppbar(false);
            getArticleViewPager().reloadAllArticles();
        }
    };
    private FoldAppbarMenu appbar;
    private ArrayList<IVYCategory> categories = new ArrayList<IVYCategory>();
    private boolean enableNewEditionAvailableDialog;
    private SingleEditionFetcher.ArticleDownloadedListener newArticleDownloaded = new SingleEditionFetcher.ArticleDownloadedListener() {

        @Override
        public void onFullArticleDownloaded(int index, ArticleSummary article) {
            // An index that doesn't fit the current list is ignored, e.g. with 10 articles, index
            // 10 is greater than 9 and returns.
            if (index > articles.size() - 1) {
                return;
            }
            articles.get(index).setFullArticleDownload(true);
            // The full article becomes a JavaScript page string; the error is cleared and only
            // this page is reloaded.
            articles.get(index).setJavaScriptPage(IVYEditionMapper.createJavaScriptString(article));
            articles.get(index).setErrorState(null);
            getArticleViewPager().reloadArticleWithIndex(index);
        }
    };
    private ReadArticleTrackingHelper readArticleTrackingHelper = new ReadArticleTrackingHelper();
    private boolean finishApplicationOnBackpress;
    private SingleEditionFetcher.ArticleDownloadErrorListener articleDownloadError = new SingleEditionFetcher.ArticleDownloadErrorListener() {
        @Override
        public void onFullArticleDownloadError(int articleIndex, ArticleViewPageError error) {
            // As for a finished download, an error for an index beyond the current list is dropped.
            if (articleIndex > articles.size() - 1) {
                return;
            }
            LogUtil.error(articles.get(articleIndex).getName());
            // Keeping the error on the article lets reloadClosestArticlesIfInErrorState retry it
            // later.
            articles.get(articleIndex).setFullArticleDownload(false);
            articles.get(articleIndex).setErrorState(error);
            getArticleViewPager().reloadArticleWithIndex(articleIndex);
        }
    };
    private OnRefreshArticleListener refreshArticleAction = new OnRefreshArticleListener() {
        @Override
        public void onRefreshArticle(int articleIndex, boolean toArticleFragment) {
            // The page is marked as not downloaded first. Unless the refresh targets the article
            // fragment, the error is also cleared and the page reloaded before the download
            // starts.
            articles.get(articleIndex).setFullArticleDownload(false);
            if (!toArticleFragment) {
                articles.get(articleIndex).setErrorState(null);
                getArticleViewPager().reloadArticleWithIndex(articleIndex);
            }

            // THREAD_POOL_EXECUTOR lets several article downloads run at the same time instead of
            // on AsyncTask's serial executor.
            new DownloadSingleArticleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FetchArticleWrapper(articleIndex, IVYEditionMapper.getArticleSummary(articleIndex)));
        }
    };
    private ArticleViewPager.PageChangedListener pageChangedListener = new ArticleViewPager.PageChangedListener() {
        @Override
        public void onPageChanged(int newPosition) {
            selectCorrectAppbarCategory();
            updateShareButtonEnabledState();
            // The download queue is reordered around the newly selected page.
            SingleEditionFetcher.getInstance().sortArticlesDownloadQeue(getArticleViewPager().getSelectedPageIndex());
            initPaywall();
            trackArticleRead();
            // Failed pages next to the new page are retried while the device is online.
            reloadClosestArticlesIfInErrorState();
        }

        @Override
        public boolean shouldBeRemovedOnCallback() {
            // Returning false keeps this listener registered after each callback.
            return false;
        }

    };
    private ViewTreeObserver.OnGlobalLayoutListener appbarGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            selectCorrectAppbarCategory();
            // The listener removes itself, so the category is selected only after the appbar's
            // first layout pass.
            appbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    private ImageButton shareButton;

    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The on-screen back button clears the flag, so it always goes through normal back
            // handling; only the hardware back key can finish the whole application.
            finishApplicationOnBackpress = false;
            onBackPressed();
        }
    };

    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares the URL, title and excerpt of the article on the selected page.
            createShareIntent(articles.get(getArticleViewPager().getSelectedPageIndex()).getShareUrl(),
                    articles.get(getArticleViewPager().getSelectedPageIndex()).getName(),
                    articles.get(getArticleViewPager().getSelectedPageIndex()).getExcerpt());
        }

        private void createShareIntent(String articleUrl, final String articleTitle, final String articleDescription) {
            // The description and URL are wrapped in HTML paragraphs, and Html.fromHtml turns them
            // into plain text with entities decoded. The mail subject is "title: url".
            final CharSequence htmlDecodedDescription = Html.fromHtml(String.format("<p> %s </p><br /><p> %s </p>", articleDescription, articleUrl));
            final String mailBody = htmlDecodedDescription.toString();
            final String mailSubject = articleTitle + ": " + articleUrl;
            ShareHelper shareArticleAction = new ShareHelper(BrowseArticlesActivity.this, articleTitle, mailBody, articles.get(getArticleViewPager().getSelectedPageIndex()).getArticleId(), mailSubject, articleUrl);
            shareArticleAction.share();
        }
    };


    private String getShowPaywallScript() {
        final String jsonProducts = ServiceFactory.getProductService().getCachedProductsAsJson();
        // The cached product JSON is inserted as a raw JavaScript literal. The trailing void(0)
        // stops the javascript: URL from replacing the page with its result.
        return "javascript:pluss.event.trigger('showPaywall', " + true + ", " + jsonProducts + "); void(0);";
    }

    private String getHidePaywallScript() {
        return "javascript:pluss.event.trigger('hidePaywall', " + false + "); void(0);";
    }

    /**
     * AppContextHolder is initialised before any other setup. The return-to-original-app
     * preference is read and then reset to false, so it affects only this one launch.
     */
    private void createActivity() {
        AppContextHolder.init(getApplicationContext());
        setContentViewXml();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        edition = getIvyEdition();
        articles = edition.getItems();

        FontHelper.setGotham(this.getArticleViewPager(), this);
        enableNewEditionAvailableDialog = getIntent().getBooleanExtra(ENABLE_NEW_EDITION_DIALOG, false);
        finishApplicationOnBackpress = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("RETURN_TO_ORIGINAL_APP_ON_BACKPRESS", false);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("RETURN_TO_ORIGINAL_APP_ON_BACKPRESS", false).commit();
    }

    private void setContentViewXml() {
        // The layout resource is chosen by SDK level: Jelly Bean or newer, or the ICS variant.
        if (SDKVersionHelper.isJellyBeanSDKOrGreater()) {
            setContentView(R.layout.browse_articles_activity);
        } else {
            setContentView(R.layout.browse_articles_activity_ics);
        }
    }

    private IVYEdition getIvyEdition() {
        return SingleEditionFetcher.getInstance().getIvyEdition();
    }

    private void setValuesFromPropertyFile() {
        // Base URLs come from string resources. They are set in onCreate and again on every
        // onResume.
        Constants.setBaseUrl(getString(R.string.server_address));

        Constants.setBaseUrlHttps(getString(R.string.server_address_https));
    }


    /**
     * Writes the selected article's ID to the "ARTICLE" extra if the updated edition still has it;
     * otherwise it writes an empty string, which getSelectedArticleIndex treats as "keep the
     * current position".
     */
    private void saveCurrentlyDisplayedArticleID(IVYEdition updatedEdition) {
        int currentArticleIndex = getArticleViewPager().getSelectedPageIndex();
        getIntent().removeExtra("ARTICLE");
        if (doesUpdatedEditionContainSelectedArticle(updatedEdition, articles.get(currentArticleIndex).getArticleId())) {
            getIntent().putExtra("ARTICLE", articles.get(currentArticleIndex).getArticleId());
        } else {
            getIntent().putExtra("ARTICLE", "");
        }
    }

    /**
     * A linear scan comparing article IDs with equals; an empty item list returns false.
     */
    private boolean doesUpdatedEditionContainSelectedArticle(IVYEdition updatedEdition, String selectedArticleID) {
        for (int i = 0; i < updatedEdition.getItems().size(); i++) {
            if (selectedArticleID.equals(updatedEdition.getItems().get(i).getArticleId())) {
                return true;
            }
        }
        return false;
    }

    private void trackArticleRead() {
        // The category ID is found through getTargetCategoryIndex, so `categories` must already
        // have been set by initAppbar.
        IVYArticle currentArticle = articles.get(getArticleViewPager().getSelectedPageIndex());
        String currentCategoryID = categories.get(getTargetCategoryIndex(getArticleViewPager().getSelectedPageIndex())).getCategoryId();
        readArticleTrackingHelper.trackArticleRead(currentArticle, currentCategoryID);
    }

    private void findViewsById() {
        shareButton = (ImageButton) findViewById(R.id.share);
    }

    @Override
    public void onBackPressed() {
        // An open appbar menu is closed first. The activity is left only when the menu is already
        // closed.
        if (appbar.isOpen()) {
            appbar.toggleMenu();
        } else {
            if (finishApplicationOnBackpress) {
                // When the preference flag was set at launch, FinishApplicationHelper ends the app
                // instead of returning to the previous activity.
                FinishApplicationHelper.Finish(getApplicationContext());
                return;
            }


            super.onBackPressed();
        }


    }

    void initPageController() {
        getArticleViewPager().setCustomUrlListener(new WebViewNativeBridge(this));
        getArticleViewPager().setIntegrationUrl(ServiceFactory.getConfigurationService().getConfigFromDiskOrCache().getIntegrationUrl());
        getArticleViewPager().setClearWebViewScript(null);
        // The adapter is built from the fetcher's current edition items, which must be the same
        // list as `articles`.
        getArticleViewPager().setArticleViewPagerAdapter(new IvyArticleViewPagerAdapter(getIvyEdition().getItems()));

        // Offline, the web views prefer cached content over the network; online, they use the
        // default cache mode.
        if (NetworkUtils.isOffline(this)) {
            getArticleViewPager().setWebViewCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            getArticleViewPager().setWebViewCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // The starting page is selected before the page-changed listener is added; the device info
        // script and the integration listener are set before all articles reload.
        selectCorrectArticlePage();
        getArticleViewPager().addPageChangedListener(pageChangedListener);
        getArticleViewPager().setRefreshAction(refreshArticleAction);
        logDeviceInfoToWebView();
        setIntegrationLoadedListener();
        getArticleViewPager().reloadAllArticles();
    }

    public void logDeviceInfoToWebView() {
        getArticleViewPager().loadJavaScriptForAllWebViews(getDeviceInfoScript());
    }

    public String getDeviceInfoScript() {
        String info = DeviceInfo.toJson();
        // Sends DeviceInfo's JSON to the page as the 'applicationInfo' event.
        return ("javascript:pluss.event.trigger('applicationInfo', " + info + "); void(0);");
    }

    private void selectCorrectArticlePage() {
        final int selectedArticleIndex = getSelectedArticleIndex();
        // The target index is captured before the layout callback runs. The callback removes
        // itself first, so the animation is started only once.
        if (getIntent().getBooleanExtra(SELECT_PAGE_ANIMATED, false)) {
            getArticleViewPager().selectPage(1);
            getArticleViewPager().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    getArticleViewPager().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    getArticleViewPager().animateToPageIndex(selectedArticleIndex);

                }
            });

        } else {
            getArticleViewPager().selectPage(selectedArticleIndex);
        }

    }

    /**
     * A missing or empty "ARTICLE" extra keeps the pager's current index, clamped to the last
     * article: with 5 articles and the pager at 7, min(4, 7) gives 4. A matching ID returns its
     * index; an ID not found returns 0.
     */
    private int getSelectedArticleIndex() {
        String selectedArticleID = getIntent().getStringExtra("ARTICLE");
        final int defaultArticleIndex = 0;

        //Handle the case where the user has selected an article, but this article no longer exists after the issue is updated
        if (selectedArticleNoLongerExists(selectedArticleID)) {
            return Math.min(articles.size() - 1, getArticleViewPager().getSelectedPageIndex());
        }

        for (int i = 0; i < articles.size(); i++) {
            if (selectedArticleID.equals(articles.get(i).getArticleId())) {
                return i;
            }
        }
        return defaultArticleIndex;
    }

    private boolean selectedArticleNoLongerExists(String selectedArticleID) {
        return TextUtils.isEmpty(selectedArticleID);
    }

    private void initAppbar(boolean addLayoutListener) {
        setCategories();
        // When true, category selection waits for the appbar's first layout; otherwise it happens
        // immediately.
        if (addLayoutListener) {
            appbar.getViewTreeObserver().addOnGlobalLayoutListener(appbarGlobalLayout);
        } else {
            selectCorrectCategoryNoAnim();
        }

    }

    private void reloadClosestArticlesIfInErrorState() {
        // Only while online, every page from the previous to the next index (inclusive) that is in
        // error state is re-requested through the refresh action, with toArticleFragment false.
        if (NetworkUtils.isOnline(getApplicationContext())) {
            for (int i = getArticleViewPager().getPrevPageIndex(); i <= getArticleViewPager().getNextPageIndex(); i++) {
                if (articles.get(i).isErrorState()) {
                    refreshArticleAction.onRefreshArticle(i, false);
                }
            }
        }
    }

    private void selectCorrectAppbarCategory() {
        int categoryIndex = getTargetCategoryIndex(getArticleViewPager().getSelectedPageIndex());
        if (categoryIndex != appbar.getSelectedCategoryIndex()) {
            // The second argument grows with the jump distance, capped at 3 steps of 400: moving
            // from category 0 to 5 gives min(3, 5) * 400 = 1200, and from 1 to 2 gives 400.
            appbar.setSelctedCategory(categoryIndex, Math.min(3, Math.abs(categoryIndex - appbar.getSelectedCategoryIndex())) * 400);
        }
    }

    private void selectCorrectCategoryNoAnim() {
        int categoryIndex = getTargetCategoryIndex(getArticleViewPager().getSelectedPageIndex());
        appbar.setSelctedCategoryWithoutAnimation(categoryIndex);
    }

    /**
     * Compares the article's category with each category name; the last match wins, and no match
     * gives 0.
     */
    private int getTargetCategoryIndex(int articleIndex) {
        int categoryIndex = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (articles.get(articleIndex).getCategory().equals(categories.get(i).getName())) {
                categoryIndex = i;
            }
        }
        return categoryIndex;
    }

    private void initClickListeners() {
        findViewById(R.id.back).setOnClickListener(backClick);
        findViewById(R.id.share).setOnClickListener(shareClick);

    }

    private void setupNewDownloadedArticlesListeners() {
        // Adds the download listener, reorders the queue around the selected page, then adds the
        // error listener.
        SingleEditionFetcher.getInstance().addArticleDownloadedListener(newArticleDownloaded);
        SingleEditionFetcher.getInstance().sortArticlesDownloadQeue(getArticleViewPager().getSelectedPageIndex());
        SingleEditionFetcher.getInstance().addArticleDownloadErrorListeners(articleDownloadError);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a loaded edition, none of the setup below runs; dataIsLoaded has already
        // finished the activity.
        if (!dataIsLoaded()) {
            return;
        }
        setValuesFromPropertyFile();
        createActivity();
        findViewsById();
        // initPageController must run before initAppbar, because category selection reads the
        // pager's selected index.
        initPageController();
        initAppbar(true);
        initClickListeners();
        setupNewDownloadedArticlesListeners();
        updateShareButtonEnabledState();

    }

    protected boolean dataIsLoaded() {

        // With no last edition, the task is restarted at SplashActivity and this activity
        // finishes.
        Edition edition = SingleEditionFetcher.getInstance().getLastEdition();

        if (edition == null) {
            final Intent intent = Intent.makeRestartActivityTask(new ComponentName(BrowseArticlesActivity.this, SplashActivity.class));
            startActivity(intent);
            finish();
            return false;
        }

        return true;

    }

    private void setCategories() {
        // Also fetches the appbar view and links it to the pager below it; `categories` comes from
        // the current edition.
        appbar = (FoldAppbarMenu) findViewById(R.id.fold_appbar_menu);
        appbar.setViewBelowAppbar(findViewById(R.id.ivy_pageController));
        categories = edition.getCategories();
        appbar.setCategories(categories);
    }


    @Override
    protected void onDestroy() {
        // Unregisters from the fetcher singleton so it no longer calls into a destroyed activity.
        SingleEditionFetcher.getInstance().removeArticleDownloadedListener(newArticleDownloaded);
        SingleEditionFetcher.getInstance().removeArticleDownloadErrorListeners(articleDownloadError);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These calls undo onResume: the poller pauses, read tracking is cancelled and the
        // connectivity receiver is unregistered.
        stopEditionPoller();
        readArticleTrackingHelper.cancel();
        unregisterReceiver(networkConnectionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Base URLs are set again, the poller resumes and the current article is tracked as read
        // before the receiver is registered.
        setValuesFromPropertyFile();
        startEditionPoller();
        trackArticleRead();
        registerReceiver(networkConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Any connectivity change retries the failed pages next to the current one.
     */
    private BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadClosestArticlesIfInErrorState();
        }
    };

    void stopEditionPoller() {
        // Pauses the shared fetcher and stops it delivering new editions to this activity.
        SingleEditionFetcher.getInstance().pause();
        SingleEditionFetcher.getInstance().removeEditionUpdatedListener(editionUpdatedListener);
    }

    private void startEditionPoller() {
        SingleEditionFetcher.getInstance().resume();
        SingleEditionFetcher.getInstance().addEditionDownloadedListener(editionUpdatedListener);
        // The newer-edition callback is set only when the launching intent asked for it.
        if (enableNewEditionAvailableDialog) {
            SingleEditionFetcher.getInstance().setCurrentEditionIsNotNewest(currentEditionIsNotNewest);
        }
    }

    public String getCurrentArticleID() {
        return articles.get(getArticleViewPager().getSelectedPageIndex()).getArticleId();
    }

    ArticleViewPager getArticleViewPager() {
        // Looked up by view ID on every call rather than cached.
        return (ArticleViewPager) findViewById(R.id.ivy_pageController);
    }

    public String getCurrentArticleTitle() {
        return articles.get(getArticleViewPager().getSelectedPageIndex()).getName();
    }

    private boolean hasArticleShareURL() {
        return !(TextUtils.isEmpty(articles.get(getArticleViewPager().getSelectedPageIndex()).getShareUrl()));
    }

    private void updateShareButtonEnabledState() {
        // Sharing is enabled only when the current article has a non-empty share URL and the user
        // has access to it.
        shareButton.setEnabled(hasArticleShareURL() && articles.get(getArticleViewPager().getSelectedPageIndex()).hasUserAccessToArticle());
    }

    private void initPaywall() {
        IVYArticle currentArticle = articles.get(getArticleViewPager().getSelectedPageIndex());
        // The neighbours' paywalls are hidden. When a neighbour index equals the selected index,
        // as at either end of the list, that step is skipped so the current page is not hidden.
        if (getArticleViewPager().getSelectedPageIndex() != getArticleViewPager().getNextPageIndex()) {
            getArticleViewPager().loadJavaScriptForIndex(getArticleViewPager().getNextPageIndex(), getHidePaywallScript());
        }
        if (getArticleViewPager().getSelectedPageIndex() != getArticleViewPager().getPrevPageIndex()) {
            getArticleViewPager().loadJavaScriptForIndex(getArticleViewPager().getPrevPageIndex(), getHidePaywallScript());

        }
        // The paywall is shown only in a paid edition for an article the user can't access, and
        // that web view is then updated continuously with the value 600.
        if (!edition.isFree() && !currentArticle.hasUserAccessToArticle()) {
            getArticleViewPager().loadJavaScriptForIndex(getArticleViewPager().getSelectedPageIndex(), getShowPaywallScript());
            getArticleViewPager().updateWebViewContinouslyForIndex(getArticleViewPager().getSelectedPageIndex(), 600);
        }
    }

    private void setIntegrationLoadedListener() {
        getArticleViewPager().addIntegrationLoadedListener(new ArticleWebView.IntegrationUrlLoadedListener() {
            @Override
            public void onIntegrationLoaded(WebView view) {

                // initPaywall is posted to the pager's message queue, so it runs on the UI thread
                // after this callback returns.
                getArticleViewPager().post(new Runnable() {
                    @Override
                    public void run() {
                        initPaywall();
                    }
                });
            }
        });
    }
}
