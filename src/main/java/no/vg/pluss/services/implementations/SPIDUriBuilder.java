/*
 * Builds signed user/login URIs carrying only the shared parameters.
 */
package no.vg.pluss.services.implementations;

public class SPIDUriBuilder extends VGUriBuilder {

    /** {@inheritDoc} */
    @Override
    protected String getRequestType() {
        return "user/" + "login";
    }

}
