/*
 * Holds one article as Gson maps it from JSON, with each field bound to the key named in its
 * SerializedName annotation. Nested data comes through Compiled and Access. The free field is a
 * boxed Boolean, so it stays null when its key is absent.
 */
package no.vg.pluss.services.dao.article;

import com.google.gson.annotations.SerializedName;

import no.vg.pluss.services.dao.edition.Access;
import no.vg.pluss.services.dao.edition.Compiled;

public class CompiledArticle {
    @SerializedName("articleId")
    public String articleId;
    @SerializedName("compiled")
    private Compiled compiled;
    @SerializedName("editionId")
    public String editionId;
    @SerializedName("excerpt")
    public String excerpt;
    @SerializedName("shareUrl")
    public String shareUrl;
    @SerializedName("sectionId")
    private String sectionId;
    @SerializedName("title")
    private String title;
    @SerializedName("access")
    public Access access;
    @SerializedName("free")
    public Boolean free;

    public CompiledArticle(){}

    public Compiled getCompiled() {
        return compiled;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This is the only setter, so the title can be replaced after parsing, and getTitle returns
     * whatever value was set last.
     */
    public void setTitle(String aTitle) {
        title = aTitle;
    }
}
