/*
 * Holds the list of CoverImageUrl entries Gson reads from urls, and the list is null when that key
 * is missing.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Images {
    @SerializedName("urls")
    private ArrayList<CoverImageUrl> urls;

    public Images(){}

    public ArrayList<CoverImageUrl> getUrls() {
        return urls;
    }
}
