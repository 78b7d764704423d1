/*
 * Ensures a configuration is cached before a service runs, fetching it from the network and
 * falling back to the disk copy when that fetch throws TimeStampProviderException.
 */
package no.vg.pluss.services.requirement;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.providers.TimeStampProviderException;

public class ConfigRequired implements RequirementsInsurance {

    @Override
    public void ensureRequirementsAreFullfilled() throws ServiceException {
        if (ServiceFactory.getConfigurationService().getCachedConfiguration() == null) {
            loadConfiguration();
        }
    }

    protected void loadConfiguration() throws ServiceException {
        try {
            ServiceFactory.getConfigurationService().getConfiguration();
        } catch (TimeStampProviderException exception) {
            try {
                ServiceFactory.getConfigurationService().getConfigurationFromDisk();
            } catch (ServiceException e) {
                // Rethrows the network failure, not the disk error, so callers see why the fresh
                // load failed.
                throw exception;
            }
        }
    }
}
