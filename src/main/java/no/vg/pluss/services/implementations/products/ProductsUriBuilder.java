/*
 * Builds the signed products request URI by giving the shared VGUriBuilder logic a request type
 * and a parameter list.
 */
package no.vg.pluss.services.implementations.products;

import java.util.List;

import no.vg.pluss.services.constants.Parameters;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;

public class ProductsUriBuilder extends VGUriBuilder {

    protected ProductsUriBuilder(TimeStampProvider timeStampProvider) {
        super(timeStampProvider);
    }


    public ProductsUriBuilder() {

    }

    @Override
    protected List<String> getParameters(String accessToken, TimeStampProvider timeStampProvider) throws ServiceException {

        // The returned list is extended in place, so it must be mutable. The fixed type=spid
        // parameter goes last.
        List<String> params = Parameters.getBaseParametersWithoutLayout(timeStampProvider);
        params.addAll(getServiceSpecifiParameters(accessToken));

        params.add("type=spid");

        return params;
    }

    @Override
    protected String getRequestType() {
        return "products";
    }

    public String getUri() throws ServiceException {
        // The products request takes no access token, so null is passed to the base builder.
        return super.getUri(null);
    }

}
