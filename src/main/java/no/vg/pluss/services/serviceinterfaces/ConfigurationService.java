package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.config.Configuration;
import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Description: Use this service if you want to fetch the configuration of the service
 */
public interface ConfigurationService {
    /**
     * Use this in order to get the configuration from the service
     * @return a {@link no.vg.pluss.services.domain.config.Configuration} object
     */
    Configuration getConfiguration() throws ServiceException;

    /**
     * @return a {@link no.vg.pluss.services.domain.config.Configuration} object or null if not previously called
     */
    Configuration getCachedConfiguration();

    /**
     * Returns whichever copy exists, from disk or memory, without a network call.
     */
    Configuration getConfigFromDiskOrCache();

    /**
     * Reads the last saved configuration; throws if none can be read.
     */
    Configuration getConfigurationFromDisk() throws ServiceException;
}
