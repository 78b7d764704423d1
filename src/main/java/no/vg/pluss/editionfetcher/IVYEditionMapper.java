/*
 * Converts an Edition into the IVY model used for display. Each article in every section becomes
 * an IVYArticle carrying its category and sharing data and, when its full text is already
 * downloaded, a JavaScript call that renders its first page. Articles are numbered in reading
 * order across sections, and each category records where its section's articles start in that
 * numbering. A static lookup maps a position back to its summary in SingleEditionFetcher's last
 * edition.
 */
package no.vg.pluss.editionfetcher;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.model.IVYCategory;
import no.vg.pluss.model.IVYEdition;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.edition.Section;

public class IVYEditionMapper {
    /**
     * Never cleared, so a second createIvyEdition call on the same mapper appends to the articles
     * from the first call.
     */
    private ArrayList<IVYArticle> articles = new ArrayList<IVYArticle>();
    private Edition edition;

    private void addAllArticlesInSection(int sectionIndex) {
        final List<ArticleSummary> articleSummaries = edition.getSections().get(sectionIndex).getArticles();
        for (int i = 0; i < articleSummaries.size(); i++) {
            final IVYArticle ivyArticle = createIvyArticle(sectionIndex, articleSummaries, i);
            articles.add(ivyArticle);
        }
    }

    public static ArrayList<IVYCategory> createCategories(Edition edition) {
        ArrayList<IVYCategory> categoryList = new ArrayList<IVYCategory>();
        int startIndex = 0;
        for (Section section : edition.getSections()) {
            categoryList.add(new IVYCategory(section.getTitle().toUpperCase(), section.getColorTintHeading(), startIndex, section.getSectionID()));
            // Example: sections with 4 and 3 articles give categories that start at 0 and at 4.
            startIndex += section.getArticles().size();
        }
        return categoryList;
    }

    private IVYArticle createIvyArticle(int sectionIndex, List<ArticleSummary> articleSummaries, int i) {
        final IVYArticle ivyArticle = new IVYArticle();
        ivyArticle.setName(articleSummaries.get(i).getTitle());
        ivyArticle.setExcerpt(articleSummaries.get(i).getExcerpt());
        ivyArticle.setShareUrl(articleSummaries.get(i).getShareUrl());
        createJavaScript(articleSummaries, i, ivyArticle);
        ivyArticle.setCategory(edition.getSections().get(sectionIndex).getTitle().toUpperCase());
        ivyArticle.setId(articleSummaries.get(i).getId());
        ivyArticle.setFree(articleSummaries.get(i).isFree());
        ivyArticle.setAccessProducts(articleSummaries.get(i).getAccessProducts());
        return ivyArticle;
    }

    private void createJavaScript(List<ArticleSummary> articleSummaries, int i, IVYArticle ivyArticle) {
        // Articles with no downloaded full text, or with no pages, get neither a script nor the
        // download flag here.
        if (articleSummaries.get(i).getFullArticle() != null && articleSummaries.get(i).getFullArticle().getPages().size() != 0) {
            ivyArticle.setJavaScriptPage(createJavaScriptString(articleSummaries.get(i)));
            ivyArticle.setFullArticleDownload(true);
        }
    }

    public static String createJavaScriptString(ArticleSummary articleSummary) {
        if(articleSummary.getFullArticle() == null || articleSummary.getFullArticle().getPages() == null || articleSummary.getFullArticle().getPages().size() == 0) {
            return null;
        }
        // The first page is inserted unquoted, through its string form, so that string must
        // already be valid JavaScript.
        return String.format("javascript:pluss.event.trigger('renderPage', %s, 'contextHash'); void(0);", articleSummary.getFullArticle().getPages().get(0));
    }

    private void setArticleIndex() {
        for (int i = 0; i < articles.size(); i++) {
            IVYArticle article = articles.get(i);
            // Indices follow the order in which articles were added, section by section, so they
            // match the start indices from createCategories.
            article.setArticleIndex(i);
        }
    }

    public IVYEdition createIvyEdition(Edition newEdition) {
        this.edition = newEdition;
        for (int i = 0; i < newEdition.getSections().size(); i++) {
            addAllArticlesInSection(i);
        }
        setArticleIndex();
        IVYEdition ivyEdition = new IVYEdition(articles);
        ivyEdition.setCategories(createCategories(newEdition));
        ivyEdition.setIsFree(newEdition.getIsfree());
        return ivyEdition;
    }

    /**
     * Walks the last fetched edition in the same order the mapper numbers articles, and returns
     * null for an index that is negative or past the last article.
     */
    public static ArticleSummary getArticleSummary(int articleIndex) {
        int index = 0;
        final List<Section> sections = SingleEditionFetcher.getInstance().getLastEdition().getSections();
        for (Section section : sections) {
            for (ArticleSummary as : section.getArticles()) {
                if (index == articleIndex) {
                    return as;
                } else {
                    index++;
                }
            }
        }
        return null;
    }
}
