package no.vg.pluss.services.dao.article;

import java.util.List;

/**
 * The "iphone" compiled form of an article: its pages, filled by IphoneDeserializer.
 */
public class Iphone {

    private List<Page> pages;

    /**
     * No-argument constructor for the deserializer; pages stays null until setPages.
     */
    public Iphone() {}

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }
}
