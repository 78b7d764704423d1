package no.vg.pluss.services;

import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.providers.ContentProviderException;

/**
 * Fetches content by URL, plainly or with If-Modified-Since.
 */
public interface ContentFetcher {

    /**
     * Plain fetch; its failures come as ContentProviderException, not the ServiceException of the
     * conditional calls.
     */
    ContentResponse request(String url) throws ContentProviderException;

    ModifiedSinceResponse requestIfModifiedSince(String url, String lastModifiedTimeStamp) throws ServiceException;

    /**
     * As requestIfModifiedSince, but the body is left as an open stream for the caller.
     */
    ModifiedSinceResponse requestInputstreamIfModifiedSince(String url, String lastModifiedTimeStamp) throws ServiceException;
}
