/*
 * Wraps a page's content string and returns it unchanged from getRawContent.
 */
package no.vg.pluss.services.dao.article;

public class Page {
    private String rawContent;

    public Page(String aPageContent){
        rawContent = aPageContent;
    }

    public String getRawContent() {
        return rawContent;
    }
}
