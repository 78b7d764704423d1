/*
 * Reads the JSON key default into defaultDate, because default is a Java keyword.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

public class PublishDate {
    @SerializedName("default")
    private String defaultDate;

    public PublishDate(){}

    public String getDefault(){
        return defaultDate;
    }
}
