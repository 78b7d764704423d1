/*
 * Holds one section of a home screen: a header text fixed at construction, a view type taken from
 * the nested enum, a list of items, and the link and label of a "more" button. Every field except
 * the header stays null until its setter is called.
 */
package no.vg.pluss.services.domain.homescreen;

import java.util.List;

public class HomeViewInfo {

    public enum HomeScreenViewType {
        ARTICLE_COVERFLOW,
        ISSUE;
    }

    private String headerText;

    private HomeScreenViewType homeScreenViewType;

    private List<HomeViewItem> homeViewItems;

    private String moreButtonHref;

    private String moreButtonText;

    public HomeViewInfo(String headerText) {
        this.headerText = headerText;
    }

    public String getHeaderText() {
        return headerText;
    }

    public HomeScreenViewType getHomeScreenViewType() {
        return homeScreenViewType;
    }

    public List<HomeViewItem> getHomeViewItems() {
        return homeViewItems;
    }

    public String getMoreButtonHref() {
        return moreButtonHref;
    }

    public String getMoreButtonText() {
        return moreButtonText;
    }

    public void setHomeScreenViewType(HomeScreenViewType homeScreenViewType) {
        this.homeScreenViewType = homeScreenViewType;
    }

    /**
     * The given list is stored by reference, so later changes by the caller show up in this
     * section.
     */
    public void setHomeViewItems(List<HomeViewItem> homeViewItems) {
        this.homeViewItems = homeViewItems;
    }

    public void setMoreButtonHref(String moreButtonHref) {
        this.moreButtonHref = moreButtonHref;
    }

    public void setMoreButtonText(String moreButtonText) {
        this.moreButtonText = moreButtonText;
    }

}
