/*
 * Drives the menu after an earlier log-in. A token is fetched through the login service from the
 * code on the content server's login page, and the app is started through AppTest.startApp. The
 * menu is opened from the first intent the splash started, and each menu button is clicked. The
 * intents the app starts are gathered until all six have arrived, then checked by kind and extras.
 */
package no.vg.pluss;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.utils.DateHelper;
import no.vg.pluss.user.ProfileActivity;

public class MenuActivityTest extends AppTest {

    @Test
    public void aCachedUserSkipsWelcomeAndTheMenuShowsTheUserAndOpensEachScreen() throws Exception {
        // A token saved by an earlier log-in, as the login page's code gives it.
        String page = new String(new URL("http://localhost:8765/api/user/login").openStream().readAllBytes(), ISO_8859_1);
        // The base class cleared the singletons before the test, so the holder is given the
        // application before a service is used here.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // (?s) lets . cross line breaks, so the whole page is replaced by the text between "code/"
        // and the next quote; a page holding code/abc" yields abc.
        ServiceFactory.getLoginTokenService().getToken(page.replaceAll("(?s).*code/([^\"]+)\".*", "$1"));

        List<Intent> screens = startApp();
        // With a cached user, the splash starts only the menu and home screen, without the welcome
        // screen that SplashActivityTest sees.
        assertEquals(Arrays.asList(MenuActivity.class.getName(), HomeScreenActivity.class.getName()), names(screens));

        MenuActivity menu = open(MenuActivity.class, screens.get(0));
        assertEquals("Test Testesen", text(menu, R.id.userName));
        assertEquals(DateHelper.getStringForDateTime(DateTime.now()), text(menu, R.id.date));
        assertEquals("Versjon 1.0", text(menu, R.id.version));

        for (int id : new int[] {R.id.home, R.id.read_edition, R.id.read_special_editions, R.id.profile, R.id.guide, R.id.feedback}) {
            menu.findViewById(id).performClick();
        }
        // feedback builds its signed URL in the background, behind a progress dialog
        List<Intent> opened = new ArrayList<>();
        waitFor(() -> {
            // started() hands each intent over only once, so intents are collected across rounds
            // until the count reaches six.
            opened.addAll(started());
            return opened.size() == 6;
        });
        assertEquals(Arrays.asList(HomeScreenActivity.class.getName(), Intent.ACTION_VIEW, Intent.ACTION_VIEW,
                ProfileActivity.class.getName(), InternalBrowserActivity.class.getName(),
                InternalBrowserActivity.class.getName()), names(opened));
        assertEquals("vgpluss://open/editions", opened.get(1).getDataString());
        assertEquals("vgpluss://open/specialEditions", opened.get(2).getDataString());
        assertEquals("http://localhost:8765/static/guide.html", opened.get(4).getStringExtra(InternalBrowserActivity.URL_TO_LOAD));
        assertEquals("KONTAKT OSS", opened.get(5).getStringExtra(InternalBrowserActivity.HEADING));
        assertTrue(opened.get(5).getStringExtra(InternalBrowserActivity.URL_TO_LOAD)
                .startsWith("http://localhost:8765/api/location/feedback?"));
    }

    private static String text(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * Implicit intents have no component and are named by their action, which is how the two view
     * links below appear.
     */
    private static List<String> names(List<Intent> intents) {
        return intents.stream().map(i -> i.getComponent() == null ? i.getAction() : i.getComponent().getClassName()).toList();
    }
}
