/*
 * Holds one edition summary as Gson parses it, with access, cover image, publish date, status and
 * type fields and an optional compiled article. Its private CoverImage and PublishDate classes
 * follow the nested JSON shape. Getters flatten them to strings, so callers never handle those
 * nested objects.
 */
package no.vg.pluss.services.dao.lastedition;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.vg.pluss.services.dao.article.CompiledArticle;
import no.vg.pluss.services.dao.edition.Access;
import no.vg.pluss.services.dao.edition.CoverImageUrl;

public class EditionSummaryData {
    @SerializedName("access")
    private Access access;
    @SerializedName("compiledArticle")
    private CompiledArticle compiledArticle;
    @SerializedName("coverImage")
    private CoverImage coverImage;
    @SerializedName("id")
    private String editionId;
    @SerializedName("published")
    private Boolean editionIsPublished;
    @SerializedName("previewUrl")
    private String editionPreviewUrl;
    @SerializedName("publishDate")
    private PublishDate editionPublishDate;
    @SerializedName("title")
    private String editionTitle;
    @SerializedName("type")
    private String editionType;
    @SerializedName("typeName")
    private String editionTypeName;

    public Access getAccess() {
        return access;
    }

    /**
     * A missing compiledArticle gives the placeholder "-", and otherwise the article's title is
     * returned, which may itself be null.
     */
    public String getCompiledArticleTitle(){
        if(compiledArticle == null){
            return "-";
        }
        return compiledArticle.getTitle();
    }

    /**
     * Each link of the chain is null-checked before use, so a list holding one url returns null
     * while a list of three returns the url at index 1.
     */
    public String getCoverImageUrl(){
        // The second landscape url is the one used
        if(coverImage!= null && coverImage.getLandscape() != null && coverImage.getLandscape().getUrls() != null && coverImage.getLandscape().getUrls().size() > 1){
            return coverImage.getLandscape().getUrls().get(1).getUrl();
        }
        return null;
    }

    public String getEditionId() {
        return editionId;
    }

    public Boolean getEditionIsPublished() {
        return editionIsPublished;
    }

    public String getEditionPreviewUrl() {
        return editionPreviewUrl;
    }

    /**
     * Unlike getCoverImageUrl, this does no null check, so an absent publishDate key throws
     * NullPointerException.
     */
    public String getEditionPublishDate() {
        return editionPublishDate.date;
    }

    public String getEditionTitle() {
        return editionTitle;
    }

    public String getEditionType() {
        return editionType;
    }

    public String getEditionTypeName() {
        return editionTypeName;
    }

    /**
     * Holds the landscape orientation, whose urls list getCoverImageUrl indexes.
     */
    private class CoverImage {
        @SerializedName("landscape")
        private Orientation landscape;
        public Orientation getLandscape() {
            return landscape;
        }

        class Orientation {
            @SerializedName("urls")
            private List<CoverImageUrl> urls;
            public List<CoverImageUrl> getUrls() {
                return urls;
            }
        }
    }

    /**
     * Holds the string under the JSON key default, and getEditionPublishDate reads this field
     * directly.
     */
    private static class PublishDate {
        @SerializedName("default")
        private String date;
    }
}
