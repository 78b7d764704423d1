/*
 * Fetches one article by id only when the server reports it changed, then parses and maps it into
 * an Article. It keeps the raw JSON on disk so getArticleFromDisk can rebuild the same Article
 * offline. Both paths share the key ARTICLE_DISK_ENTRY plus "_" plus the id. Both map with a
 * last-modified value: the response timestamp online, the stored header offline.
 */
package no.vg.pluss.services.implementations.article;

import com.android.volley.Cache;

import no.vg.pluss.services.ModifiedSinceResponse;
import no.vg.pluss.services.dao.article.CompiledArticle;
import no.vg.pluss.services.domain.article.Article;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.exceptions.ServiceException304;
import no.vg.pluss.services.mappers.ArticleMapper;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.ArticleService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.storage.DiskStorage;

public class ArticleServiceImpl extends VGService implements ArticleService {

    /**
     * Prefix of the disk key, so for article id 123 the stored key is "ARTICLE__DISK_ENTRY_123".
     */
    public final static String ARTICLE_DISK_ENTRY = "ARTICLE__DISK_ENTRY";

    public ArticleServiceImpl(RequirementsInsurance requirementsInsurance) {
        super(requirementsInsurance);
    }

    @Override
    public Article getArticle(String articleId, String lastModifiedDate) throws ServiceException {
        // The requirements check runs before any URL is built or request is sent.
        enureRequrementsAreFullfilled();

        String uri = new ArticleUriBuilder().getUri(articleId);

        // Conditional GET: lastModifiedDate is sent so an unchanged article comes back with no
        // data, which leads to ServiceException304 below.
        ModifiedSinceResponse response = HttpGetContentFetcher.getInstance().requestIfModifiedSince(uri, lastModifiedDate);

        if (response.containsModifiedResponseData()) {
            CompiledArticle compiledArticle = new ArticleParser().parse(response.getModifiedResponseData());

            Article article = new ArticleMapper().map(compiledArticle, response.getModifiedSinceTimestamp());

            // Storing happens only after parse and map succeed, so a body that fails to parse is
            // never written over the previous disk copy.
            DiskStorage.getInstance().createOrUpdate(
                    ARTICLE_DISK_ENTRY + "_" + articleId,
                    response.getModifiedResponseData(),
                    response.getModifiedSinceTimestamp()
            );

            return article;
        } else throw new ServiceException304("No article data");
    }

    @Override
    public Article getArticleFromDisk(String articleId) throws ServiceException {
        Cache.Entry cacheEntry = DiskStorage.getInstance().get(ARTICLE_DISK_ENTRY + "_" + articleId);

        if (cacheEntry != null) {
            CompiledArticle compiledArticle = new ArticleParser().parse(new String(cacheEntry.data));

            // The mapper gets the stored "lastModified" header here, as getArticle passes the
            // response's Last-Modified.
            return new ArticleMapper().map(compiledArticle, cacheEntry.responseHeaders.get(DiskStorage.LAST_MODIFIED));
        } else {
            // Reached when nothing was ever stored under this article id.
            throw new ServiceException("No diskEntry for article");
        }
    }
}
