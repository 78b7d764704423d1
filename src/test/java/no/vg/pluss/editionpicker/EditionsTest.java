/*
 * Covers the edition lists reached by app links and the screens they lead to. That means picker
 * rows, the table of contents with its covers, reading from disk offline, swapping editions while
 * the contents screen is paused, cancelling a download, stopping the poll, the error dialogs, and
 * the newer-edition dialog. The shared SingleEditionFetcher carries state from step to step, and
 * downloadTask reads its private task field by reflection to see which request runs and whether it
 * was cancelled. Helpers walk from a link through the scheme receiver to the picker or home
 * screen. They render lists as strings so a whole screen compares in one assertion.
 */
package no.vg.pluss.editionpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import contentserver.ContentServer;
import no.vg.pluss.AppTest;
import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.browsearticles.BrowseArticlesActivity;
import no.vg.pluss.dialog.NewerEditionAvailableDialog;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.editiontoc.EditionTOCActivity;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.implementations.lasteditions.LastEditionServiceImpl;
import no.vg.pluss.services.storage.DiskStorage;

public class EditionsTest extends AppTest {

    @Test
    public void editionsLinkListsTheEditionsAndARowOpensItsTableOfContents() throws Exception {
        EditionPickerActivity picker = openList("vgpluss://open/editions");
        assertEquals("Utgaver", text(picker, R.id.heading_tv));
        // rows skips the spacer at the top and writes each edition as heading / subtext / free or
        // paid.
        assertEquals("[Torsdag 5. mars / Dagens sak / paid, Onsdag 4. mars / G\u00e5rsdagens sak / paid]", rows(picker));

        // With a keyboard, Enter on the list opens the first edition, not the spacer above it.
        ListView pickerList = picker.findViewById(R.id.listView);
        // The list takes the key events only once it has focus.
        pickerList.requestFocus();
        pickerList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pickerList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        EditionTOCActivity toc = open(EditionTOCActivity.class, waitForStart(EditionTOCActivity.class));
        waitFor(EditionsTest::articlesLoaded);
        // The date shows once the first section cover has loaded.
        waitWithClock(() -> toc.findViewById(R.id.date).getVisibility() == View.VISIBLE);
        // Two sections give two cover pages and two indicator dots.
        assertEquals(2, ((ViewPager) toc.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) toc.findViewById(R.id.pageIndicator)).getChildCount());
        assertEquals("MAR 05", text(toc, R.id.date));
        assertEquals("[NYHETER, Dagens sak free, SPORT, Betalt sportssak]", toc(toc));

