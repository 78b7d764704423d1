/*
 * Supplies a URL-encoded server timestamp, fetched from the base URL's "time" endpoint and cached
 * for three minutes of local time. getTimeStamp refetches only when the cache has expired.
 */
package no.vg.pluss.services.providers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import no.vg.pluss.services.ContentResponse;
import no.vg.pluss.services.constants.Constants;

public class ServerTimeStampProvider implements TimeStampProvider {

	/**
	 * Drops the last three characters, turns spaces into "T" and appends "Z", so "ab cdXYZ"
	 * becomes "abTcdZ"; URL-encoding then percent-encodes characters such as ':'.
	 */
	private String convertToUrlFriendlyFormat(String content) throws UnsupportedEncodingException {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(content.substring(0, content.length() - 3));
		String timeStamp = stringBuilder.toString();
		timeStamp = timeStamp.replace(" ", "T");
		timeStamp = timeStamp.concat("Z");
		return URLEncoder.encode(timeStamp, "UTF-8");
	}

	public static ServerTimeStampProvider getInstance() {
		if (instance == null) {
			instance = new ServerTimeStampProvider();
		}
		return instance;
	}

	private boolean isTimeStampExpired() {
		long now = System.currentTimeMillis();
		// localTimeStamp starts at 0, so the first call always renews; because of the absolute
		// value, a clock moved back by more than three minutes also renews.
		if (Math.abs(now - localTimeStamp) > THREE_MINUTES_IN_MILLIS) {
			return true;
		}
		return false;
	}

	private void renewTimeStamp() throws TimeStampProviderException {
		try {
			ContentResponse response = HttpGetContentFetcher.getInstance().request(Constants.getBaseUrl() + "time");
			serverTimeStamp = convertToUrlFriendlyFormat(response.getContent());
			// Set only after the fetch and conversion succeed, so a failure keeps the old values
			// and the next call retries.
			localTimeStamp = System.currentTimeMillis();
		} catch (ContentProviderException e) {
			throw new TimeStampProviderException(e);
		} catch (UnsupportedEncodingException e) {
			throw new TimeStampProviderException(e);
		}

	}

	private static final int THREE_MINUTES_IN_MILLIS = 3 * 60 * 1000;
	private static ServerTimeStampProvider instance;
	private long localTimeStamp = 0;
	private String serverTimeStamp = null;

	private ServerTimeStampProvider() {
	}

	@Override
	public String getTimeStamp() throws TimeStampProviderException {
		if (isTimeStampExpired()) {
			renewTimeStamp();
		}
		return serverTimeStamp;
	}
}
