/*
 * Drives the home screen through Robolectric against the local content server and checks the
 * rendered result. The activity is built from the second intent that startApp returns. The test
 * checks both sections, the coverflow and the edition grid, then waits until all four thumbnails
 * hold bitmaps and checks that the first cover sits in the middle. It then clicks the "more" link
 * and checks the view intent it starts. After the screen is destroyed, the poller's task is read
 * by reflection to check it stays the same object. Last, a new process with the server stopped
 * must still show every thumbnail.
 */
package no.vg.pluss.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import no.vg.pluss.AppTest;
import no.vg.pluss.R;
import no.vg.pluss.homescreen.coverflow.ScaleFlow;
import no.vg.pluss.polling.HomeScreenUpdatesPoller;

import contentserver.ContentServer;

public class HomeScreenActivityTest extends AppTest {

    @Test
    public void homeShowsACoverflowAndAnEditionGridWithServerThumbnailsAndMoreOpensItsLink() throws Exception {
        // setup() runs the activity through create, start and resume, so the sections are inflated
        // before any lookup.
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, startApp().get(1)).setup();
        HomeScreenActivity home = controller.get();
        ViewGroup sections = home.findViewById(R.id.homescreenContainer);
        assertEquals(2, sections.getChildCount());

        ViewGroup coverflowSection = (ViewGroup) sections.getChildAt(0);
        assertEquals("ANBEFALT", ((TextView) coverflowSection.findViewById(R.id.heading)).getText().toString());
        ScaleFlow coverflow = coverflowSection.findViewById(R.id.coverflow);
        ViewGroup covers = coverflow.getCoverflowChildrenContainer();
        HomescreenEditionsView editionSection = (HomescreenEditionsView) sections.getChildAt(1);
        assertEquals("SISTE UTGAVER", ((TextView) editionSection.findViewById(R.id.heading)).getText().toString());
        TextView more = editionSection.findViewById(R.id.more);
        assertEquals("Vis alle", more.getText().toString());
        ViewGroup tiles = editionSection.findViewById(R.id.gridlayout);
        // The counts are checked before waiting, so a wrong number of covers or tiles fails here
        // rather than in the helper.
        assertEquals(2, covers.getChildCount());
        assertEquals(2, tiles.getChildCount());

        waitForThumbnails(covers, tiles);
        View first = covers.getChildAt(0);
        // The first cover's centre, shifted by the current scroll, must equal half the coverflow
        // width. For example, with width 400, left 150, child width 100 and scrollX 0, the sum is
        // 150 + 50 - 0 = 200 = 400 / 2.
        assertEquals(coverflow.getWidth() / 2, first.getLeft() + first.getWidth() / 2 - coverflow.getScrollX());

        more.performClick();
        Intent link = started().get(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("vgpluss://open/editions", link.getDataString());
        // The link leaves the poller running past onPause; destroying the screen stops it.
        controller.pause().stop().destroy();
        // The field is read before and after 61 seconds of main-looper time and must be the
        // identical object.
        Object poll = pollTask(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertSame(poll, pollTask(home));

        // Job 15: in a new process with the server stopped, the thumbnails come from the image cache.
        newProcess();
        ContentServer.stop();
        // open is used instead of a controller because this screen is only inspected and never
        // driven through later lifecycle steps.
        HomeScreenActivity offline = open(HomeScreenActivity.class, startApp().get(1));
        ViewGroup offlineSections = offline.findViewById(R.id.homescreenContainer);
        waitForThumbnails(((ScaleFlow) offlineSections.getChildAt(0).findViewById(R.id.coverflow)).getCoverflowChildrenContainer(),
                offlineSections.getChildAt(1).findViewById(R.id.gridlayout));
    }

    /**
     * Reads the private poller field of the activity, then that poller's fetchHomescreenTask.
     * Renaming either field makes getDeclaredField throw.
     */
    private static Object pollTask(HomeScreenActivity home) throws ReflectiveOperationException {
        Field poller = HomeScreenActivity.class.getDeclaredField("poller");
        poller.setAccessible(true);
        Field task = HomeScreenUpdatesPoller.class.getDeclaredField("fetchHomescreenTask");
        task.setAccessible(true);
        return task.get(poller.get(home));
    }

    /**
     * Casts every child of both groups to ImageView, so any other child type fails with a
     * ClassCastException before waiting starts.
     */
    private static void waitForThumbnails(ViewGroup covers, ViewGroup tiles) {
        List<ImageView> thumbnails = new ArrayList<>();
        for (ViewGroup group : new ViewGroup[] {covers, tiles}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                thumbnails.add((ImageView) group.getChildAt(i));
            }
        }
        // The four expected are the two covers plus the two grid tiles counted in the test.
        assertEquals(4, thumbnails.size());
        waitFor(() -> {
            // Volley hands loaded images over in batches, 100 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A thumbnail counts as loaded only once its drawable is a BitmapDrawable. A
            // placeholder of another drawable type keeps the wait going.
            return thumbnails.stream().allMatch(image -> image.getDrawable() instanceof BitmapDrawable);
        });
    }
}
