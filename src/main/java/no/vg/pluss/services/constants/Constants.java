package no.vg.pluss.services.constants;

/**
 * The server's base URLs, each ending with "/". The activities set them from
 * R.string.server_address and server_address_https; the defaults are the same value, so a cold
 * start through a vgpluss:// link, which sets nothing, reaches the server too.
 */
public class Constants {

    private static final String DEFAULT_BASE_URL = "http://localhost:8765/api/";

    /**
     * Both start at the default; the setters change them for the whole process, and each later
     * read sees the new value.
     */
    private static String baseUrl = DEFAULT_BASE_URL;
    private static String baseUrlHttps = DEFAULT_BASE_URL;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrlHttps() {
        return baseUrlHttps;
    }

    public static void setBaseUrlHttps(String url) {
        baseUrlHttps = url;
    }
}
