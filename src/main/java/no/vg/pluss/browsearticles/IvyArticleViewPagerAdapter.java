/*
 * Exposes a list of IVYArticle objects as pages for the article view pager, each article serving
 * directly as its own page.
 */
package no.vg.pluss.browsearticles;

import com.calnoria.webviewpager.model.ArticleViewPage;
import com.calnoria.webviewpager.model.ArticleViewPagerAdapter;

import java.util.List;

import no.vg.pluss.model.IVYArticle;

public class IvyArticleViewPagerAdapter implements ArticleViewPagerAdapter {

    /**
     * Holds the caller's list itself, so later changes to that list change the page count and the
     * contents.
     */
    List<IVYArticle> articles;

    public IvyArticleViewPagerAdapter(List<IVYArticle> articles) {
        this.articles = articles;
    }

    @Override
    public ArticleViewPage getPage(int i) {
        // Valid indexes run from 0 to pageCount() - 1; any other index throws from List.get.
        return articles.get(i);
    }

    @Override
    public int pageCount() {
        return articles.size();
    }
}
