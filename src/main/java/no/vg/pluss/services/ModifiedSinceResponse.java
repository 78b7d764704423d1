package no.vg.pluss.services;

import java.io.InputStream;

/**
 * The answer to an If-Modified-Since request: not modified (304, no data), or modified with the
 * body as text or as an open stream with its Content-Encoding.
 */
public class ModifiedSinceResponse {

    /**
     * False only for a 304; data, content and contentEncoding are then all null.
     */
    private boolean modified;
    private String data;
    private String lastModifiedTimeStamp;
    /**
     * An open stream handed on to the caller; nothing here closes it.
     */
    private InputStream content;
    private String contentEncoding;

    private ModifiedSinceResponse(boolean modified, String data, String lastModifiedTimeStamp, InputStream content, String contentEncoding) {
        this.modified = modified;
        this.data = data;
        this.lastModifiedTimeStamp = lastModifiedTimeStamp;
        this.content = content;
        this.contentEncoding = contentEncoding;
    }

    /**
     * The time stamp is kept for a 304 too.
     */
    public static ModifiedSinceResponse createNotModifiedResponse(String lastModifiedTimeStamp) {
        return new ModifiedSinceResponse(false, null, lastModifiedTimeStamp, null, null);
    }

    /**
     * data or content may be null, depending on whether the body was read as text or left as a
     * stream.
     */
    public static ModifiedSinceResponse createModifiedResponse(String data, String lastModifiedTimeStamp, InputStream content, String contentEncoding) {
        return new ModifiedSinceResponse(true, data, lastModifiedTimeStamp, content, contentEncoding);
    }

    public boolean containsModifiedResponseData() {
        return modified;
    }

    public String getModifiedResponseData() {
        return data;
    }

    /**
     * The server's Last-Modified; null when it sent none.
     */
    public String getModifiedSinceTimestamp() {
        return lastModifiedTimeStamp;
    }
}
