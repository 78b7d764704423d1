/*
 * Supplies the edition-specific parts of a VGUriBuilder request: the request type "edition" and a
 * single editionId parameter.
 */
package no.vg.pluss.services.implementations.edition;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.implementations.VGUriBuilder;
import no.vg.pluss.services.providers.TimeStampProvider;

public class EditionUriBuilder extends VGUriBuilder {
    public EditionUriBuilder() {
        super();
    }

    /**
     * Lets a caller hand the base builder its TimeStampProvider.
     */
    public EditionUriBuilder(TimeStampProvider timestampProvider) {
        super(timestampProvider);
    }

    @Override
    protected String getRequestType() {
        return "edition";
    }

    @Override
    protected List<String> getServiceSpecifiParameters(String editionId) {
        List<String> params = new ArrayList<>();
        // The id is appended as given, so edition 42 yields "editionId=42".
        params.add("editionId=" + editionId);

        return params;
    }
}
