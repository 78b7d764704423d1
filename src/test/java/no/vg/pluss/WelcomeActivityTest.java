/*
 * Drives the welcome screen that app start-up opens. Its guide button must start the internal
 * browser at the configured guide page. Its try button must start the home screen and finish the
 * welcome screen. A login begun from it and left unfinished must not stop the menu's edition link
 * from reaching the edition list.
 */
package no.vg.pluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;

import no.vg.pluss.editionpicker.EditionPickerActivity;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.user.ProfileActivityTest;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void tryOpensTheHomeScreenAndGuideOpensTheConfiguredGuidePage() {
        List<Intent> screens = startApp();
        // The third intent startApp returns opens the welcome screen, and the first opens the menu
        // used further down.
        WelcomeActivity welcome = open(WelcomeActivity.class, screens.get(2));

        welcome.findViewById(R.id.how_to_use_vg).performClick();
        Intent guide = started().get(0);
        assertEquals(InternalBrowserActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("http://localhost:8765/static/guide.html", guide.getStringExtra(InternalBrowserActivity.URL_TO_LOAD));

        welcome.findViewById(R.id.want_to_try).performClick();
        assertEquals(HomeScreenActivity.class.getName(), started().get(0).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aLoginLeftUnfinishedLeavesTheMenuEditionsLinkToTheEditionList() {
        List<Intent> screens = startApp();
        WelcomeActivity welcome = open(WelcomeActivity.class, screens.get(2));
        welcome.findViewById(R.id.allready_subscriber).performClick();
        // The subscriber button begins a login, and the test moves on without ever completing it.
        ProfileActivityTest.nextViewedUrl();
        welcome.findViewById(R.id.want_to_try).performClick();
        // Reads off the home screen's start, so the started() call below gets the menu link's
        // intent first.
        started();

        open(MenuActivity.class, screens.get(0)).findViewById(R.id.read_edition).performClick();
        open(URLSchemeRecieverActivity.class, started().get(0));
        // The scheme receiver must go on to the edition picker, and the first start of any kind is
        // the one checked.
        assertEquals(EditionPickerActivity.class.getName(), waitForStart(intent -> true).getComponent().getClassName());
    }
}
