/*
 * Holds the app configuration both in memory and on disk. getConfiguration always downloads,
 * parses and maps it, updates the in-memory copy and rewrites the single disk entry.
 * getConfigurationFromDisk rebuilds it from that entry and also refreshes cachedConfiguration. The
 * constructor tries a disk load at startup, so getCachedConfiguration can return a value before
 * any network call.
 */
package no.vg.pluss.services.implementations.config;

import com.android.volley.Cache;

import no.vg.pluss.services.ContentResponse;
import no.vg.pluss.services.dao.config.ConfigurationData;
import no.vg.pluss.services.domain.config.Configuration;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.mappers.ConfigurationMapper;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.ConfigurationService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.storage.DiskStorage;

public class ConfigurationServiceImpl extends VGService implements ConfigurationService {
    public final static String CONFIG_DISK_ENTRY = "CONFIG_DISK_ENTRY";

    private static ConfigurationServiceImpl instance = null;
    private Configuration cachedConfiguration;

    /**
     * The first call creates the shared instance; later calls return that instance and ignore
     * their argument.
     */
    public static ConfigurationServiceImpl getInstance(RequirementsInsurance requirementsInsurance) {
        if(null == instance) {
            instance = new ConfigurationServiceImpl(requirementsInsurance);
        }

        return instance;
    }

    public ConfigurationServiceImpl(RequirementsInsurance requirementsInsurance) {
        super(requirementsInsurance);
        // A failed load is only printed, leaving cachedConfiguration null until a later load
        // succeeds.
        loadConfigFromDisk();
    }

    private void loadConfigFromDisk() {
        try {
            getConfigurationFromDisk();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Configuration getCachedConfiguration() {
        return cachedConfiguration;
    }

    @Override
    public Configuration getConfigFromDiskOrCache() {
        if(null != cachedConfiguration) {
            return cachedConfiguration;
        } else {
            try {
                return getConfigurationFromDisk();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Configuration getConfiguration() throws ServiceException {
        enureRequrementsAreFullfilled();

        // Configuration takes no id, so null is passed as the service-specific value.
        String uri = new ConfigurationUriBuilder().getUri(null);

        // An unconditional GET: every call transfers and parses the full body.
        ContentResponse response = HttpGetContentFetcher.getInstance().request(uri);

        ConfigurationData configurationData = new ConfigurationParser().parse(response.getContent());

        cachedConfiguration = new ConfigurationMapper().map(configurationData);

        // The in-memory copy is replaced before this write, so it is already updated even if
        // storing fails; no timestamp is passed here.
        DiskStorage.getInstance().createOrUpdate(CONFIG_DISK_ENTRY, response.getContent());

        return cachedConfiguration;
    }

    @Override
    public Configuration getConfigurationFromDisk() throws ServiceException {
        Cache.Entry cacheEntry = DiskStorage.getInstance().get(CONFIG_DISK_ENTRY);

        if(null != cacheEntry) {
            String rawString = new String(cacheEntry.data);
            ConfigurationData configurationData = new ConfigurationParser().parse(rawString);

            // Reading from disk also replaces the in-memory copy.
            cachedConfiguration = new ConfigurationMapper().map(configurationData);

            return cachedConfiguration;
        } else throw new ServiceException("No saved cache entry for Configuration");
    }

}
