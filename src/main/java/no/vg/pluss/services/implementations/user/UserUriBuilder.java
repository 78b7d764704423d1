package no.vg.pluss.services.implementations.user;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;
import no.vg.pluss.services.signature.Signer;

/**
 * User URI builder. The value passed as userId is sent as the access token parameter.
 */
public class UserUriBuilder extends VGUriBuilder {

    public UserUriBuilder(TimeStampProvider timeStampProvider) {
        super(timeStampProvider);
    }

    public UserUriBuilder() {

    }

    @Override
    protected List<String> getServiceSpecifiParameters(String userId) {
        List<String> params = new ArrayList<String>();
        // The value is appended without URL encoding.
        params.add("accessToken=" + userId);
        return params;
    }

    @Override
    protected String getRequestType() {
        return "user/me";
    }

    @Override
    public String getUri(String userId) throws ServiceException {

        // Always uses HTTPS, unlike the inherited getUri.
        String url = Constants.getBaseUrlHttps() + getRequestType();
        url += getQuery(userId, tsp);
        // The signature covers the whole URL built so far, so nothing may be appended before this
        // line.
        url += "&signature=" + new Signer().getSignature(url);
        return url;
    }
}
