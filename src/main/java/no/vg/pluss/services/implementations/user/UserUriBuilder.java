/*
 * Builds the signed URI for fetching the current user by overriding the shared builder, so the
 * access token is among the query parameters.
 */
package no.vg.pluss.services.implementations.user;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;
import no.vg.pluss.services.signature.Signer;

/**
 * User URI builder. The access token is sent as a query parameter.
 */
public class UserUriBuilder extends VGUriBuilder {

    public UserUriBuilder(TimeStampProvider timeStampProvider) {
        super(timeStampProvider);
    }

    public UserUriBuilder() {

    }

    @Override
    protected List<String> getServiceSpecifiParameters(String accessToken) {
        // Returns a new list holding only the accessToken parameter.
        List<String> params = new ArrayList<String>();
        params.add("accessToken=" + accessToken);
        return params;
    }

    @Override
    protected String getRequestType() {
        return "user/me";
    }

    @Override
    public String getUri(String accessToken) throws ServiceException {

        String url = Constants.getBaseUrlHttps() + getRequestType();
        url += getQuery(accessToken, tsp);
        // The signature is computed over the full URL including its query, so it must be appended
        // last; anything added after it would not be covered.
        url += "&signature=" + new Signer().getSignature(url);
        return url;
    }
}
