/*
 * Builds the signed HTTPS URL for the configuration request, overriding the base builder's getUri
 * so that the result ends with a signature parameter.
 */
package no.vg.pluss.services.implementations.config;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;
import no.vg.pluss.services.signature.Signer;

public class ConfigurationUriBuilder extends VGUriBuilder {
    public ConfigurationUriBuilder() {
        super();
    }

    protected ConfigurationUriBuilder(TimeStampProvider timestampProvider) {
        super(timestampProvider);
    }

    @Override
    protected String getRequestType() {
        return "config";
    }

    @Override
    protected List<String> getServiceSpecifiParameters(String s) {
        // Configuration adds no parameters of its own.
        return new ArrayList<>();
    }

    @Override
    public String getUri(String s) throws ServiceException {
        String baseUrl = Constants.getBaseUrlHttps();
        String typePart = getRequestType();
        // tsp is the TimeStampProvider held by the base builder; s is passed through unchanged and
        // is null when called from ConfigurationServiceImpl.
        String queryPart = getQuery(s, tsp);
        String uri = baseUrl + typePart + queryPart;
        // The signature is computed over the complete unsigned URL, so it has to be appended last;
        // anything added after signing would not be covered by it.
        String signature = new Signer().getSignature(uri);
        return uri + "&signature=" + signature;
    }
}
