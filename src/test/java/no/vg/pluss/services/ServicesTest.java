/*
 * Exercises the service layer through ServiceFactory against the local content server. One test
 * loads every content type online, stops the server, and expects the disk readers to return the
 * same data. Other tests cover conditional requests that end in a 304 exception, including the
 * fallback of the last-editions fetcher to its cache. Further tests cover the HMAC-SHA256
 * signature on the generated URIs, the exceptions raised when a request fails, and how an unknown
 * access token is handled. The describe and ids helpers flatten domain objects into short strings,
 * so each check is one string comparison.
 */
package no.vg.pluss.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import no.vg.pluss.AppTest;
import no.vg.pluss.editionfetcher.EditionsSummaryFetcher;
import no.vg.pluss.services.domain.article.Article;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.edition.Section;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.domain.editionsummary.EditionSummary;
import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.services.domain.homescreen.HomeViewInfo;
import no.vg.pluss.services.domain.homescreen.HomeViewItem;
import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.exceptions.ParserException;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.exceptions.ServiceException304;
import no.vg.pluss.services.implementations.edition.EditionUriBuilder;
import no.vg.pluss.services.implementations.lasteditions.LastEditionsUriBuilder;
import no.vg.pluss.services.implementations.user.UserUriBuilder;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.providers.NetworkException;
import no.vg.pluss.services.requirement.TokenUserConfigRequired;

/** The service layer as ServiceFactory joins it, against the content server. */
public class ServicesTest extends AppTest {

    @Before
    public void initContext() {
        // The services get their context from AppContextHolder, so it must be set to the
        // Robolectric application before any ServiceFactory call.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadsEveryContentTypeAndReadsTheDiskCopiesBackWhenTheServerIsStopped() throws Exception {
        assertEquals("http://localhost:8765/static/guide.html",
                ServiceFactory.getConfigurationService().getConfiguration().getGuideUrl());
        // A null timestamp sends no conditional date, so the full home screen comes back instead
        // of a 304.
        HomeScreen home = ServiceFactory.getHomeScreenService().getHomeScreen(null);
        assertEquals("[Anbefalt: art-101 art-102, Siste utgaver: ed-20150305 ed-20150304]", describe(home));
        // The second argument selects the edition type: type "1" gives the two dated editions and
        // type "2" gives the single special one.
        assertEquals("[ed-20150305, ed-20150304]", ids(ServiceFactory.getLastEditionsService().getLastEditions(null, "1")));
        assertEquals("[ed-special-1]", ids(ServiceFactory.getLastEditionsService().getLastEditions(null, "2")));
        Edition edition = ServiceFactory.getEditionService().getUpdatedEdition("ed-20150305", "");
        assertEquals("Mar 05 [Nyheter: art-101, Sport: art-102]", describe(edition));
        Article article = ServiceFactory.getArticleService().getArticle("art-101", "");
        assertEquals("Dagens sak sec-news true 1", article.getTitle() + " " + article.getCategory() + " "
                + article.isFree() + " " + article.getPages().size());
        assertEquals("49 kr", ServiceFactory.getProductService().getProducts().get(0).getPriceWithSymbolLocale());

        // From here on only the FromDisk variants are used. They can only return data that the
        // online calls above already stored, so those calls must run first.
        ContentServer.stop();
        assertEquals("http://localhost:8765/static/guide.html",
                ServiceFactory.getConfigurationService().getConfigurationFromDisk().getGuideUrl());
        HomeScreen homeFromDisk = ServiceFactory.getHomeScreenService().getHomeScreenFromDiskCache();
        // Equal rendered strings mean the disk copy kept every view header and item id, in the
        // same order.
        assertEquals(describe(home), describe(homeFromDisk));
        assertEquals(home.getLastModifiedtimestamp(), homeFromDisk.getLastModifiedtimestamp());
        assertEquals("[ed-special-1]", ids(ServiceFactory.getLastEditionsService().getLastEditionsFromDiskCache("2")));
        assertEquals(describe(edition), describe(ServiceFactory.getEditionService().getEditionFromDisk("ed-20150305")));
        Article articleFromDisk = ServiceFactory.getArticleService().getArticleFromDisk("art-101");
        assertEquals(article.getPages(), articleFromDisk.getPages());
        assertEquals(article.getLastUpdatedTimeStamp(), articleFromDisk.getLastUpdatedTimeStamp());
        assertEquals("pluss_month", ServiceFactory.getProductService().getProductsFromDisk().get(0).getProductIdentifier());
    }

    @Test
    public void ifModifiedSinceGets304ForTheCurrentTimeAnd200ForAStaleOneAndLastEditionsFallBackToDisk() throws Exception {
        // The home screen's own Last-Modified value is reused as the If-Modified-Since date on the
        // next request.
        String lastModified = ServiceFactory.getHomeScreenService().getHomeScreen(null).getLastModifiedtimestamp();
        try {
            ServiceFactory.getHomeScreenService().getHomeScreen(lastModified);
            // Reached only if the conditional call returns content; the expected outcome is a
            // ServiceException304.
            fail();
        } catch (ServiceException304 expected) {
        }
        Article article = ServiceFactory.getArticleService().getArticle("art-101", "");
        try {
            ServiceFactory.getArticleService().getArticle("art-101", article.getLastUpdatedTimeStamp());
            fail();
        } catch (ServiceException304 expected) {
        }
        // A date older than the content gets a full response, which has the two views seen in the
        // first test.
        assertEquals(2, ServiceFactory.getHomeScreenService().getHomeScreen("Thu, 01 Jan 2015 00:00:00 GMT")
                .getHomeViewInfos().size());

        String editionsModified = ServiceFactory.getLastEditionsService().getLastEditions(null, "1").getLastModifiedtimestamp();
        List<String> heard = new ArrayList<>();
        // The listener records each callback as the edition ids plus the isFromCache flag, so a
        // single string comparison checks both.
        EditionsSummaryFetcher.getInstance().addEditionsDownloadedListener(
                (summaries, isFromCache) -> heard.add(ids(summaries) + " " + isFromCache));
        // The date sent is the list's own current timestamp, so the server has nothing newer. The
        // fetcher is expected to report the disk copy and flag it as coming from the cache.
        EditionsSummaryFetcher.getInstance().downloadEditionSummaries(editionsModified, "1");
        // The callback may come after this call returns, so the test waits until something is
        // heard.
        waitFor(() -> !heard.isEmpty());
        assertEquals("[[ed-20150305, ed-20150304] true]", heard.toString());
    }

