package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.user.User;
import no.vg.pluss.services.exceptions.ServiceException;

public interface UserService {

    /**
     * Obtains user configuration from JSON data. This might include entitlements, name of user, email etc.
     *
     * @param accessToken The access token string for the logged in user
     * @return {@link User}
     */
    User getUser(String accessToken) throws ServiceException;

    /**
     * Obtains user configuration from JSON data. This might include entitlements, name of user, email etc.
     * No attempts will be made to refresh an expired token on a request.
     *
     * @param accessToken The access token string for the logged in user
     * @return {@link User}
     */
    User getUserNoTokenRefresh(String accessToken) throws ServiceException;

    /**
     * Time the cached user was last downloaded.
     */
    long getUserWasDownloadedTimestamp();

    /**
     * Used with deleteCachedToken to log the user out.
     */
    void deleteCachedUser();

    User getCachedUser();

    boolean isLoggedIn();

    /**
     * Fallback used when the user cannot be fetched because the device is offline.
     */
    User getUserFromDisk() throws ServiceException;
}
