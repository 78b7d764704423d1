/*
 * Holds one hit for sending or storing: either parameters still to be turned into a URL, or a
 * finished URL, plus a database id and a timestamp. Every constructor goes through init, which
 * appends the stored time to the URL of a hit that has an id. getTimestamp fills a zero timestamp
 * with the current time on first read. getContentValue packs the URL and that time into a database
 * row.
 */
package com.at;

import android.content.ContentValues;
import android.text.TextUtils;

/**
 * This class is a mask for the insertion and update of {@link ContentValues}
 */
public class ATTagOperation {
    static final int VALUES_ALL = 0;
    private long timestamp;
    private String atUrl;
    private ATParams mParams;
    private boolean sendNow;
    private int id = NULL;
    /**
     * Marks an operation with no database id. ATTag compares ids against it to tell new hits from
     * stored ones that must be deleted after sending.
     */
    public static int NULL = -1;

    /**
     * The URL is null here, so no "&olt=" is added even when an id is given. ATTag builds the URL
     * later from the params.
     */
    public ATTagOperation(ATParams params, boolean isSendNow, int id) {
        init(null, params, isSendNow, id, 0);
    }

    public ATTagOperation(String url) {
        init(url, null, true, NULL, 0);
    }

    public ATTagOperation(String url, int id, long timestamp) {
        init(url, null, true, id, timestamp);
    }

    public ATTagOperation(String url, ATParams params, boolean isSendNow, int id, long timestamp) {
        init(url, params, isSendNow, id, timestamp);
    }

    public ATTagOperation(String url, boolean isSendNow, int id) {
        init(url, null, isSendNow, id, 0);
    }

    /**
     * A database id means the hit was stored earlier. Its URL, if any, gets "&olt=" with the stored
     * time in seconds, for example 1500000000000 ms gives "&olt=1500000000.0".
     */
    private void init(String url, ATParams params, boolean isSendNow, int id, long timestamp) {
        this.mParams = params;
        this.id = id;
        this.timestamp = timestamp;
        this.sendNow = isSendNow;
        // A stored hit with a null URL keeps atUrl null. A zero timestamp here makes getTimestamp
        // substitute the current time.
        if (id != NULL && url != null) {
            // stored hits carry their original time as the offline timestamp
            final StringBuilder sb = new StringBuilder(url);
            sb.append("&olt=");
            ATTag.addTimestampUnix(sb, getTimestamp());
            this.atUrl = sb.toString();
        } else {
            this.atUrl = url;
        }

    }

    public ContentValues getContentValue(int valueType) {
        ContentValues values = new ContentValues();
        // Any other valueType returns an empty ContentValues.
        if (valueType == VALUES_ALL) {
            values.put("url", atUrl);
            values.put("time_stamps", getTimestamp());
        }
        return values;
    }

    public int getId() {
        return id;
    }

    public boolean getIsSendNow() {
        return sendNow;
    }

    public ATParams getParams() {
        return this.mParams;
    }

    public long getTimestamp() {
        // The current time is stored on first read, so later reads and the saved row carry the
        // same value.
        if (timestamp == 0)
            timestamp = System.currentTimeMillis();
        return timestamp;
    }

    public String getUrl() {
        return atUrl;
    }

    public boolean isEmpty() {
        // True only for a null or empty URL with no params, such as the "" operation that sendNow
        // queues. ATTag then flushes stored hits without sending a new one.
        return TextUtils.isEmpty(atUrl) && mParams == null;
    }

    public void setIsSendNow(boolean isSendNow) {
        this.sendNow = isSendNow;
    }

    public void setUrl(String newUrl) {
        this.atUrl = newUrl;
    }
}
