/*
 * Holds one entry from a section's compiledArticles array as Gson parses it, with access,
 * timestamps, cover image and text fields. Most getters return the raw field. getExcerpt and
 * isFree turn missing values into defaults, so callers get an empty string or false instead of
 * null.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

public class ArticleSummaryData {
    @SerializedName("access")
    private Access access;
    @SerializedName("articleId")
    private String articleId;
    @SerializedName("changeDate")
    private ArticleTimestamp changeDate;
    @SerializedName("coverImage")
    private CoverImage coverImage;
    @SerializedName("excerpt")
    private String excerpt;
    @SerializedName("free")
    private Boolean free;
    @SerializedName("publishDate")
    private ArticleTimestamp publishDate;
    @SerializedName("shareUrl")
    private String shareUrl;
    @SerializedName("title")
    private String title;

    public ArticleSummaryData(){}

    public Access getAccess() {
        return access;
    }

    public String getArticleId() {
        return articleId;
    }

    public ArticleTimestamp getChangeDate() {
        return changeDate;
    }

    public CoverImage getCoverImage() {
        return coverImage;
    }

    /*
    * Returns the excerpt, or an empty string if the
    * excerpt is missing.
    * */
    public String getExcerpt() {
        if(excerpt ==  null) {
            return "";
        }
        return excerpt;
    }

    public ArticleTimestamp getPublishDate() {
        return publishDate;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unboxes free only after the null check, so a missing or false value gives false and only an
     * explicit true returns true.
     */
    public boolean isFree() {
        if(free != null && free){
            return true;
        }
        return false;
    }
}
