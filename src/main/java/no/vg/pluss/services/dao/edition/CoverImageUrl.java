/*
 * Holds one image url string, and the image lists elsewhere hold these.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

public class CoverImageUrl {
    @SerializedName("url")
    private String url;

    public CoverImageUrl(){}

    public String getUrl() {
        return url;
    }
}
