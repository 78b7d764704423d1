/*
 * Builds the lastEditions request URI by giving VGUriBuilder its own parameter list. That list is
 * the base parameters without layout, then "typeId=<id>", then whatever
 * getServiceSpecifiParameters returns for the same id.
 */
package no.vg.pluss.services.implementations.lasteditions;

import java.util.List;

import no.vg.pluss.services.constants.Parameters;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;

/**
 * This class is responsible for creating a request URL
 *
 */
public class LastEditionsUriBuilder extends VGUriBuilder {

    /**
     * Package-private, so code in the same package can inject a TimeStampProvider.
     */
    LastEditionsUriBuilder(final TimeStampProvider dateProvider) {

        super(dateProvider);
    }

    public LastEditionsUriBuilder() {

        super();
    }

    @Override
    protected List<String> getParameters(final String typeId, final TimeStampProvider dateProvider) throws ServiceException {

        final List<String> parameters = Parameters.getBaseParametersWithoutLayout(dateProvider);
        // Appended as is, without encoding; a null typeId becomes "typeId=null".
        parameters.add("typeId=" + typeId);
        parameters.addAll(getServiceSpecifiParameters(typeId));
        return parameters;
    }

    @Override
    protected String getRequestType() {

        return "lastEditions";
    }

    @Override
    public String getUri(final String typeId) throws ServiceException {

        return super.getUri(typeId);
    }
}
