/*
 * Checks the single-article reader reached from outside the edition list. A home screen coverflow
 * tile or an article link opens it at that article. Its open-in-edition button finishes it, and
 * the home screen, on getting the result, starts the table of contents, which forwards to the full
 * pager at the same article. A paid article opened by link has no such button, and a link still
 * reaches the reader when the receiving activity is recreated mid-load.
 */
package no.vg.pluss.browsearticles;

import static no.vg.pluss.browsearticles.BrowseArticlesActivityTest.animateUntil;
import static no.vg.pluss.browsearticles.BrowseArticlesActivityTest.pager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import no.vg.pluss.AppTest;
import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.editiontoc.EditionTOCActivity;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.homescreen.coverflow.ScaleFlow;

public class FakeEditionBrowseActivityTest extends AppTest {

    static Intent nextStarted() {
        // Steps the clock until a start is queued, then returns the first started intent.
        animateUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started().get(0);
    }

    @Test
    public void coverflowTileOpensTheArticleAndOpenInEditionOpensTheEditionAtIt() {
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        waitFor(() -> home.findViewById(R.id.coverflow) != null);
        ((ScaleFlow) home.findViewById(R.id.coverflow)).getCoverflowChildrenContainer().getChildAt(0).performClick();
        Intent readerIntent = nextStarted();
        assertEquals(FakeEditionBrowseActivity.class.getName(), readerIntent.getComponent().getClassName());

        FakeEditionBrowseActivity reader = open(FakeEditionBrowseActivity.class, readerIntent);
        // The reader opens at the tile's article.
        assertEquals("art-101", pager(reader).getSelectedPageView().getCurrentDataSourceItem().getArticleId());
        reader.openInEditionButton.performClick();
        assertTrue(reader.isFinishing());

        // Delivers the reader's result, RESULT_CANCELED with no data, to the home screen. The home
        // screen must then start the table of contents.
        shadowOf(home).receiveResult(readerIntent, Activity.RESULT_CANCELED, null);
        Intent toc = nextStarted();
        assertEquals(EditionTOCActivity.class.getName(), toc.getComponent().getClassName());
        open(EditionTOCActivity.class, toc);
        Intent article = nextStarted();
        assertEquals(BrowseArticlesActivity.class.getName(), article.getComponent().getClassName());
        // The table of contents must pass on the same article id to the full pager.
        assertEquals("art-101", article.getStringExtra(EditionTOCActivity.ARTICLE_ID));
        BrowseArticlesActivity inEdition = open(BrowseArticlesActivity.class, article);
        animateUntil(() -> pager(inEdition).getSelectedPageIndex() == 0);
    }

    @Test
    public void articleLinkOpensAPaidArticleWithoutOpenInEdition() {
        open(URLSchemeRecieverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("vgpluss://open/article/art-102")));
        Intent readerIntent = nextStarted();
        assertEquals(FakeEditionBrowseActivity.class.getName(), readerIntent.getComponent().getClassName());

        FakeEditionBrowseActivity reader = open(FakeEditionBrowseActivity.class, readerIntent);
        assertEquals("art-102", pager(reader).getSelectedPageView().getCurrentDataSourceItem().getArticleId());
        // For a paid article opened by link, the reader leaves the button field null.
        assertNull(reader.openInEditionButton);
    }

    @Test
    public void articleLinkStillOpensTheArticleWhenTurnedWhileLoading() {
        Robolectric.buildActivity(URLSchemeRecieverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("vgpluss://open/article/art-102"))).setup().recreate();
        assertEquals(FakeEditionBrowseActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
