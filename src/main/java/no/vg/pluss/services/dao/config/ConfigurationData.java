/*
 * Holds app configuration parsed by Gson: guide and integration URLs, an SSL service pattern, a
 * render timeout, the static base URL and the update notice fields. Every field is read-only
 * through its getter. The boxed Integer and Boolean fields come back null when their keys are
 * missing, so callers must check them before unboxing.
 */
package no.vg.pluss.services.dao.config;

import com.google.gson.annotations.SerializedName;

public class ConfigurationData {
    @SerializedName("guideUrl")
    private String guideUrl;
    @SerializedName("integrationUrl")
    private String integrationUrl;
    @SerializedName("regexPatternSSLService")
    private String regexPatternSSLService;
    @SerializedName("renderPageTimeoutInterval")
    private Integer renderPageTimeoutInterval;
    @SerializedName("staticBaseUrl")
    private ConfigStaticBaseUrl staticBaseUrl;
    /**
     * The JSON key is all lowercase, updateforce, unlike updateAvailable, and getUpdateForce reads
     * it.
     */
    @SerializedName("updateforce")
    private Boolean updateforce;
    @SerializedName("updateAvailable")
    private Boolean updateAvailable;
    @SerializedName("updateMessage")
    private String updateMessage;
    @SerializedName("videoGuideUrl")
    private String videoGuideUrl;

    public ConfigurationData(){}

    public String getGuideUrl() {
        return guideUrl;
    }

    public String getIntegrationUrl() {
        return integrationUrl;
    }

    /**
     * Returns the pattern as a raw string, and nothing here compiles it.
     */
    public String getRegExPatternSSLService() {
        return regexPatternSSLService;
    }

    public Integer getRenderPageTimeoutInterval() {
        return renderPageTimeoutInterval;
    }

    public ConfigStaticBaseUrl getStaticBaseUrl() {
        return staticBaseUrl;
    }

    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public Boolean getUpdateForce() {
        return updateforce;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getVideoGuideUrl() {
        return videoGuideUrl;
    }
}
