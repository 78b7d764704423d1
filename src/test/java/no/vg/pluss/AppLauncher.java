/*
 * Runs as a test but asserts nothing. It relies on AppTest's per-test server start and singleton
 * reset, takes the intents startApp returns, and builds each activity from its intent in turn.
 * Each screen is given time to load, then its texts are printed depth-first and its decor view is
 * drawn to a PNG named after the activity class.
 */
package no.vg.pluss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, against the content server (started by AppTest): the splash
 * fetches the home screen, then each screen it started is opened, printed with its visible texts
 * and saved as a screenshot in the build directory's screens/ folder. Run by name:
 * mvn -q test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        // The screens folder sits beside the resource file whose path the build settings name;
        // mkdirs changes nothing if the folder already exists.
        File screens = new File(new File(buildSetting("android_resource_apk")).getParentFile(), "screens");
        screens.mkdirs();
        List<Intent> intents = startApp();
        for (Intent intent : intents) {
            // Each intent must name its component, because the activity class is loaded by that
            // name.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // 30 rounds of 100 ms of main-looper time plus a 50 ms real sleep let background
            // fetches and server replies land before the screen is captured.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println(activity.getClass().getName());
            printTexts(decor);
            // Native graphics mode makes drawing into this bitmap produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void printTexts(View view) {
        // A ViewGroup is only walked, never printed; only shown TextViews with non-empty text are
        // printed, indented by four spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
    }

    private static String buildSetting(String name) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = AppLauncher.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            settings.load(in);
        }
        return settings.getProperty(name);
    }
}
