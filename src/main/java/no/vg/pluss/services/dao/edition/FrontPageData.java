/*
 * Holds an edition's front page as parsed by Gson: a heading tint string, a title and a list of
 * article strings.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FrontPageData {
    /**
     * These are plain strings, unlike the ArticleSummaryData objects that SectionData holds.
     */
    @SerializedName("articles")
    private List<String> articles;
    @SerializedName("colorTintHeading")
    private String colorTintHeading;
    @SerializedName("title")
    private String title;

    public FrontPageData(){}

    public List<String> getArticles() {
        return articles;
    }

    public String getColorTintHeading() {
        return colorTintHeading;
    }

    public String getTitle() {
        return title;
    }
}
