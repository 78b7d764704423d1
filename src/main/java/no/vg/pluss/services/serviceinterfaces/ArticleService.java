package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.article.Article;
import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Articles are fetched with the user's token, or read from disk when offline.
 */
public interface ArticleService {

    /**
     * Get a specific article
     * @param articleId The id of the article
     * @param lastModifiedDate The article's last known Last-Modified time stamp
     * @return an {@link Article} object
     */
    Article getArticle(String articleId, String lastModifiedDate) throws ServiceException;

    /**
     * Get a specific article from disk cache
     * @param articleId The id of the article
     * @return an {@link Article} object
     */
    Article getArticleFromDisk(String articleId) throws ServiceException;
}
