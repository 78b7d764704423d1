/*
 * Supplies one lazily created Volley ImageLoader, backed by a started request queue with a disk
 * cache in the app cache directory and an in-memory BitmapLruCache. The queue and the loader are
 * kept in static fields.
 */
package no.vg.pluss.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import no.vg.pluss.services.AppContextHolder;

public abstract class ImageOperationQueue {
    private static final String DEFAULT_CACHE_DIR = "image_volley";
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 50 * 1024 * 1024;
    private static final int SOCKET_TIMEOUT_MS = 15000;

    private static ImageLoader imageLoader;
    private static RequestQueue requestQueue;


    public static ImageLoader getImageLoader(){
        // The first call builds and starts the queue together with the loader; later calls return
        // the same loader.
        if (imageLoader == null){
            requestQueue = newRequestQueue(AppContextHolder.getContext(), null);
            imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        }
        return imageLoader;
    }

    private static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The only caller, getImageLoader, passes null, so the HurlStack default is used.
        if (stack == null) {
            stack = new HurlStack();
        }

        BasicNetwork network = new BasicNetwork(stack);

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES), network);
        // start() launches Volley's cache and network dispatcher threads, and requests are not
        // processed until it runs.
        queue.start();

        return queue;
    }


}
