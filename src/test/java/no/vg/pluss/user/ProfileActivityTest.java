/*
 * Tests the login and profile screens against the local content server, and offers static helpers
 * that other tests use to follow links and log in. The main test goes from the welcome screen to
 * the login page. It follows the vgpluss link on that page through the URL scheme receiver to the
 * profile, checks the user data, logs out, and follows the logout page back to a logged-out
 * profile. Other tests check that an unknown code leaves no user or token, and what a subscriber
 * sees on the profile.
 */
package no.vg.pluss.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import no.vg.pluss.AppTest;
import no.vg.pluss.InternalBrowserActivity;
import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.WelcomeActivity;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;

import contentserver.ContentServer;

public class ProfileActivityTest extends AppTest {

    /** Waits until the app opens a web page outside itself and returns its URL. */
    public static String nextViewedUrl() {
        // A VIEW intent with no component has no explicit target in the app, which is how this
        // test recognises a page handed to an outside browser.
        return waitForStart(intent -> Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getComponent() == null).getDataString();
    }

    /** Opens the login page as the browser would and returns the link it offers. */
    static String linkOnPage(String url) throws Exception {
        // Fetches the page over plain HTTP, the way a browser would. The stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            // Captures the first href that uses the vgpluss scheme, up to its closing quote.
            // assertTrue fails when the page has no such link.
            Matcher link = Pattern.compile("href=\"(vgpluss://[^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(link.find());
            return link.group(1);
        }
    }

    /** Logs the test user in through the sign-in pages and the services, as a finished login leaves the app. */
    public static void logIn() throws Exception {
        // The services need the application context, since logIn may run before any activity has
        // set it.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        String link = linkOnPage("http://localhost:8765/api/user/login");
        ServiceFactory.getUserService().getUser(
                ServiceFactory.getLoginTokenService().getToken(Uri.parse(link).getLastPathSegment()).getAccessToken());
    }

    @Test
    public void welcomeLoginEndsOnTheProfileWithTheUserAndLogOutLeadsBackToALoggedOutProfile() throws Exception {
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
        welcome.findViewById(R.id.want_to_be_subscriber).performClick();
        assertTrue(nextViewedUrl().startsWith("http://localhost:8765/api/user/signup?"));
        welcome.findViewById(R.id.allready_subscriber).performClick();
        String loginPage = nextViewedUrl();
        assertTrue(loginPage, loginPage.startsWith("http://localhost:8765/api/user/login?"));

        String link = linkOnPage(loginPage);
        // Passing the login link to the receiver is expected to start ProfileActivity, which the
        // next step waits for.
        open(URLSchemeRecieverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The profile is built from the very intent the receiver started, so it gets the same
        // extras and data.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, waitForStart(intent ->
                intent.getComponent() != null && intent.getComponent().getClassName().equals(ProfileActivity.class.getName()))).setup();
        ProfileActivity profile = controller.get();
        TextView email = profile.findViewById(R.id.email);
        // The email view becomes visible only once the user has loaded, so the test waits for that
        // instead of idling for a fixed time.
        waitFor(() -> email.getVisibility() == View.VISIBLE);

        assertEquals("test@example.com", email.getText().toString());
        assertEquals("Test Testesen", ((TextView) profile.findViewById(R.id.loginstatus)).getText().toString());
        TextView subscriptions = profile.findViewById(R.id.subscriptions);
        assertEquals(View.VISIBLE, subscriptions.getVisibility());
        assertEquals("Ingen abonnement", subscriptions.getText().toString());

        profile.findViewById(R.id.loginout).performClick();
        // The cached user and token are checked straight after the click, so logout must clear
        // them before the click returns.
        assertNull(ServiceFactory.getUserService().getCachedUser());
        assertNull(ServiceFactory.getLoginTokenService().getCachedToken());
        String logoutPage = nextViewedUrl();
        assertTrue(logoutPage, logoutPage.startsWith("http://localhost:8765/api/user/logout?"));

        // Takes the profile through restart to resume again, as when returning from the logout
        // page.
        controller.pause().stop().restart().start().resume();
        boolean[] tasksDone = new boolean[1];
        // Because SERIAL_EXECUTOR runs tasks one at a time in order, this marker runs only after
        // any task queued before it has finished. Waiting for it lets the null check see the
        // result of that work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasksDone[0] = true);
        waitFor(() -> tasksDone[0]);
        assertNull(ServiceFactory.getUserService().getCachedUser());

        // The logout page leads back to a fresh profile.
        open(URLSchemeRecieverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(linkOnPage(logoutPage))));
        ProfileActivity loggedOut = open(ProfileActivity.class, waitForStart(intent ->
                intent.getComponent() != null && intent.getComponent().getClassName().equals(ProfileActivity.class.getName())));
        assertEquals("Ikke innlogget", ((TextView) loggedOut.findViewById(R.id.loginstatus)).getText().toString());
    }

    @Test
    public void aCodeTheServerNeverIssuedLeavesTheUserLoggedOut() {
        URLSchemeRecieverActivity receiver = open(URLSchemeRecieverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("vgpluss://authenticate/code/code-never-issued")));
        // Finishing shows the receiver has handled the code. Only then are the caches checked.
        waitFor(receiver::isFinishing);

        assertNull(ServiceFactory.getUserService().getCachedUser());
        assertNull(ServiceFactory.getLoginTokenService().getCachedToken());
    }

    @Test
    public void subscriberSeesTheSubscriptionAndGuideAndEditionsLinksOpen() throws Exception {
        // The subscription is granted before logIn, so the user fetched during login already has
        // it.
        ContentServer.giveSubscription();
        logIn();
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra(ProfileActivity.SHOW_BACK_BUTTON, true));

        assertEquals("test@example.com", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        assertEquals("M\u00e5nedsabonnement", ((TextView) profile.findViewById(R.id.subscriptions)).getText().toString());

        // The info button opens the guide URL inside the app, passed as the URL_TO_LOAD extra of
        // the first started intent.
        profile.findViewById(R.id.info).performClick();
        assertEquals("http://localhost:8765/static/guide.html", started().get(0).getStringExtra(InternalBrowserActivity.URL_TO_LOAD));
        profile.findViewById(R.id.TextView01).performClick();
        // Main-looper time is advanced before the started intents are read. By then index 1 is the
        // home screen and index 2 is the editions link, after the guide at index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<Intent> opened = started();
        assertEquals(HomeScreenActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("vgpluss://open/editions", opened.get(2).getDataString());
    }
}
