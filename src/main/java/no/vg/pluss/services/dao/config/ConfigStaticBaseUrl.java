/*
 * Returns the url stored under the iphone key's nested 2x key, and getUrl throws
 * NullPointerException if the iphone key was absent.
 */
package no.vg.pluss.services.dao.config;

import com.google.gson.annotations.SerializedName;

public class ConfigStaticBaseUrl {
    @SerializedName("iphone")
    private ConfigStaticBaseUrlContainer urlContainer;

    public String getUrl(){
        return urlContainer.getUrl();
    }
}
