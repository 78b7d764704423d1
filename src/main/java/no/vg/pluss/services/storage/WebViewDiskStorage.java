/*
 * A second Volley disk cache, kept under vg_webview in the app cache directory, capped at 100 MiB,
 * and reached through a lazily created shared instance. It stores the same key-to-bytes entries as
 * DiskStorage, also accepts a full header map per entry, and exposes the underlying DiskBasedCache
 * to callers.
 */
package no.vg.pluss.services.storage;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.HashMap;

import no.vg.pluss.services.AppContextHolder;

public class WebViewDiskStorage {

    public static final int MAX_CACHE_SIZE_IN_BYTES = 100 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "vg_webview";
    public static final String LAST_MODIFIED = "lastModified";
    public static final String CONTENT_ENCODING = "CONTENT_ENCODING";

    private static WebViewDiskStorage instance;

    private final DiskBasedCache diskCache;

    public WebViewDiskStorage(Context context){
        // Create disk cache inside the desired directory
        final File dir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        diskCache = new DiskBasedCache(dir, MAX_CACHE_SIZE_IN_BYTES);
        diskCache.initialize();
    }

    public static WebViewDiskStorage getInstance() {
        if (instance == null) {
            // The instance is built lazily from AppContextHolder's context; init replaces any
            // existing instance.
            init(AppContextHolder.getContext());
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new WebViewDiskStorage(context);
    }

    public void createOrUpdate(String key, String dataToCache) {
        // Entries written by this overload carry no headers, so readers looking for lastModified
        // find none.
        byte[] data = dataToCache.getBytes();
        final Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        diskCache.put(key, entry);
    }

    public void createOrUpdate(String key, String dataToCache, final String lastModified) {
        byte[] data = dataToCache.getBytes();
        final Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        entry.responseHeaders = new HashMap<String, String>() {{
            put(LAST_MODIFIED, lastModified);
        }};
        diskCache.put(key, entry);
    }

    public void createOrUpdate(String key, byte[] data, final String lastModified) {
        final Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        entry.responseHeaders = new HashMap<String, String>() {{
            put(LAST_MODIFIED, lastModified);
        }};
        diskCache.put(key, entry);
    }

    public void createOrUpdate(String key, byte[] data, HashMap<String, String> headers){
        final Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        // The caller's map becomes the entry's whole header set, so it must include lastModified
        // if readers need that value.
        entry.responseHeaders = headers;
        diskCache.put(key, entry);
    }

    public Cache.Entry get(String key) {
        // Returns null when no entry exists for the key.
        return diskCache.get(key);
    }

    public DiskBasedCache getDiskCache() {
        // Callers get the live cache, so changes made through it, such as clear(), affect every
        // user of this storage.
        return diskCache;
    }

    public void remove(String key) {
        diskCache.remove(key);
    }

    public class VGEntry extends Cache.Entry{
        public String lastModified;
    }
}
