package no.vg.pluss.services.implementations.logintoken;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;
import no.vg.pluss.services.signature.Signer;

/**
 * This class is responsible for creating a request URL
 * The DateProvider is used to create an accurate and stable timestamp
 * The code parameter is the signed signature sent by a client
 *
 */
public class TokenUriBuilder extends VGUriBuilder {

    public TokenUriBuilder() {

        super();
    }

    public TokenUriBuilder(final TimeStampProvider dateProvider) {

        super(dateProvider);
    }

    @Override
    protected String getRequestType() {

        return "token";
    }

    @Override
    protected List<String> getServiceSpecifiParameters(final String code) {

        final List<String> parameters = new ArrayList<String>();
        // The code is added without URL encoding and becomes part of the signed string.
        parameters.add("code=" + code);
        return parameters;
    }

    @Override
    public String getUri(final String code) throws ServiceException {

        // The request type is placed right after the base URL, so that base must end with a path
        // separator.
        final String baseUrl = Constants.getBaseUrlHttps();
        String uri = baseUrl + getRequestType();
        uri = uri + getQuery(code, tsp);

        final Signer signer = new Signer();
        // The signature is calculated over the complete URL with its query, so the signature
        // parameter has to be appended last.
        final String signature = signer.getSignature(uri);
        return uri + "&signature=" + signature;
    }
}
