/*
 * Checks that a configuration flagged updateAvailable makes the table-of-contents screen show a
 * non-cancelable update dialog with the configured message. It also checks that the dialog's
 * download button starts the store link and its feedback button starts an explicit intent carrying
 * a URL on the local content server. The config is rewritten from the server's data file and
 * stored on disk before the configuration service loads it, and an edition is fetched and awaited
 * before the screen opens. The second half repeats the setup after newProcess with the server
 * stopped and waits for a MESSAGE_DIALOG fragment.
 */
package no.vg.pluss.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import no.vg.pluss.AppTest;
import no.vg.pluss.InternalBrowserActivity;
import no.vg.pluss.R;
import no.vg.pluss.dialog.UpdateDialogFragment;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.editiontoc.EditionTOCActivity;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.implementations.config.ConfigurationServiceImpl;
import no.vg.pluss.services.storage.DiskStorage;

public class UpdateDialogFragmentTest extends AppTest {

    @Test
    public void updateAvailableRaisesTheUpdateDialogOnTheTableOfContents() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // String.replace only matches these exact spellings, with no spaces around the colons; if
        // the data file is formatted otherwise, the config stays unchanged and the dialog
        // assertions fail.
        String config = Files.readString(Path.of("stubs/server/data/config.json"))
                .replace("\"updateAvailable\":false", "\"updateAvailable\":true")
                .replace("\"updateMessage\":\"\"", "\"updateMessage\":\"Ny versjon\"");
        // The entry is stored before the configuration service loads from disk, so that load sees
        // the rewritten flag and message.
        DiskStorage.getInstance().createOrUpdate(ConfigurationServiceImpl.CONFIG_DISK_ENTRY, config);
        ServiceFactory.getConfigurationService().getConfigurationFromDisk();
        SingleEditionFetcher.getInstance().downloadEdition("ed-20150305");
        waitFor(() -> SingleEditionFetcher.getInstance().getLastEdition() != null);

        EditionTOCActivity toc = open(EditionTOCActivity.class, new Intent());
        // Only the instanceof check proves that the fragment under the PROGRESS_DIALOG tag is the
        // update dialog.
        DialogFragment dialog = (DialogFragment) toc.getFragmentManager().findFragmentByTag("PROGRESS_DIALOG");
        assertTrue(dialog instanceof UpdateDialogFragment);
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.isCancelable());
        assertEquals("Ny versjon", ((TextView) dialog.getView().findViewById(R.id.contentText)).getText().toString());

        dialog.getView().findViewById(R.id.download).performClick();
        assertEquals("market://details?id=no.vg.pluss", started().get(0).getDataString());
        dialog.getView().findViewById(R.id.feedback).performClick();
        // Requiring a component picks out an explicit intent, which tells the in-app browser start
        // apart from the implicit store intent above.
        String feedback = waitForStart(intent -> intent.getComponent() != null).getStringExtra(InternalBrowserActivity.URL_TO_LOAD);
        // The URL is also the failure message, so a mismatch shows what was actually passed.
        assertTrue(feedback, feedback.startsWith("http://localhost:8765/api/location/feedback?"));

        // Job 15: offline in a new process, feedback can't get the server time and shows an error.
        newProcess();
        ContentServer.stop();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // No config is stored again here; the dialog found below depends on the entry written in
        // the first half.
        ServiceFactory.getConfigurationService().getConfigurationFromDisk();
        SingleEditionFetcher.getInstance().downloadEdition("ed-20150305");
        waitFor(() -> SingleEditionFetcher.getInstance().getLastEdition() != null);
        EditionTOCActivity offline = open(EditionTOCActivity.class, new Intent());
        ((DialogFragment) offline.getFragmentManager().findFragmentByTag("PROGRESS_DIALOG")).getView().findViewById(R.id.feedback).performClick();
        // The test ends when this fragment appears; its text is not checked.
        waitFor(() -> offline.getFragmentManager().findFragmentByTag("MESSAGE_DIALOG") != null);
    }
}
