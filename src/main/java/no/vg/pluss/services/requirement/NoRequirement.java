/*
 * Requirement strategy for services that need nothing loaded first; the check does nothing and
 * never throws.
 */
package no.vg.pluss.services.requirement;

import no.vg.pluss.services.exceptions.ServiceException;

public class NoRequirement implements RequirementsInsurance {

    @Override
    public void ensureRequirementsAreFullfilled() throws ServiceException {
    }

}
