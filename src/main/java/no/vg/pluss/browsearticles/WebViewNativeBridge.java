package no.vg.pluss.browsearticles;

import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.calnoria.utils.LogUtil;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

import java.net.URLDecoder;
import java.util.List;

import no.vg.pluss.InternalBrowserActivity;
import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.product.Product;
import no.vg.pluss.services.implementations.BuyUriBuilder;
import no.vg.pluss.services.implementations.SPIDUriBuilder;
import no.vg.pluss.statistics.CommonTracker;
import no.vg.pluss.user.AsynctaskWithLoader;
import no.vg.pluss.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewNativeBridge implements ArticleWebViewClient.OnCustomUrlListener {
    /**
     * All intents, dialogs and current-article details go through this activity.
     */
    private final BrowseArticlesActivity browseArticleActivity;

    WebViewNativeBridge(BrowseArticlesActivity browseArticleActivity) {
        this.browseArticleActivity = browseArticleActivity;
    }

    /**
     * Builds the purchase intent on the background thread after recording the product and article
     * for the purchase flow; any exception yields null, which onPostExecute reports as an error.
     */
    private void buyAccess(final String productId) {
        new AsynctaskWithLoader(browseArticleActivity) {

            @Override
            protected Intent doInBackground(Void... params) {
                try {
                    Intent buyAcessIntent = new Intent(Intent.ACTION_VIEW);

                    // The product id gets ##articleId=<id>##articleTitle=<title> appended, with
                    // only the title URI-encoded; for product p1, article 42 and title "A B" this
                    // gives p1##articleId=42##articleTitle=A%20B.
                    buyAcessIntent.setData(Uri.parse(new BuyUriBuilder().getUri(productId + "##articleId=" + browseArticleActivity.getCurrentArticleID() + "##articleTitle=" + Uri.encode(browseArticleActivity.getCurrentArticleTitle()))));
                    buyAcessIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "VG+");

                    // Both lookups scan the cached product list; an unknown id gives empty
                    // strings.
                    String productName = getProductDescriptionForId(productId, ServiceFactory.getProductService().getCachedProducts());
                    String productStatsId = getProductStatsIdforId(productId, ServiceFactory.getProductService().getCachedProducts());

                    URLSchemeRecieverActivity.savePaywallBuyAccessProduct(browseArticleActivity, productName);

                    CommonTracker.
                            getInstance().
                            trackWillBuyFromPayWallProductId(
                                    productStatsId,
                                    browseArticleActivity.getCurrentArticleID() + "_" + browseArticleActivity.getCurrentArticleTitle(),
                                    productName);

                    URLSchemeRecieverActivity.saveCurrentDisplayedArticleId(browseArticleActivity, browseArticleActivity.getCurrentArticleID());


                    return buyAcessIntent;
                } catch (Exception ioe) {
                    return null;
                }
            }

            // Scans every product and keeps the last match, so duplicate identifiers resolve to
            // the later entry.
            private String getProductDescriptionForId(String productId, List<Product> allProducts) {

                String productName = "";

                for(Product p : allProducts) {

                    if(productId.equals(p.getProductIdentifier())) {
                        productName = p.getDescription();
                    }

                }

                return productName;

            }

            private String getProductStatsIdforId(String productId, List<Product> allProducts) {

                String productStatsId = "";

                for(Product p : allProducts) {

                    if(productId.equals(p.getProductIdentifier())) {
                        // Concatenating with an empty string turns the stats id into text.
                        productStatsId = "" + p.getXitiId();
                    }

                }

                return productStatsId;

            }

            @Override
            protected void onPostExecute(Intent intent) {

                super.onPostExecute(intent);

                // Once the activity is finishing, neither the intent nor a dialog is started.
                if(browseArticleActivity == null || browseArticleActivity.isFinishing()) {
                    return;
                }

                if (intent != null) {
                    browseArticleActivity.startActivity(intent);


                } else {

                    // With no intent, the offline check chooses between a network error message
                    // and a general error message.
                    if (NetworkUtils.isOffline(browseArticleActivity)) {

                        DialogHandler.showMessageDialog(browseArticleActivity, browseArticleActivity.getString(R.string.error_download_edition), browseArticleActivity.getString(R.string.error_edition_download_network), null);

                    } else {

                        DialogHandler.showMessageDialog(browseArticleActivity, browseArticleActivity.getString(R.string.error_heading), browseArticleActivity.getString(R.string.error_edition_download_general), null);
                    }
                }
            }
        }.execute((Void) null);
    }

    private String getJavaScriptEventType(String message) {
        try {
            JSONArray jsonArray = new JSONArray(URLDecoder.decode(message).replace("event://", ""));
            return jsonArray.getString(0);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Expects element 1 to be an object with a url string; otherwise the JSONException goes to the
     * caller.
     */
    private String getParsedInternalBrowserUrl(String message) throws JSONException {

        JSONArray jsonArray = new JSONArray(URLDecoder.decode(message).replace("event://", ""));

        JSONObject jsonObject = jsonArray.getJSONObject(1);

        return jsonObject.getString("url");
    }

    /**
     * Expects element 1 to be the video URL string; on failure it shows an error dialog and
     * returns null.
     */
    private String getParsedVideoUrl(String message) {
        LogUtil.debug("before" + URLDecoder.decode(message));
        try {
            JSONArray jsonArray = new JSONArray(URLDecoder.decode(message).replace("event://", ""));
            return jsonArray.getString(1);
        } catch (Exception e) {
            DialogHandler.showMessageDialog(browseArticleActivity, browseArticleActivity.getString(R.string.error_heading), browseArticleActivity.getString(R.string.error_android), null);
            return null;
        }
    }

    private void handleError(String message) {
        // Messages containing longTapTimeout are not logged.
        if (!message.contains("longTapTimeout"))
            Log.e("IVY error", URLDecoder.decode(message));
    }

    private void handlePaywallEvent(String message) {
        // Both values are saved before parsing, so they are stored even when the message is
        // malformed.
        URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(browseArticleActivity, false);
        URLSchemeRecieverActivity.saveCurrentDisplayedArticleId(browseArticleActivity, browseArticleActivity.getCurrentArticleID());

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(URLDecoder.decode(message).replace("event://", ""));
            // A two-element array carries no product id and leads to login; longer arrays use
            // element 2 as the product id, so ["userWantsAccess","x","p1"] buys p1.
            if (jsonArray.length() == 2) {
                onPayWallEvent(jsonArray.getString(1), null);
            } else {
                onPayWallEvent(jsonArray.getString(1), jsonArray.getString(2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleVGScheme(String url) {
        if(isLogClientInfoRequest(url) ) {
            browseArticleActivity.logDeviceInfoToWebView();
            return;
        }

        Intent i = new Intent(browseArticleActivity, URLSchemeRecieverActivity.class);
        i.setData(Uri.parse(url));
        i.putExtra(Browser.EXTRA_APPLICATION_ID, "VG+");
        browseArticleActivity.startActivity(i);
    }

    private boolean isErrorMessage(String message) {
        return getJavaScriptEventType(message).equals("error");
    }

    private boolean isLogClientInfoRequest(String url) {
        return url.equals("vgpluss://authenticate/clientinfo/log/");
    }

    /**
     * Only URLs ending exactly in .jpeg, .jpg or .gif qualify; the check is case-sensitive, and a
     * trailing query string keeps a URL from matching.
     */
    private boolean isManualCachePreferred(String url) {
        if(url.endsWith(".jpeg") || url.endsWith(".jpg") || url.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    private boolean isPayWallEvent(String message) {
        return getJavaScriptEventType(message).equals("userWantsAccess");
    }

    private boolean isRegularHttpURL(String url) {
        if(!url.equals(ServiceFactory.getConfigurationService().getCachedConfiguration().getIntegrationUrl()) && url.startsWith("http://"))	{
            return true;
        }
        return false;
    }

    private boolean isStartInternalBrowserMessage(String message) {
        return getJavaScriptEventType(message).equals("closedBrowser");
    }

    private boolean isVGUrlScheme(String url) {
        return url.startsWith("vgpluss://");
    }

    private boolean isplayVideoURLMessage(String message) {
        return getJavaScriptEventType(message).equals("playVideoURL");
    }

    /**
     * Builds the login intent from SPIDUriBuilder with an empty argument; if that fails, the
     * no-network message is shown.
     */
    private void logInUser() {
        new AsynctaskWithLoader(browseArticleActivity) {

            @Override
            protected Intent doInBackground(Void... params) {
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new SPIDUriBuilder().getUri("")));
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, "VG+");

                    return intent;
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);

                if (intent != null) {

                    browseArticleActivity.startActivity(intent);

                } else {

                    DialogHandler.showMessageDialog(browseArticleActivity, browseArticleActivity.getString(R.string.error_heading), browseArticleActivity.getString(R.string.error_no_network), null);

                }
            }
        }.execute((Void) null);
    }

    private void startInternalBrowserActivity(String message) {
        try {
            // Routes the parsed URL through onReceivedURL with no web view, so it is handled like
            // a link the page navigated to.
            onReceivedURL(null, getParsedInternalBrowserUrl(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Without a product id the user is sent to log in, otherwise to buy the product
    public void onPayWallEvent(String eventData, String productId) {
        if (productId == null) {
            logInUser();
        } else {
            //TODO spinner
            buyAccess(productId);
        }
    }

    @Override
    public void onReceivedEvent(ArticleWebView webView, String message) {

        // Checks run in this order and each one decodes the message again; event types that match
        // none of them are ignored.
        if (isErrorMessage(message)) {

            handleError(message);

        } else if (isplayVideoURLMessage(message)) {

            startVideointent(getParsedVideoUrl(message));

        } else if (isStartInternalBrowserMessage(message)) {

            startInternalBrowserActivity(message);

        } else if (isPayWallEvent(message)) {

            handlePaywallEvent(message);

        }
    }

    @Override
    public boolean onReceivedURL(ArticleWebView webView, String url) {

        // Returns true once a branch has handled the URL, and false only when starting the generic
        // ACTION_VIEW intent throws, for instance when no app can open it.
        if (isRegularHttpURL(url)) {

            startInternalBrowserActivityRegURL(url);

        } else if (isVGUrlScheme(url)) {

            handleVGScheme(url);

        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browseArticleActivity.startActivity(i);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public WebResourceResponse onWebViewResourceLoad(WebView view, String url) {
        WebResourceResponse cachedResponse = null;

        if(isManualCachePreferred(url) ) {
            // Uses a new cache manager for each call; it returns null for non-HTTP URLs or when
            // loading fails.
            cachedResponse = new WebViewCacheManager().loadresource(url);
        }

        // Stays null for every URL not picked for manual caching.
        return cachedResponse;
    }

    public void startInternalBrowserActivityRegURL(String url) {
        Intent intent = new Intent(browseArticleActivity, InternalBrowserActivity.class);
        // The target URL is passed in the URL_TO_LOAD extra.
        intent.putExtra("URL_TO_LOAD", url);
        browseArticleActivity.startActivity(intent);
    }

    public void startVideointent(String url) {
        // The redirect is resolved in GetVideoURLTask before the player is opened.
        new GetVideoURLTask(browseArticleActivity).execute(url);
    }
}
