/*
 * Holds one Volley RequestQueue for the whole process. The queue is created lazily on the first
 * getRequestQueue or submitRequest call, is backed by a disk cache in a subdirectory of the app
 * cache, and is started before it is handed out. submitRequest gives every request the same
 * timeout and retry policy before adding it to the queue.
 */
package no.vg.pluss.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Abstract class used to get access to the application RequestQueue instance and
 * to cache directory.
 */
public abstract class OperationQueue {
	private static final String DEFAULT_CACHE_DIR = "WEBCACHE";
	/**
	 * 25 * 1024 * 1024 * 4 = 104,857,600 bytes, which is 100 MiB; this is the maximum size given
	 * to the disk cache.
	 */
	public static final int DEFAULT_DISK_USAGE_BYTES =  25 * 1024 * 1024 * 4;

	private static final int SOCKET_TIMEOUT_MS = 15000;

	/**
	 * Null until init runs and shared by all callers; each init call replaces it with a newly
	 * started queue.
	 */
	private static RequestQueue requestQueue;

	/**
	 * The same directory is passed to DiskBasedCache, so cached responses are stored under it.
	 */
	public static File getCacheDir(Context context) {
		return new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
	}

	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			init(context);
		}
		return requestQueue;
	}

	public static void init(Context context) {
		requestQueue = newRequestQueue(context, null);
	}

	private static RequestQueue newRequestQueue(Context context, HttpStack stack) {
		File cacheDir = getCacheDir(context);

		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			String userAgent = packageName + "/" + info.versionCode;
		} catch (NameNotFoundException e) {
		}

		if (stack == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				stack = new HurlStack();
			}
		}

		Network network = new BasicNetwork(stack);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES), network);
		// The queue is started here so callers can add requests at once without starting it
		// themselves.
		queue.start();

		return queue;
	}

	public static void submitRequest(Request<?> request, Context context) {
		if (requestQueue == null) {
			init(context);
		}
		// Timeout is 15000 ms with one retry. With a backoff multiplier of 1, Volley grows the
		// timeout by its own value, so the retry may wait up to 30000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1f));
		requestQueue.add(request);
	}


}
