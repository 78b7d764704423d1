/*
 * Holds one edition parsed by Gson: its id, access, dates, front page and ordered sections, with
 * each SectionData carrying its own article summaries. Getters return the parsed objects
 * themselves, so the caller receives the same sections list the edition holds.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EditionData {
    @SerializedName("access")
    private Access access;
    @SerializedName("changeDate")
    private ChangeDate changeDate;
    @SerializedName("id")
    private String editionId;
    @SerializedName("frontpage")
    private FrontPageData frontPage;
    @SerializedName("publishDate")
    private PublishDate publishDate;
    @SerializedName("sections")
    private ArrayList<SectionData> sections;

    public EditionData(){}

    public Access getAccess() {
        return access;
    }

    /**
     * Throws NullPointerException if the changeDate key was absent, since changeDate is then null.
     */
    public String getChangeDateTimestamp(){
        return changeDate.getChangeDateTimestamp();
    }

    public String getEditionId() {
        return editionId;
    }

    public FrontPageData getFrontPage() {
        return frontPage;
    }

    public PublishDate getPublishDate() {
        return publishDate;
    }

    public ArrayList<SectionData> getSections() {
        return sections;
    }
}
