/*
 * Performs HTTP GET requests through the client from HttpClientFactory and returns ContentResponse
 * or ModifiedSinceResponse objects. Every request asks for gzip. Plain and conditional requests
 * read the whole body as ISO-8859-1 text, while the stream-keeping variant hands the open body
 * stream and its encoding to the caller. Conditional requests send If-Modified-Since and return a
 * not-modified response on status 304 without touching the body. Status 400 and above becomes a
 * ServiceException, and the Last-Modified header goes into each result. One instance is created
 * lazily through getInstance.
 */
package no.vg.pluss.services.providers;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import no.vg.pluss.services.ContentFetcher;
import no.vg.pluss.services.ContentResponse;
import no.vg.pluss.services.HttpClientFactory;
import no.vg.pluss.services.ModifiedSinceResponse;
import no.vg.pluss.services.exceptions.ServiceException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpGetContentFetcher implements ContentFetcher {

	/**
	 * encoding names the charset used to turn the stream's bytes into characters.
	 */
	private String convertStreamToString(InputStream is, String encoding) throws ServiceException {
		try {
			// The "\A" delimiter matches only the start of input, so one next() reads the whole
			// stream; an empty stream makes next() throw, and that is rethrown as
			// ServiceException. The scanner, and with it the stream, is closed either way.
			try (Scanner s = new Scanner(is, encoding).useDelimiter("\\A")) {
				return s.next();
			}
		} catch (RuntimeException e) {
			throw new ServiceException(e);
		}
	}

	private HttpGet createIfModifiedSinceRequest(String url, String lastModifiedTimeStamp) {
		HttpGet get = new HttpGet(url);
		get.addHeader("Accept-Encoding", "gzip");
		// Both request builders send the same headers; only the conditional one adds
		// If-Modified-Since.
		get.addHeader("Content-Type", "application/json; charset=iso-8859-1");
		get.addHeader("If-Modified-Since", lastModifiedTimeStamp);

		return get;
	}

	private HttpGet createRequest(String url) {
		HttpGet get = new HttpGet(url);
		get.addHeader("Accept-Encoding", "gzip");
		get.addHeader("Content-Type", "application/json; charset=iso-8859-1");

		return get;
	}

	/**
	 * Every text body is decoded as ISO-8859-1, whatever charset the response declares.
	 */
	private String createStringFromResponse(InputStream content) throws IOException, IllegalStateException, ServiceException {
		return convertStreamToString(content, "ISO-8859-1");
	}

	private ModifiedSinceResponse doModifiedSinceRequest(HttpGet get) throws IOException, IllegalStateException, ServiceException {
		HttpClient client = HttpClientFactory.httpClientInstance();
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		// Read before the status check, so a 304 result still carries the server's Last-Modified
		// value.
		String lastModifiedTimeStamp = getLastModifiedTimestamp(response);
		Log.d("Reader+", "last modified is " + lastModifiedTimeStamp);
		if (response.getStatusLine().getStatusCode() == 304) {
			return ModifiedSinceResponse.createNotModifiedResponse(lastModifiedTimeStamp);
		}
		InputStream content = entity.getContent();
		// Only a Content-Encoding of exactly "gzip" is unpacked; any other or missing encoding is
		// read as is.
		if ("gzip".equals(getContnetnEncoding(entity.getContentEncoding()))) content = new GZIPInputStream(content);

		// The body is read, and its stream closed, before the status check, so an error response
		// is consumed even though it is then discarded.
		String entityString = createStringFromResponse(content);
		// An error status is a failed request; its body is no content.
		if (response.getStatusLine().getStatusCode() >= 400) throw new ServiceException("Error status " + response.getStatusLine().getStatusCode());
		return ModifiedSinceResponse.createModifiedResponse(entityString, lastModifiedTimeStamp,null,null);

	}

	/**
	 * Unlike doModifiedSinceRequest, the body is neither read nor unpacked here: the caller gets
	 * the open stream and its Content-Encoding, must unpack gzip itself and is responsible for
	 * closing the stream.
	 */
	private ModifiedSinceResponse doModifiedSinceRequestKeepingInputstream(HttpGet get) throws IOException, IllegalStateException, ServiceException {
		HttpClient client = HttpClientFactory.httpClientInstance();
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		String lastModifiedTimeStamp = getLastModifiedTimestamp(response);
		Log.d("Reader+", "last modified is " + lastModifiedTimeStamp);
		if (response.getStatusLine().getStatusCode() == 304) {
			return ModifiedSinceResponse.createNotModifiedResponse(lastModifiedTimeStamp);
		}
		if (response.getStatusLine().getStatusCode() >= 400) {
			// Closed here because no response object will carry this stream to a caller.
			entity.getContent().close();
			throw new ServiceException("Error status " + response.getStatusLine().getStatusCode());
		}

		return ModifiedSinceResponse.createModifiedResponse(null, lastModifiedTimeStamp,entity.getContent(),getContnetnEncoding(entity.getContentEncoding()));

	}
	/**
	 * Returns the header value, or null when the response has no Content-Encoding header.
	 */
	private String getContnetnEncoding(Header contentEncoding) {
    if(contentEncoding!=null)return contentEncoding.getValue();
    return null;
  }
  private ContentResponse doRequest(HttpGet get) throws IOException, IllegalStateException, ServiceException {
		HttpClient client = HttpClientFactory.httpClientInstance();
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		String lastModifiedTimeStamp = getLastModifiedTimestamp(response);
		// The request asks for gzip, so a gzip body is unpacked before it is read as text.
		InputStream content = entity.getContent();
		if ("gzip".equals(getContnetnEncoding(entity.getContentEncoding()))) content = new GZIPInputStream(content);

		String entityString = createStringFromResponse(content);
		if (response.getStatusLine().getStatusCode() >= 400) throw new ServiceException("Error status " + response.getStatusLine().getStatusCode());
		return new ContentResponse(entityString, lastModifiedTimeStamp);

	}

	/* Instance is lazily constructed on demand. */
	private static HttpGetContentFetcher provider;

	private HttpGetContentFetcher() {
		// Exists to prevent instantiation.
	}

	public static HttpGetContentFetcher getInstance() {
		// Created on the first call; later calls return the same object.
		if (provider == null) {
			provider = new HttpGetContentFetcher();
		}

		return provider;
	}

	/**
	 * Uses only the first Last-Modified header, and returns null when there is none.
	 */
	String getLastModifiedTimestamp(HttpResponse response) {
		String lastModifiedTimeStamp = null;
		Header lastModifiedHeader = response.getFirstHeader("Last-Modified");
		if (lastModifiedHeader != null) {
			lastModifiedTimeStamp = lastModifiedHeader.getValue();
		}
		return lastModifiedTimeStamp;
	}

	@Override
	public ContentResponse request(String url) throws ContentProviderException {
		HttpGet get = createRequest(url);
		ContentResponse response = null;
		try {
			response = doRequest(get);
		} catch (Exception e) {
			throw new NetworkException(e);
		}
		return response;
	}

	@Override
	public ModifiedSinceResponse requestIfModifiedSince(String url, String lastModifiedTimeStamp) throws IllegalStateException, ServiceException {
		HttpGet get = createIfModifiedSinceRequest(url, lastModifiedTimeStamp);

		ModifiedSinceResponse response = null;
		try {
			response = doModifiedSinceRequest(get);
		} catch (IOException e) {
			throw new ContentProviderException(e);
		}
		return response;
	}

  @Override
  public ModifiedSinceResponse requestInputstreamIfModifiedSince(String url, String lastModifiedTimeStamp) throws IllegalStateException, ServiceException {
    HttpGet get = createIfModifiedSinceRequest(url, lastModifiedTimeStamp);

    ModifiedSinceResponse response = null;
    try {
      response = doModifiedSinceRequestKeepingInputstream(get);
    } catch (IOException e) {
      throw new ContentProviderException(e);
    }
    return response;
  }
}
