/*
 * Base for services that run a pluggable RequirementsInsurance check before their work; the
 * strategy is fixed at construction.
 */
package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.requirement.RequirementsInsurance;

public class VGService {

    private RequirementsInsurance requirements;

    public VGService(RequirementsInsurance requirements) {
        this.requirements = requirements;
    }

    /**
     * Any ServiceException from the strategy reaches the caller unchanged.
     */
    public void enureRequrementsAreFullfilled() throws ServiceException {
        requirements.ensureRequirementsAreFullfilled();
    }
}
