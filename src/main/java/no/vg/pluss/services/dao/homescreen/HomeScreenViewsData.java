/*
 * Describes one home-screen view, where viewType names the kind of view and viewParams holds its
 * content: article and edition items, a header, and the text and link for a more button. Article
 * and edition items share one shape of id, image and update string.
 */
package no.vg.pluss.services.dao.homescreen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.vg.pluss.services.dao.edition.CoverImageUrl;

public class HomeScreenViewsData {
    @SerializedName("viewParams")
    public ViewParams viewParams;
    @SerializedName("viewType")
    public String viewType;

    public class ViewParams {
        @SerializedName("articles")
        public List<HomeItemData> articles;
        @SerializedName("editions")
        public List<HomeItemData> editions;
        @SerializedName("headerText")
        public String headerText;
        @SerializedName("moreButtonHref")
        public String moreButtonHref;
        @SerializedName("moreButtonText")
        public String moreButtonText;

    }

    public class HomeItemData {
        @SerializedName("id")
        public String id;
        @SerializedName("image")
        public Image image;
        @SerializedName("updated")
        public String updated;

    }

    /**
     * Reuses the edition package's CoverImageUrl for each url entry.
     */
    public class Image {
        @SerializedName("urls")
        public List<CoverImageUrl> urls;

    }
}
