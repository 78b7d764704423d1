/*
 * Holds the string Gson reads from the 2x key, which ConfigStaticBaseUrl.getUrl returns.
 */
package no.vg.pluss.services.dao.config;

import com.google.gson.annotations.SerializedName;

public class ConfigStaticBaseUrlContainer {
    @SerializedName("2x")
    private String url;

    public String getUrl() {
        return url;
    }
}
