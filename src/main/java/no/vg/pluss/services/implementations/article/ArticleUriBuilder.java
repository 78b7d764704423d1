/*
 * Supplies the article-specific parts of a VGUriBuilder request: the request type
 * "compiledArticle" and a single articleId parameter.
 */
package no.vg.pluss.services.implementations.article;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;

public class ArticleUriBuilder extends VGUriBuilder {
    public ArticleUriBuilder() {
        super();
    }

    /**
     * Lets a caller hand the base builder its TimeStampProvider.
     */
    public ArticleUriBuilder(TimeStampProvider timestampProvider) {
        super(timestampProvider);
    }

    @Override
    protected String getRequestType() {
        return "compiledArticle";
    }

    @Override
    protected List<String> getServiceSpecifiParameters(String articleId) {
        List<String> params = new ArrayList<>();
        // The id is appended exactly as passed, so id 123 yields "articleId=123".
        params.add("articleId=" + articleId);

        return params;
    }
}
