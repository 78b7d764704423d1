/*
 * Supplies the logout request type to the shared VGUriBuilder, which builds the rest of the URI;
 * the no-argument constructor uses the superclass default.
 */
package no.vg.pluss.services.implementations.user;

import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;

public class LogoutUriBuilder extends VGUriBuilder {

    public LogoutUriBuilder(TimeStampProvider timeStampProvider) {
        super(timeStampProvider);
    }

    public LogoutUriBuilder() {

    }

    @Override
    protected String getRequestType() {
        return "user/logout";
    }
}