    @Test
    public void urisCarrySortedParametersAndTheSignatureOfEverythingBeforeItLast() throws Exception {
        // One builder per endpoint, to show that every signed URI follows the same rules.
        String[] uris = {new EditionUriBuilder().getUri("ed-20150305"), new LastEditionsUriBuilder().getUri("2"),
                new UserUriBuilder().getUri("at-1")};
        String[] expected = {"edition?apiKey=PLACEHOLDER_PUBLIC_KEY&editionId=ed-20150305&layout=android&timestamp=T",
                "lastEditions?apiKey=PLACEHOLDER_PUBLIC_KEY&timestamp=T&typeId=2",
                "user/me?accessToken=at-1&apiKey=PLACEHOLDER_PUBLIC_KEY&layout=android&timestamp=T"};
        // The Mac is set up once and reused in the loop; each doFinal resets it for the next URI.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("PLACEHOLDER_PRIVATE_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        for (int i = 0; i < uris.length; i++) {
            // Exactly two parts means "&signature=" occurs once. Since the signature runs to the
            // end of the string, it is the last parameter.
            String[] parts = uris[i].split("&signature=");
            assertEquals(2, parts.length);
            String signed = parts[0];
            // The expected signature is the standard Base64 of HMAC-SHA256 over everything before
            // "&signature=", keyed with the private key bytes in UTF-8.
            assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))), parts[1]);
            // Strips the host prefix and replaces the URL-encoded timestamp (yyyy-MM-dd, then T
            // and HH%3Amm%3Ass and Z) with "timestamp=T". The rest can then be compared exactly,
            // with parameters in alphabetical order.
            String shape = signed.replace("http://localhost:8765/api/", "")
                    .replaceAll("timestamp=\\d{4}-\\d\\d-\\d\\dT\\d\\d%3A\\d\\d%3A\\d\\dZ", "timestamp=T");
            assertEquals(expected[i], shape);
        }
    }

    @Test
    public void anErrorStatusFailsTheRequestInsteadOfGivingTheErrorBodyAsContent() throws Exception {
        // The content server is not expected to have an edition with this id, so both fetch paths
        // must throw rather than return the response body.
        String unknownEdition = "http://localhost:8765/api/edition?editionId=ed-19990101";
        try {
            HttpGetContentFetcher.getInstance().request(unknownEdition);
            fail();
        } catch (NetworkException expected) {
        }
        try {
            // The conditional path signals failure with ServiceException rather than
            // NetworkException.
            HttpGetContentFetcher.getInstance().requestIfModifiedSince(unknownEdition, "");
            fail();
        } catch (ServiceException expected) {
        }
    }

    @Test
    public void anUnknownAccessTokenGets158AndTheRequirementThenDropsTheToken() throws Exception {
        LoginToken token = new LoginToken();
        token.setAccessToken("at-unknown");
        token.setRefreshToken("rt-unknown");
        // A token is saved first, so the later check shows that refreshUser removed something that
        // was there.
        ServiceFactory.getLoginTokenService().saveToken(token);
        try {
            ServiceFactory.getUserService().getUserNoTokenRefresh("at-unknown");
            fail();
        } catch (ParserException e) {
            // The server's error code reaches the caller as the string "158" on the
            // ParserException.
            assertEquals("158", e.getErrorCode());
        }
        // Refreshing with the rejected token is expected to drop the cached login token, leaving
        // getCachedToken null.
        TokenUserConfigRequired.refreshUser();
        assertNull(ServiceFactory.getLoginTokenService().getCachedToken());
    }

    /**
     * Renders each view as "Header: id id" and returns the list's toString. For example, a view
     * headed Anbefalt with items art-101 and art-102 gives "[Anbefalt: art-101 art-102, ...]".
     */
    private static String describe(HomeScreen home) {
        List<String> views = new ArrayList<>();
        for (HomeViewInfo view : home.getHomeViewInfos()) {
            StringBuilder s = new StringBuilder(view.getHeaderText() + ":");
            for (HomeViewItem item : view.getHomeViewItems()) {
                s.append(' ').append(item.getId());
            }
            views.add(s.toString());
        }
        return views.toString();
    }

    /**
     * The publish date is printed through its own string form, ahead of the sections rendered as
     * "Title: id id".
     */
    private static String describe(Edition edition) {
        List<String> sections = new ArrayList<>();
        for (Section section : edition.getSections()) {
            StringBuilder s = new StringBuilder(section.getTitle() + ":");
            for (ArticleSummary article : section.getArticles()) {
                s.append(' ').append(article.getId());
            }
            sections.add(s.toString());
        }
        return edition.getPublishDate() + " " + sections;
    }

    /**
     * Keeps only the edition ids, in list order, e.g. "[ed-20150305, ed-20150304]".
     */
    private static String ids(EditionSummaries summaries) {
        List<String> ids = new ArrayList<>();
        for (EditionSummary summary : summaries.getEditionSummaries()) {
            ids.add(summary.getEditionId());
        }
        return ids.toString();
    }
}
