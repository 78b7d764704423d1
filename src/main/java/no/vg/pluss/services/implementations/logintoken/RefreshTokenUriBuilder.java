/*
 * Builds the signed HTTPS URI that exchanges a refresh token at the "token" endpoint. It joins the
 * base URL, the request type and the query from getQuery, which carries "refreshToken=<value>" as
 * its service-specific parameter, and then appends a signature over all of that.
 */
package no.vg.pluss.services.implementations.logintoken;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;
import no.vg.pluss.services.signature.Signer;

/**
 * This class is responsible for creating a signed request URL for refreshing a token
 * The DateProvider is used to create an accurate and stable timestamp
 *
 */
public class RefreshTokenUriBuilder extends VGUriBuilder {

    @SuppressWarnings("unused")
    public RefreshTokenUriBuilder() {

        super();
    }

    public RefreshTokenUriBuilder(final TimeStampProvider dateProvider) {

        super(dateProvider);
    }

    @Override
    protected String getRequestType() {

        return "token";
    }

    @Override
    protected List<String> getServiceSpecifiParameters(final String refreshToken) {

        final List<String> parameters = new ArrayList<String>();
        // The refresh token is concatenated into the query without encoding.
        parameters.add("refreshToken=" + refreshToken);
        return parameters;
    }

    @Override
    public String getUri(final String refreshToken) throws ServiceException {

        final String baseUrl = Constants.getBaseUrlHttps();
        String uri = baseUrl + getRequestType();
        uri = uri + getQuery(refreshToken, tsp);

        final Signer signer = new Signer();
        // The signature covers the URI exactly as built so far, so it must be appended last; any
        // parameter added after this point would not be covered.
        final String signature = signer.getSignature(uri);
        return uri + "&signature=" + signature;
    }
}
