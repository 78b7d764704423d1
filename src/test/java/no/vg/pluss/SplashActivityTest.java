/*
 * Starts the splash activity as the launcher would and waits with AppTest.waitFor for it to finish
 * or show its dialog, then checks what it started.
 */
package no.vg.pluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

import contentserver.ContentServer;
import no.vg.pluss.homescreen.HomeScreenActivity;

public class SplashActivityTest extends AppTest {

    @Test
    public void startFetchesTheHomeScreenAndOpensMenuHomeAndWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);

        // These four activities, in start order, are what a first start opens while the server is
        // running.
        assertEquals(Arrays.asList(MenuActivity.class.getName(), HomeScreenActivity.class.getName(),
                WelcomeActivity.class.getName(), SamsungMakeAndRestartActivityBugfix.class.getName()), startedNames());
    }

    @Test
    public void withoutServerAndCacheTheErrorDialogShowsAndSplashFinishesOnDismiss() {
        // The server is stopped before the splash is built, so the splash's fetch fails from the
        // start.
        ContentServer.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.getFragmentManager().findFragmentByTag("MESSAGE_DIALOG") != null);
        View dialog = ((DialogFragment) splash.getFragmentManager().findFragmentByTag("MESSAGE_DIALOG")).getView();

        assertEquals("INGEN NETTVERK", ((TextView) dialog.findViewById(R.id.heading)).getText().toString());
        assertEquals("Sjekk nettverket og prøv igjen.", ((TextView) dialog.findViewById(R.id.contentText)).getText().toString());
        // The splash stays open while the error dialog shows; only OK finishes it, and it starts
        // nothing.
        assertTrue(!splash.isFinishing());

        dialog.findViewById(R.id.ok).performClick();
        waitFor(splash::isFinishing);
        assertEquals(Collections.emptyList(), startedNames());
    }
}
