/*
 * Holds the timestamp string Gson reads from the iphone key and returns it unparsed.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

public class ArticleTimestamp {
    @SerializedName("iphone")
    private String iphone;

    public ArticleTimestamp(){}

    public String getIphoneTimestamp() {
        return iphone;
    }
}
