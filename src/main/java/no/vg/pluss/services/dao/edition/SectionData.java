/*
 * Holds one edition section parsed by Gson: its id, title, heading tint and the article summaries
 * listed under it.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SectionData {
    /**
     * Bound to the compiledArticles key, so these articles are full ArticleSummaryData entries
     * rather than bare strings.
     */
    @SerializedName("compiledArticles")
    private ArrayList<ArticleSummaryData> articles;
    @SerializedName("colorTintHeading")
    private String colorTintHeading;
    @SerializedName("id")
    private String sectionID;
    @SerializedName("title")
    private String title;

    public SectionData(){}

    public ArrayList<ArticleSummaryData> getArticles() {
        return articles;
    }

    public String getColorTintHeading() {
        return colorTintHeading;
    }

    public String getSectionID() {
        return sectionID;
    }

    public String getTitle() {
        return title;
    }
}
