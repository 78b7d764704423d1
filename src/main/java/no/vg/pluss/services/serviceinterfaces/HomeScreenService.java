package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Home screen from the network with a token, or from the disk cache.
 */
public interface HomeScreenService {

    HomeScreen getHomeScreen(String accessToken) throws ServiceException;

    HomeScreen getHomeScreenFromDiskCache() throws ServiceException;
}
