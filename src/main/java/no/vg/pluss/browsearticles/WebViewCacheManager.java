/*
 * Supplies web views with resources fetched through the app's Volley request queue. loadresource
 * sends a cacheable GET, waits for it synchronously, and if the wait is interrupted or fails,
 * rebuilds the response from the queue's cache entry for that URL. The inner request type turns
 * raw response bytes into a WebResourceResponse, guessing the MIME type from the content and
 * taking the charset from the headers.
 */
package no.vg.pluss.browsearticles;

import android.util.Log;
import android.webkit.WebResourceResponse;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.utils.OperationQueue;

public class WebViewCacheManager {

    private String getEncoding(Cache.Entry cache) {
        // Returns null when the headers carry no charset, because null is passed as the default.
        return HttpHeaderParser.parseCharset(cache.responseHeaders, null);
    }

    private WebResourceResponse getWebResourceResponse(Cache.Entry cache) throws IOException {

        // ByteArrayInputStream supports mark and reset, so guessing the type from its first bytes
        // leaves the stream at the start for the web view to read.
        ByteArrayInputStream istream = new ByteArrayInputStream(cache.data);

        return new WebResourceResponse(URLConnection.guessContentTypeFromStream(istream),
                getEncoding(cache),
                istream);
    }

    /**
     * Blocks the calling thread until the request finishes; returns null for URLs that are not
     * HTTP(S), and also when both the request and the cache lookup fail.
     */
    public WebResourceResponse loadresource(String url) {
        if(url.equals("http://plussintegration.newsapp.example/favicon.ico") ) {

            // The favicon request is answered with an empty response
            return new WebResourceResponse(null, null, null);
        }

        if(url.startsWith("http://") || url.startsWith("https://")) {
            try {

                // The future serves as both the success and the error listener, so get() returns
                // the parsed response or throws ExecutionException wrapping the Volley error.
                RequestFuture<WebResourceResponse> responseFuture = RequestFuture.newFuture();

                WebResourceResponseRequest request = new WebResourceResponseRequest(Request.Method.GET, url, responseFuture, responseFuture);
                // Marking the request cacheable lets its response be stored in the queue's cache,
                // which the fallback below reads.
                request.setShouldCache(true);

                OperationQueue.submitRequest(request, AppContextHolder.getContext());

                try {
                    return responseFuture.get();

                } catch (InterruptedException e) {
                    e.printStackTrace();

                } catch (ExecutionException e) {
                    e.printStackTrace();

                }

            } catch (Exception e) {
                // A failure while building or submitting the request returns null at once and
                // skips the cache fallback.
                Log.e("WebViewResourcesManager", "Handling url failed: " + url);
                return null;
            }

            // Fall back to the request queue's cached entry for this url
            try {
                Cache imageCache = OperationQueue.getRequestQueue(AppContextHolder.getContext() ).getCache();

                // A missing entry makes the access to cache.data throw, which is caught and leads
                // to null.
                return getWebResourceResponse(imageCache.get(url) );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Volley request whose parsed result is a ready WebResourceResponse; delivery forwards it to
     * the listener, which in loadresource is the future.
     */
    class WebResourceResponseRequest extends Request<WebResourceResponse> {

        private final Response.Listener<WebResourceResponse> listener;
        private final Response.ErrorListener errorListener;

        public WebResourceResponseRequest(int method, String url, Response.Listener<WebResourceResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);

            this.listener = listener;
            this.errorListener = errorListener;
        }

        @Override
        protected void deliverResponse(WebResourceResponse response) {
            listener.onResponse(response);
        }

        @Override
        protected Response<WebResourceResponse> parseNetworkResponse(NetworkResponse response) {

            ByteArrayInputStream istream = new ByteArrayInputStream(response.data);

            // If type guessing throws IOException, webResponse stays null and null is delivered as
            // a success.
            WebResourceResponse webResponse = null;
            try {
                webResponse = new WebResourceResponse(URLConnection.guessContentTypeFromStream(istream),
                        HttpHeaderParser.parseCharset(response.headers, null),
                        istream);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cache headers taken from the response decide how long the entry stays in the queue's
            // cache.
            return Response.success(webResponse, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
