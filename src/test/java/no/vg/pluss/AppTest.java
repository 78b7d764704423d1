package no.vg.pluss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/**
 * Base of the app's tests: the content server runs for each test, and the app's static singletons
 * start empty, as in a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Only these classes are reset; a static singleton held anywhere else keeps its state from one
     * test into the next.
     */
    private static final String[] SINGLETONS = {
            "no.vg.pluss.services.ServiceFactory",
            "no.vg.pluss.services.AppContextHolder",
            "no.vg.pluss.services.providers.HttpGetContentFetcher",
            "no.vg.pluss.services.providers.ServerTimeStampProvider",
            "no.vg.pluss.services.implementations.user.UserServiceImpl",
            "no.vg.pluss.services.implementations.config.ConfigurationServiceImpl",
            "no.vg.pluss.services.implementations.products.ProductServiceImpl",
            "no.vg.pluss.services.storage.DiskStorage",
            "no.vg.pluss.services.storage.WebViewDiskStorage",
            "no.vg.pluss.services.utils.DeviceInfo",
            "no.vg.pluss.statistics.CommonTracker",
            "no.vg.pluss.editionfetcher.SingleEditionFetcher",
            "no.vg.pluss.editionfetcher.EditionsSummaryFetcher",
            "no.vg.pluss.utils.ImageOperationQueue",
            "no.vg.pluss.utils.OperationQueue",
    };

    @Before
    public void startServer() throws Exception {
        // Reset before the server starts, so nothing cached in memory by an earlier test survives.
        newProcess();
        ContentServer.start();
    }

    /** Forgets the app's static singletons, as a new process starts without them; its files stay. */
    public static void newProcess() throws ReflectiveOperationException {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Finals can't be set by reflection and primitives can't be null, so both keep
                // their values.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    public static void waitFor(BooleanSupplier condition) {
        // 20 s of wall time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main thread's queued work; the sleep gives background threads and the
            // server time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once more, so work queued by whatever made the condition true runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intents of the activities the app started since the last call, in start order. */
    public static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // The shadow hands back and removes the latest start first, so adding at the front
        // restores start order and each call sees only new starts.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }

    /** The class names of the activities the app started since the last call, in start order. */
    public static List<String> startedNames() {
        List<String> names = new ArrayList<>();
        for (Intent intent : started()) {
            // Intents without a component, such as app links, are named by their action.
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the main looper until the app starts an activity whose intent matches, and returns that intent. */
    public static Intent waitForStart(java.util.function.Predicate<Intent> which) {
        // A one-element array, as the lambda can't assign a local.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent : started()) {
                // started() drains the intents, so non-matching ones checked here are gone
                // afterwards; only the first match is kept.
                if (found[0] == null && which.test(intent)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the activity an intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through its start-up lifecycle until it is visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from its launcher and returns the intents of the screens the splash opened. */
    public static List<Intent> startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash to finish; the intents it started by then are returned.
        waitFor(splash::isFinishing);
        return started();
    }
}