        ListView list = toc.findViewById(R.id.listView);
        // Row 3 is the second article, after the first section title, the first article and the
        // second section title.
        list.performItemClick(list.getChildAt(3), 3, 0);
        Intent article = started().get(0);
        assertEquals(BrowseArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("art-102", article.getStringExtra(EditionTOCActivity.ARTICLE_ID));

        // Job 15: in a fresh process with the server stopped, list, edition and articles come from disk.
        startServer();
        ContentServer.stop();
        // Row 1 is the first edition, after the spacer at row 0.
        EditionTOCActivity offline = openRow(openList("vgpluss://open/editions"), 1);
        assertEquals("[NYHETER, Dagens sak free, SPORT, Betalt sportssak]", toc(offline));
        waitFor(EditionsTest::articlesLoaded);
        // The covers come from the image cache, so the date and the page indicator show.
        waitWithClock(() -> offline.findViewById(R.id.date).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.pageIndicator).getVisibility());
    }

    @Test
    public void aNewEditionKeepsTheCoverPageAndOneDownloadedWhilePausedReplacesTheCovers() throws Exception {
        ListView rowList = openList("vgpluss://open/editions").findViewById(R.id.listView);
        rowList.performItemClick(rowList.getChildAt(1), 1, 0);
        ActivityController<EditionTOCActivity> controller =
                Robolectric.buildActivity(EditionTOCActivity.class, waitForStart(EditionTOCActivity.class)).setup();
        EditionTOCActivity toc = controller.get();
        ViewPager covers = toc.findViewById(R.id.viewPager);
        // Moves to the second cover without animating, so the index can be checked once the
        // adapter is swapped.
        covers.setCurrentItem(1, false);

        Object shownCovers = covers.getAdapter();
        // Downloading the open edition again swaps in a new cover adapter, and the shown index
        // must stay at 1.
        SingleEditionFetcher.getInstance().downloadEdition("ed-20150305");
        waitFor(() -> covers.getAdapter() != shownCovers);
        assertEquals(1, covers.getCurrentItem());

        // While the screen is paused, the other edition is downloaded with its file stamped a
        // minute later. The finally block restores the stamp even if the wait fails.
        controller.pause();
        // The server tells this edition's version from the open one's by its time stamp.
        Path file = Path.of("stubs/server/data/edition/ed-20150304.json");
        FileTime modified = Files.getLastModifiedTime(file);
        Files.setLastModifiedTime(file, FileTime.from(modified.toInstant().plusSeconds(60)));
        try {
            SingleEditionFetcher.getInstance().downloadEdition("ed-20150304");
            waitFor(() -> SingleEditionFetcher.getInstance().getLastEdition().getEditionId().equals("ed-20150304"));
        } finally {
            Files.setLastModifiedTime(file, modified);
        }
        controller.resume();
        // On resume the screen must show the newly downloaded edition's date, and its covers must
        // open that edition's articles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("MAR 04", text(toc, R.id.date));
        for (int i = 0; i < covers.getChildCount(); i++) {
            covers.getChildAt(i).performClick();
        }
        List<String> opened = new ArrayList<>();
        // Each cover click starts an intent carrying its article id under ARTICLE. Sorting removes
        // any dependence on child order.
        started().forEach(intent -> opened.add(intent.getStringExtra("ARTICLE")));
        opened.sort(null);
        assertEquals("[art-201, art-202]", opened.toString());
        // Ends the screen's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }

    @Test
    public void specialEditionsLinkListsTheSpecialEditionUnderItsHeading() throws Exception {
        // After the editions list, the special editions are asked for with their own time stamp,
        // not the editions' (both files carry the same one here).
        Path editions = Path.of("stubs/server/data/lastEditions-1.json");
        Files.setLastModifiedTime(Path.of("stubs/server/data/lastEditions-2.json"), Files.getLastModifiedTime(editions));
        // Fetching the editions list first gives the app that list's time stamp before the special
        // editions are asked for.
        openList("vgpluss://open/editions");
        EditionPickerActivity picker = openList("vgpluss://open/specialEditions");
        assertEquals("Spesialutgaver", text(picker, R.id.heading_tv));
        assertEquals("[Spesial: Vinter / Vinterens beste turer / paid]", rows(picker));
    }

    @Test
    public void cancelStopsTheEditionDownload() {
        EditionPickerActivity picker = openList("vgpluss://open/specialEditions");
        ListView list = picker.findViewById(R.id.listView);
        // Row 1 is the first special edition after the spacer.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Runs the main looper one task at a time until the edition request is on its way, so its
        // answer can't be handled before the cancel.
        long end = System.currentTimeMillis() + 20000;
        while (downloadTask() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        DialogFragment loading = (DialogFragment) picker.getFragmentManager().findFragmentByTag("LOADING_EDITION_DIALOG");
        loading.getDialog().findViewById(R.id.cancel).performClick();
        // Cancelling must let the task finish as cancelled, start nothing, and remove the loading
        // dialog.
        waitFor(() -> downloadTask().getStatus() == AsyncTask.Status.FINISHED);

        assertTrue(downloadTask().isCancelled());
        assertTrue(started().isEmpty());
        assertNull(picker.getFragmentManager().findFragmentByTag("LOADING_EDITION_DIALOG"));
    }

    @Test
    public void leavingTheContentsDuringAPollStopsThePolling() {
        EditionPickerActivity picker = openList("vgpluss://open/editions");
        ListView list = picker.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 0);
        // A controller builds the screen so the test can pause it later.
        ActivityController<EditionTOCActivity> toc = Robolectric.buildActivity(EditionTOCActivity.class, waitForStart(EditionTOCActivity.class)).setup();
        // The user leaves the contents while the next poll runs.
        AsyncTask<?, ?, ?> opened = downloadTask();
        // Runs one main-looper task at a time, at most 1000, until the fetcher's task field holds
        // a different request, the next poll.
        for (int i = 0; i < 1000 && downloadTask() == opened; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        AsyncTask<?, ?, ?> poll = downloadTask();
        assertNotSame(opened, poll);
        // Pausing during that poll must end polling. After it finishes and more than a minute of
        // clock passes, no newer request may take its place.
        toc.pause();
        waitFor(() -> poll.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertSame(poll, downloadTask());
    }

    @Test
    public void anUnknownEditionOrAnUnreachableServerShowsTheErrorDialog() {
        // With the server down, the editions link shows the no-network dialog on the receiver, and
        // its OK finishes the receiver.
        ContentServer.stop();
        URLSchemeRecieverActivity receiver = open(URLSchemeRecieverActivity.class, link("vgpluss://open/editions"));
        waitFor(() -> receiver.getFragmentManager().findFragmentByTag("MESSAGE_DIALOG") != null);
        assertEquals("INGEN NETTVERK", dialogHeading(receiver));
        dialog(receiver).getDialog().findViewById(R.id.ok).performClick();
        waitFor(receiver::isFinishing);

        ContentServer.start();
        // An edition id the server lacks gives the download-failed dialog on the home screen.
        HomeScreenActivity home = openEditionLink("vgpluss://open/edition/ed-19990101/");
        waitFor(() -> home.getFragmentManager().findFragmentByTag("MESSAGE_DIALOG") != null);
        assertEquals("KUNNE IKKE LASTE NED", dialogHeading(home));
    }

    @Test
    public void aNewerEditionOnTheServerRaisesTheNewerEditionDialog() {
        // Yesterday's list, cached before ed-20150305 was published.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // The cached list's top entry is the older edition, saved under the summaries key with 1
        // appended, with its stamp as the third argument.
        DiskStorage.getInstance().createOrUpdate(LastEditionServiceImpl.LAST_EDITIONS_SUMMARIES + "1",
                "[{\"id\":\"ed-20150304\",\"published\":true,\"title\":\"Onsdag 4. mars\"}]", "Wed, 04 Mar 2015 06:00:00 GMT");
        openEditionLink("vgpluss://open/edition/ed-20150304/");
        EditionTOCActivity toc = open(EditionTOCActivity.class, waitForStart(EditionTOCActivity.class));

        // The next poll, a minute later, finds ed-20150305 at the top of the server's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // DialogHandler.showDialog adds it under the tag it also gives the progress dialog.
        waitFor(() -> toc.getFragmentManager().findFragmentByTag("PROGRESS_DIALOG") instanceof NewerEditionAvailableDialog);
        DialogFragment dialog = (DialogFragment) toc.getFragmentManager().findFragmentByTag("PROGRESS_DIALOG");
        assertEquals("Ny utgave", ((TextView) dialog.getDialog().findViewById(R.id.heading)).getText().toString());
        // OK on the dialog must start the link to the newer edition.
        dialog.getDialog().findViewById(R.id.ok).performClick();
        assertEquals(Uri.parse("vgpluss://open/edition/ed-20150305/"), started().get(0).getData());
    }

    /** Like waitFor, with the looper's clock moving on meanwhile (Volley hands images over 100 ms late). */
    private static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each round moves the clock 20 ms before checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits until the app starts an activity of the type, and returns its intent. */
    private static Intent waitForStart(Class<? extends Activity> type) {
        List<Intent> intents = new ArrayList<>();
        // Each round adds whatever started() returns. When addAll adds nothing it is false, so the
        // class check is skipped. Otherwise the latest intent so far must be of the wanted type.
        waitFor(() -> intents.addAll(started()) && intents.get(intents.size() - 1).getComponent().getClassName().equals(type.getName()));
        return intents.get(intents.size() - 1);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Follows an edition list link to the picker it opens. */
    private static EditionPickerActivity openList(String uri) {
        URLSchemeRecieverActivity receiver = open(URLSchemeRecieverActivity.class, link(uri));
        // The receiver finishes once it has handed on, and its first started intent is the
        // picker's.
        waitFor(receiver::isFinishing);
        return open(EditionPickerActivity.class, started().get(0));
    }

    /** Follows an edition link to the home screen that opens the edition. */
    private static HomeScreenActivity openEditionLink(String uri) {
        open(URLSchemeRecieverActivity.class, link(uri));
        // The second intent the receiver started is the home screen's. After the container fills,
        // 300 ms of clock lets delayed posts run.
        HomeScreenActivity home = open(HomeScreenActivity.class, started().get(1));
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.homescreenContainer)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    /** Taps a picker row and opens the table of contents once the edition is downloaded. */
    private static EditionTOCActivity openRow(EditionPickerActivity picker, int row) {
        ListView list = picker.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(row), row, 0);
        return open(EditionTOCActivity.class, waitForStart(EditionTOCActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rows(EditionPickerActivity picker) {
        ListView list = picker.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the spacer row, and reads only rows currently laid out as children.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.editionHeading)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.editionSubtext)).getText() + " / "
                    + (row.findViewById(R.id.free_icon).getVisibility() == View.VISIBLE ? "free" : "paid"));
        }
        return rows.toString();
    }

    private static String toc(EditionTOCActivity toc) {
        ListView list = toc.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Footer rows are left out. Rows with a heading are articles, marked free when their badge
        // shows; the others are section titles.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getChildAt(i);
            TextView heading = row.findViewById(R.id.heading);
            rows.add(heading == null ? findText(row)
                    : heading.getText() + (row.findViewById(R.id.badge).getVisibility() == View.VISIBLE ? " free" : ""));
        }
        return rows.toString();
    }

    private static String findText(View view) {
        // Follows first children down to a TextView. A view that is neither a TextView nor a
        // ViewGroup would fail the cast.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : findText(((ViewGroup) view).getChildAt(0));
    }

    private static DialogFragment dialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("MESSAGE_DIALOG");
    }

    private static String dialogHeading(Activity activity) {
        return ((TextView) dialog(activity).getDialog().findViewById(R.id.heading)).getText().toString();
    }

    /** Whether every article of the open edition has its page. */
    private static boolean articlesLoaded() {
        // An article counts as loaded once its JavaScript page is set. An edition with no articles
        // counts as loaded at once.
        for (IVYArticle article : SingleEditionFetcher.getInstance().getIvyEdition().getItems()) {
            if (article.getJavaScriptPage() == null) {
                return false;
            }
        }
        return true;
    }

    /** The fetcher's edition request. */
    private static AsyncTask<?, ?, ?> downloadTask() {
        try {
            // Looks the private field up by name, so renaming it in the fetcher turns these calls
            // into an AssertionError.
            Field field = SingleEditionFetcher.class.getDeclaredField("downloadEditionTask");
            field.setAccessible(true);
            return (AsyncTask<?, ?, ?>) field.get(SingleEditionFetcher.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
