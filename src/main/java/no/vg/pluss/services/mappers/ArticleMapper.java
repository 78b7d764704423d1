/*
 * Maps a parsed CompiledArticle into an Article, requiring a non-empty title and section id and
 * collecting the HTML of its iPhone pages. Missing optional parts fall back instead of failing:
 * absent page data gives an empty page list, and absent access data gives null access products.
 * The remaining fields are copied across unchanged, and the caller's update timestamp is attached.
 */
package no.vg.pluss.services.mappers;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.dao.article.CompiledArticle;
import no.vg.pluss.services.dao.article.Page;
import no.vg.pluss.services.domain.article.Article;

public class ArticleMapper {

    private static final String EXCEPTION_TAG = "CompiledArticle: ";

    private List<String> getAccessProducts(CompiledArticle compiledArticle) {
        // Null, not an empty list, is handed to setAccessProducts when the article has no access
        // block.
        if (compiledArticle.access == null) {
            return null;
        }else{
            return compiledArticle.access.getProductFamilies();
        }

    }

    private List<String> getHtmlPages(CompiledArticle compiledArticle) throws MapperException {
        List<String> pageStrings = new ArrayList<String>();
        for (Page page : getPages(compiledArticle)) {
            // Pages with null or empty raw content are skipped. For example, raw contents "a", ""
            // and null yield the single page "a".
            if (page.getRawContent() != null && !page.getRawContent().isEmpty()) {
                pageStrings.add(page.getRawContent());
            }
        }
        return pageStrings;
    }

    private List<Page> getPages(CompiledArticle compiledArticle) throws MapperException {

        // Each link in compiled, iphone and pages is null-checked, so a partial tree yields an
        // empty list instead of a NullPointerException.
        if (compiledArticle.getCompiled() != null
                && compiledArticle.getCompiled().getIphone() != null
                && compiledArticle.getCompiled().getIphone().getPages() != null) {

                return compiledArticle.getCompiled().getIphone().getPages();

        }
        else{
            return new ArrayList<Page>();
        }


    }




    private String getSectionId(CompiledArticle compiledArticle) throws MapperException {
        if (compiledArticle.getSectionId() != null && !compiledArticle.getSectionId().isEmpty()) {
            return compiledArticle.getSectionId();
        } else {
            throw new MapperException(EXCEPTION_TAG + "sectionId field missing or empty");
        }
    }

    private String getTitle(CompiledArticle compiledArticle) throws MapperException {
        if (compiledArticle.getTitle() != null && !compiledArticle.getTitle().isEmpty()) {
            return compiledArticle.getTitle();
        } else {
            throw new MapperException(EXCEPTION_TAG + "title field missing or empty");
        }
    }


    public Article map(CompiledArticle compiledArticle, String updatedTimeStamp) throws MapperException {
        // getTitle and getSectionId run before construction, so a missing title or section id
        // throws MapperException and no Article is returned.
        Article article = new Article(getTitle(compiledArticle), getSectionId(compiledArticle), getHtmlPages(compiledArticle));
        article.setAccessProducts(getAccessProducts(compiledArticle));
        article.setFree(compiledArticle.free);
        article.setShareUrl(compiledArticle.shareUrl);
        article.setEditionId(compiledArticle.editionId);
        article.setExcerpt(compiledArticle.excerpt);
        article.setId(compiledArticle.articleId);
        article.setLastUpdatedTimeStamp(updatedTimeStamp);

        return article;
    }


}
