package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Home screen from the network when changed since a time stamp, or from the disk cache.
 */
public interface HomeScreenService {

    HomeScreen getHomeScreen(String timestamp) throws ServiceException;

    HomeScreen getHomeScreenFromDiskCache() throws ServiceException;
}
