/*
 * Wraps one Apache HttpClient set up for HTTP/1.1, UTF-8 content, 20-second connect and read
 * timeouts, an 8192-byte socket buffer, followed redirects and up to 10 connections per route over
 * a thread-safe pooled connection manager. The constructor builds the client through initClient,
 * and the execute overloads hand GET, HEAD and POST requests straight to it. A shared instance is
 * created lazily by getHttpManager and can be swapped with setHttpManager. initClient reads every
 * setting from the getter methods, so a subclass overriding them changes the client it builds.
 */
package com.at;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ATHttpManager {
	/**
	 * Replaced each time initClient runs; a client obtained earlier through getHttpClient keeps
	 * its old settings.
	 */
	private DefaultHttpClient sClient;

	public ATHttpManager() {
		initClient();
	}

	/**
	 * Setting this back to null makes the next getHttpManager call build a fresh instance.
	 */
	private static ATHttpManager HTTP_MANAGER;

	/**
	 * Lazy creation under the class lock, so threads calling this at the same time share one client.
	 */
	public static synchronized ATHttpManager getHttpManager() {
		if (HTTP_MANAGER == null) {
			HTTP_MANAGER = new ATHttpManager();
		}
		return HTTP_MANAGER;
	}

	public static void setHttpManager(ATHttpManager httpManager) {
		HTTP_MANAGER = httpManager;
	}

	/**
	 * The target host is passed separately, so the request may carry a URI relative to that host.
	 */
	public HttpResponse execute(final HttpHost target, final HttpGet request)
			throws IOException {
		return sClient.execute(target, request);
	}

	public HttpResponse execute(final HttpGet get) throws IOException {
		return sClient.execute(get);
	}

	public HttpResponse execute(final HttpHead head) throws IOException {
		return sClient.execute(head);
	}

	public HttpResponse execute(final HttpPost post) throws IOException {
		return sClient.execute(post);
	}

	public int getConnectionTimeOut() {
		return 20; // 秒
	}

	public String getContentCharser() {
		return HTTP.UTF_8;
	}

	public DefaultHttpClient getHttpClient() {
		return sClient;
	}

	public boolean getRedirecting() {
		return true;
	}

	public int getSocketBufferSize() {
		return 8192; // socket缓冲区大小
	}

	public int getSocketTimeOut() {
		return 20; // 秒
	}

	/**
	 * With stale checking off, a pooled connection is reused without first testing whether the
	 * server closed it, saving a read before each request.
	 */
	public boolean getStaleCheckingEnabled() {
		return false;
	}

	public void initClient() {
		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, getContentCharser());
		HttpConnectionParams.setStaleCheckingEnabled(params,
				getStaleCheckingEnabled());
		// HttpConnectionParams takes milliseconds, so 20 seconds becomes 20000.
		HttpConnectionParams.setConnectionTimeout(params,
				getConnectionTimeOut() * 1000); // 连接的等待超时
		HttpConnectionParams.setSoTimeout(params, getSocketTimeOut() * 1000); // 传递数据包的等待超时

		HttpConnectionParams.setSocketBufferSize(params, getSocketBufferSize());
		HttpClientParams.setRedirecting(params, getRedirecting());
		// 设置和建立配置
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Each scheme maps a URL prefix to the socket factory and default port used when the URL
		// names no port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 设置每个路由最大连接

		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRoute() {
					// Every route, meaning each target host, gets the same limit of 10 pooled
					// connections, in place of the library's default per-route limit.
					public int getMaxForRoute(HttpRoute route) {
						return 10;
					}
				});

		// The thread-safe manager pools connections so several threads can run requests on sClient
		// at once.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		sClient = new DefaultHttpClient(cm, params);
	}

}
