/*
 * Fetches the home screen JSON only when it has changed since a given timestamp. It parses the
 * body with HomeScreenParser, maps it with HomeScreenMapper, and stores the raw JSON in
 * DiskStorage under one fixed key. getHomeScreenFromDiskCache rebuilds the same domain object from
 * that stored JSON, so it only finds data after getHomeScreen has received and mapped a changed
 * response.
 */
package no.vg.pluss.services.implementations.homescreen;

import com.android.volley.Cache;

import no.vg.pluss.services.ModifiedSinceResponse;
import no.vg.pluss.services.dao.homescreen.HomeScreenData;
import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.exceptions.ServiceException304;
import no.vg.pluss.services.mappers.HomeScreenMapper;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.HomeScreenService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.storage.DiskStorage;

/**
 * The implementation delegate responibilities when orchestring the retrive, parse and mapping process of the home screen part
 *
 */
public class HomeScreenServiceImpl extends VGService implements HomeScreenService {

    /**
     * Single DiskStorage key used by both methods, so only one home screen is cached and each
     * changed response overwrites it.
     */
    private static final String HOMESCREEN_DISK_ENTRY = "HOMESCREEN_DISK_ENTRY";

    public HomeScreenServiceImpl(final RequirementsInsurance requirementsInsurance) {

        super(requirementsInsurance);
    }

    /**
     * For information about parameters see getlastEditions,
     * but instead this data object contains information for the home screen
     *
     * @return HomeScreen object.
     * @throws no.vg.pluss.services.exceptions.ServiceException
     */
    @Override
    public HomeScreen getHomeScreen(final String timestamp) throws ServiceException {

        enureRequrementsAreFullfilled();

        final String homeScreenUri = new HomeScreenUriBuilder().getUri();

        // A null timestamp is sent as an empty string. That same empty string is what gets stored
        // when the response carries no timestamp of its own.
        final String refreshTimestamp = timestamp == null ? "" : timestamp;
        final ModifiedSinceResponse modifiedSinceResponse = HttpGetContentFetcher.getInstance().requestIfModifiedSince(homeScreenUri, refreshTimestamp);

        if (modifiedSinceResponse.containsModifiedResponseData()) {
            // Parsing and mapping run before createOrUpdate, so a body that fails either step
            // throws without replacing the previously stored JSON.
            final HomeScreenData homeScreenData = new HomeScreenParser().parse(modifiedSinceResponse.getModifiedResponseData());
            final HomeScreen homeScreen = new HomeScreenMapper().map(homeScreenData, modifiedSinceResponse.getModifiedSinceTimestamp());
            // Stores the response's timestamp and falls back to the one that was sent; for
            // example, sending "T1" and getting no response timestamp stores "T1".
            DiskStorage.getInstance().createOrUpdate(HOMESCREEN_DISK_ENTRY, modifiedSinceResponse.getModifiedResponseData() , modifiedSinceResponse.getModifiedSinceTimestamp() != null ? modifiedSinceResponse.getModifiedSinceTimestamp() : refreshTimestamp);
            return homeScreen;
        } else {
            // Unchanged content is signalled with ServiceException304 rather than a null result,
            // so callers can catch it apart from other failures.
            throw new ServiceException304("No data");
        }
    }

    /**
     * @return HomeScreen object from cache
     * @throws no.vg.pluss.services.exceptions.ServiceException
     */
    @Override
    public HomeScreen getHomeScreenFromDiskCache() throws ServiceException {

        final Cache.Entry entry = DiskStorage.getInstance().get(HOMESCREEN_DISK_ENTRY);

        if (entry == null) {
            throw new ServiceException("No cached Homescreen");
        } else {
            final HomeScreenData homeScreenData = new HomeScreenParser().parse(new String(entry.data));
            // The mapper gets no timestamp here; the next step fills it from the LAST_MODIFIED
            // header of the cached entry instead.
            final HomeScreen homeScreen = new HomeScreenMapper().map(homeScreenData, null);
            homeScreen.setLastModifiedtimestamp(entry.responseHeaders.get(DiskStorage.LAST_MODIFIED));
            return homeScreen;
        }
    }
}
