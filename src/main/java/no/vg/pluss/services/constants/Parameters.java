package no.vg.pluss.services.constants;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.providers.TimeStampProvider;
import no.vg.pluss.services.signature.Signer;

/**
 * The "key=value" parameters every signed request carries. The lists are new and mutable, since
 * the URI builders add their own parameters and sort them.
 */
public class Parameters {

    private static final String LAYOUT = "android";

    public static List<String> getBaseParametersWithLayout(TimeStampProvider tsp) throws ServiceException {
        // A fresh list from each call, so adding to it touches nothing shared.
        List<String> parameters = getBaseParametersWithoutLayout(tsp);
        parameters.add("layout=" + LAYOUT);
        return parameters;
    }

    /**
     * The time stamp comes URL-encoded from the provider.
     */
    public static List<String> getBaseParametersWithoutLayout(TimeStampProvider tsp) throws ServiceException {
        List<String> parameters = new ArrayList<String>();
        // If the provider throws, no list is returned.
        parameters.add("timestamp=" + tsp.getTimeStamp());
        // The key goes in as it stands, without encoding here.
        parameters.add("apiKey=" + Signer.PUBLIC_KEY);
        return parameters;
    }
}
