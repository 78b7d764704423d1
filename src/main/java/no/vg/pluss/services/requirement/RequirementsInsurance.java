/*
 * Strategy interface a VGService calls before its work, to load or check whatever state that
 * service depends on.
 */
package no.vg.pluss.services.requirement;

import no.vg.pluss.services.exceptions.ServiceException;

public interface RequirementsInsurance {
    void ensureRequirementsAreFullfilled() throws ServiceException;
}
