/*
 * Wraps a Volley DiskBasedCache in the app's private DiskStorageDir directory, capped at 100 MiB,
 * and offers it as a lazily created shared instance. Strings or bytes are stored under a key,
 * optionally with a last-modified value kept in the entry's response headers under lastModified.
 * Entries are read back or removed by the same key.
 */
package no.vg.pluss.services.storage;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.HashMap;

import no.vg.pluss.services.AppContextHolder;

public class DiskStorage {

    public static final int MAX_CACHE_SIZE_IN_BYTES = 100 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "vg";
    public static final String LAST_MODIFIED = "lastModified";

    private static DiskStorage instance;

    private final DiskBasedCache diskCache;

    public DiskStorage(Context context){
        // Create disk cache inside the desired directory
        File dir = context.getDir("DiskStorageDir", Context.MODE_PRIVATE);
        diskCache = new DiskBasedCache(dir, MAX_CACHE_SIZE_IN_BYTES);
        // initialize() loads the entries already on disk, so data written before a restart can be
        // read again.
        diskCache.initialize();
    }

    public static DiskStorage getInstance() {
        if (instance == null) {
            // The first call made without init builds the instance from AppContextHolder's
            // context; calling init later replaces it.
            init(AppContextHolder.getContext());
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new DiskStorage(context);
    }

    public void createOrUpdate(String key, String dataToCache) {
        // getBytes() uses the platform default charset, so readers must decode with the same one.
        byte[] data = dataToCache.getBytes();
        final Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        diskCache.put(key, entry);
    }

    public void createOrUpdate(String key, String dataToCache, final String lastModified) {
        byte[] data = dataToCache.getBytes();
        final Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        // Double-brace initialization creates an anonymous HashMap subclass that holds only the
        // lastModified pair.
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

    public Cache.Entry get(String key) {
        return diskCache.get(key);
    }

    public void remove(String key) {
        diskCache.remove(key);
    }

    public class VGEntry extends Cache.Entry{
        public String lastModified;
    }
}
