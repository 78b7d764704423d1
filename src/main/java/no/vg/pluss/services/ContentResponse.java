package no.vg.pluss.services;

/**
 * A response body and its Last-Modified header (null when the server sent none).
 */
public class ContentResponse {

    private String content;
    private String timestamp;

    /**
     * Either argument may be null; nothing here checks them.
     */
    public ContentResponse(String content, String lastModifiedTimestamp) {
        this.content = content;
        this.timestamp = lastModifiedTimestamp;
    }

    public String getContent() {
        return content;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
