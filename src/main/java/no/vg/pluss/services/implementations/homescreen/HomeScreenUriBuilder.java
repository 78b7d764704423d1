package no.vg.pluss.services.implementations.homescreen;

import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;

/**
 * This class is responsible for creating a request URL
 * The DateProvider is used to create an accurate and stable timestamp
 *
 */
public class HomeScreenUriBuilder extends VGUriBuilder {

    /**
     * Main constructor
     */
    public HomeScreenUriBuilder() {

        super();
    }

    protected HomeScreenUriBuilder(final TimeStampProvider dateProvider) {

        super(dateProvider);
    }

    /**
     * @return the request type of the home screen
     */
    @Override
    protected String getRequestType() {

        return "home";
    }

    public String getUri() throws ServiceException {

        // The home request takes no type id, so null is passed to the shared builder.
        return super.getUri(null);
    }
}
