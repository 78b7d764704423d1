/*
 * Supplies the signup request type to the shared VGUriBuilder, which builds the rest of the URI;
 * the no-argument constructor uses the superclass default.
 */
package no.vg.pluss.services.implementations.user;

import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;

public class SignupUriBuilder extends VGUriBuilder {

    public SignupUriBuilder(TimeStampProvider timeStampProvider) {
        super(timeStampProvider);
    }

    public SignupUriBuilder() {

    }

    @Override
    protected String getRequestType() {
        return "user/signup";
    }
}
