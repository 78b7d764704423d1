/*
 * Sends app-scheme links to the receiver activity and follows what it does. Starts of other
 * screens are read through AppTest's started intents, and dialogs through the receiver's fragment
 * manager by tag. The browser screen is opened from the intent it was sent and driven through its
 * shadow WebView client. Tests that need a signed-in user go through ProfileActivityTest.logIn,
 * and several stop or restart the content server or clear the singletons to reach their case.
 */
package no.vg.pluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import no.vg.pluss.browsearticles.FakeEditionBrowseActivity;
import no.vg.pluss.editionfetcher.EditionsSummaryFetcher;
import no.vg.pluss.editionpicker.EditionPickerActivity;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.user.ProfileActivity;
import no.vg.pluss.user.ProfileActivityTest;

import contentserver.ContentServer;

public class URLSchemeRecieverActivityTest extends AppTest {

    /**
     * The guide address that every guide link and menu click below is expected to open.
     */
    private static final String GUIDE = "http://localhost:8765/static/guide.html";

    /** Sends a link as another app would: the system resolves it through the manifest's filters. */
    private static URLSchemeRecieverActivity link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Resolution goes through the manifest's intent filters; the assert, which carries the
        // link as its message, fails if the link resolves to another activity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(uri, URLSchemeRecieverActivity.class.getName(), target.activityInfo.name);
        // The activity is opened explicitly by the resolved name, the way the system would launch
        // it.
        return open(URLSchemeRecieverActivity.class, intent.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    /** Waits until the app starts the given activity and returns its intent. */
    private static Intent startedActivity(Class<?> type) {
        // Only explicit intents can match; implicit intents seen while waiting are drained by
        // started() and are lost to later checks.
        return waitForStart(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    private static String pref(String key) {
        // Returns null when the key was never stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void invalidateLinksRefreshTheUserOrLogOutWithTheLoggedOutDialog() throws Exception {
        ProfileActivityTest.logIn();
        ContentServer.giveSubscription();
        link("vgpluss://authenticate/invalidate/user");
        // The user refresh runs in the background, so the test waits until the cached user shows
        // the subscription the server now gives.
        waitFor(() -> ServiceFactory.getUserService().getCachedUser().getSubscriptions().size() == 1);

        URLSchemeRecieverActivity receiver = link("vgpluss://authenticate/invalidate/accesstoken");

        // The user and the token are cleared before link returns, since these asserts follow with
        // no wait.
        assertNull(ServiceFactory.getUserService().getCachedUser());
        assertNull(ServiceFactory.getLoginTokenService().getCachedToken());
        DialogFragment dialog = (DialogFragment) receiver.getFragmentManager().findFragmentByTag("PROGRESS_DIALOG");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(receiver.getString(R.string.logged_out_dialog_text),
                ((TextView) dialog.getView().findViewById(R.id.contentText)).getText().toString());
        // OK on the logged-out dialog sends the user to the login page.
        dialog.getView().findViewById(R.id.ok).performClick();
        assertTrue(ProfileActivityTest.nextViewedUrl().startsWith("http://localhost:8765/api/user/login?"));
    }

    @Test
    public void feedbackLinkOpensTheInternalBrowserAndHandsThePageTheUserData() throws Exception {
        // Offline the feedback address can't be signed, so the error shows.
        ContentServer.stop();
        URLSchemeRecieverActivity receiver = link("vgpluss://open/settings/feedback");
        FragmentManager offline = receiver.getFragmentManager();
        waitFor(() -> offline.findFragmentByTag("MESSAGE_DIALOG") != null);
        ((DialogFragment) offline.findFragmentByTag("MESSAGE_DIALOG")).getDialog().findViewById(R.id.ok).performClick();
        // The receiver finishes once the error is dismissed; the server is then started again for
        // the signed-in case.
        waitFor(receiver::isFinishing);
        ContentServer.start();

        ProfileActivityTest.logIn();
        link("vgpluss://open/settings/feedback");
        // With a user and a running server, the link signs the feedback address in the background
        // and starts the internal browser.
        Intent toBrowser = startedActivity(InternalBrowserActivity.class);
        String url = toBrowser.getStringExtra(InternalBrowserActivity.URL_TO_LOAD);
        assertTrue(url, url.startsWith("http://localhost:8765/api/location/feedback?"));

        InternalBrowserActivity browser = open(InternalBrowserActivity.class, toBrowser);
        assertEquals("KONTAKT OSS", ((TextView) browser.findViewById(R.id.heading_tv)).getText().toString());
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Simulates the page finishing. The browser then loads a javascript: URL that hands the
        // page the user's name, email and id, and the test reads that URL back as the last one
        // loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);

        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.vgplussData={\"inputValues\":{\"name\":\"Test Testesen\",\"email\":\"test@example.com\"}"));
        assertTrue(script, script.contains("\"userId\":1000001"));
    }

    @Test
    public void menuGuideOpensTheInternalBrowserWhichShowsItsErrorViewOffline() throws Exception {
        MenuActivity menu = open(MenuActivity.class, new Intent());
        // The configuration is fetched before the click, so that the guide address below is
        // available.
        ServiceFactory.getConfigurationService().getConfiguration();
        menu.findViewById(R.id.guide).performClick();
        Intent toBrowser = startedActivity(InternalBrowserActivity.class);
        assertEquals(GUIDE, toBrowser.getStringExtra(InternalBrowserActivity.URL_TO_LOAD));

        InternalBrowserActivity browser = open(InternalBrowserActivity.class, toBrowser);
        assertTrue(((TextView) browser.findViewById(R.id.heading_tv)).getText().toString().startsWith("GUIDE TIL"));
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals(GUIDE, shadowOf(webView).getLastLoadedUrl());

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, onPageStarted swaps the web view for the error view showing the
        // no-network text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GUIDE, null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(browser.getString(R.string.error_no_network), ((TextView) browser.findViewById(R.id.mainText)).getText().toString());
        browser.findViewById(R.id.close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void eachOpenLinkStartsItsScreen() throws Exception {
        link("vgpluss://open/edition/ed-20150304/");
        // An edition link opens the menu and home screen and stores the edition id in the default
        // preferences; the article id is stored only when the link has an article part.
        assertEquals(Arrays.asList(MenuActivity.class.getName(), HomeScreenActivity.class.getName()), startedNames());
        assertEquals("ed-20150304", pref(URLSchemeRecieverActivity.OPEN_EDITION_ID));
        assertNull(pref(URLSchemeRecieverActivity.OPEN_ARTICLE_ID));
        link("vgpluss://open/edition/ed-20150304/article/art-201");
        assertEquals(Arrays.asList(MenuActivity.class.getName(), HomeScreenActivity.class.getName()), startedNames());
        assertEquals("art-201", pref(URLSchemeRecieverActivity.OPEN_ARTICLE_ID));

        for (String profileLink : new String[] {"vgpluss://open", "vgpluss://open/settings/userdetails",
                "vgpluss://open/settings/subscription", "vgpluss://open/settings/spid"}) {
            link(profileLink);
            // The profile screen is the second start each of these links makes.
            assertEquals(profileLink, ProfileActivity.class.getName(), startedNames().get(1));
        }
        // The guide links need the configuration loaded, as in the menu test above.
        ServiceFactory.getConfigurationService().getConfiguration();
        for (String guideLink : new String[] {"vgpluss://open/site/info", "vgpluss://open/settings/faq"}) {
            link(guideLink);
            assertEquals(GUIDE, startedActivity(InternalBrowserActivity.class).getStringExtra(InternalBrowserActivity.URL_TO_LOAD));
        }
        link("vgpluss://open/editions");
        startedActivity(EditionPickerActivity.class);
        FragmentManager fragments = link("vgpluss://open/specialEditions").getFragmentManager();
        // The special editions link sets the summary fetcher's editions type to "2" before
        // returning; the test then waits for its loading dialog to close.
        assertEquals("2", EditionsSummaryFetcher.getInstance().getEditionsTypeId());
        waitFor(() -> fragments.findFragmentByTag("LOADING_EDITIONS_LIST_DIALOG") == null);
        link("vgpluss://open/article/art-101");
        startedActivity(FakeEditionBrowseActivity.class);

        // The sign-up and log-in links are checked through the URL viewed next, which must start
        // with the server's signup or login path.
        link("vgpluss://open/settings/signup");
        assertTrue(ProfileActivityTest.nextViewedUrl().startsWith("http://localhost:8765/api/user/signup?"));
        link("vgpluss://open/settings/login");
        assertTrue(ProfileActivityTest.nextViewedUrl().startsWith("http://localhost:8765/api/user/login?"));
    }

    @Test
    public void guideLinkInANewProcessReadsTheConfigurationFromDisk() throws Exception {
        // A full start stores the configuration on disk. newProcess then clears it from memory
        // while the files stay, so the guide link must read it back from disk.
        startApp();
        newProcess();
        link("vgpluss://open/site/info");
        Intent toBrowser = startedActivity(InternalBrowserActivity.class);
        assertEquals(GUIDE, toBrowser.getStringExtra(InternalBrowserActivity.URL_TO_LOAD));

        InternalBrowserActivity browser = open(InternalBrowserActivity.class, toBrowser);
        assertEquals("GUIDE TIL VG+", ((TextView) browser.findViewById(R.id.heading_tv)).getText().toString());
    }

    @Test
    public void anUnknownArticleLinkKeepsItsErrorUntilOk() {
        // An article id the server doesn't know makes the download fail with the general edition
        // download error.
        URLSchemeRecieverActivity receiver = link("vgpluss://open/article/a-nosuch");
        FragmentManager fragments = receiver.getFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("MESSAGE_DIALOG") != null);
        DialogFragment message = (DialogFragment) fragments.findFragmentByTag("MESSAGE_DIALOG");
        assertEquals(receiver.getString(R.string.error_edition_download_general),
                ((TextView) message.getDialog().findViewById(R.id.contentText)).getText().toString());
        // The receiver stays open behind the error and finishes only once OK is pressed.
        assertFalse(receiver.isFinishing());

        message.getDialog().findViewById(R.id.ok).performClick();
        waitFor(receiver::isFinishing);
    }
}
