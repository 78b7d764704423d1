package no.vg.pluss;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import no.vg.pluss.homescreen.HomeScreenActivity;

public class SplashActivityTest extends AppTest {

    @Test
    public void startFetchesTheHomeScreenAndOpensMenuHomeAndWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);

        assertEquals(Arrays.asList(MenuActivity.class.getName(), HomeScreenActivity.class.getName(),
                WelcomeActivity.class.getName(), SamsungMakeAndRestartActivityBugfix.class.getName()), startedNames());
    }
}
