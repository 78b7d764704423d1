/*
 * Builds signed URIs for the location/buy request type, adding product-specific query parameters
 * to the shared ones from VGUriBuilder.
 */
package no.vg.pluss.services.implementations;

import java.util.List;

import no.vg.pluss.services.providers.TimeStampProvider;

public class BuyUriBuilder extends VGUriBuilder {

    public BuyUriBuilder() {
        super();
    }

    /**
     * Constructor
     * 
     * @param tsp the time stamp provider to user
     */
    public BuyUriBuilder(TimeStampProvider tsp) {
        super(tsp);
    }

    /** {@inheritDoc} */
    @Override
    protected String getRequestType() {
        return "location/" + "buy";
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> getServiceSpecifiParameters(String serviceSpecifics) {
        // serviceSpecifics needs at least three "##"-separated parts, or indexing throws; e.g.
        // "12##a=1##b=2" adds productId=12, a=1 and b=2, with the last two added as given.
        String[] splittedSpecifics = serviceSpecifics.split("##");
        List<String> baseParameters = super.getServiceSpecifiParameters(splittedSpecifics[0]);
        baseParameters.add("productId=" + splittedSpecifics[0]);

        baseParameters.add(splittedSpecifics[1]);
        baseParameters.add(splittedSpecifics[2]);
        return baseParameters;
    }

}
