/*
 * Prepares the configuration, the logged-in user and the product list before a service runs, in
 * that order. Each step is skipped when its data is already cached, and each network load falls
 * back to disk when it throws TimeStampProviderException. refreshUser does work only when a login
 * token is cached and no user is. A ParserException with error code 158 clears both the cached
 * user and the cached token, which logs the user out.
 */
package no.vg.pluss.services.requirement;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.domain.user.User;
import no.vg.pluss.services.exceptions.ParserException;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.providers.NetworkException;
import no.vg.pluss.services.providers.TimeStampProviderException;

public class TokenUserConfigRequired implements RequirementsInsurance {

    private static void getUserFromDiskWhenOffline(TimeStampProviderException e) throws ServiceException {
        // The user is read from disk only when the network itself was unreachable; any other cause
        // is ignored and no user gets cached.
        if (e.getCause() instanceof NetworkException) {
            ServiceFactory.getUserService().getUserFromDisk();
        }
    }


    private void loadProducts() throws ServiceException {
        try {
            ServiceFactory.getProductService().getProducts();
        } catch (TimeStampProviderException exception) {
            // If this disk read fails, the failure propagates to the caller.
            ServiceFactory.getProductService().getProductsFromDisk();
        }
    }

    private static void logoutDueToInvalidToken(ParserException e) {
        // Any other error code is swallowed, and the cached user and token stay as they were.
        if (e.getErrorCode().equals("158")) {
            //invalid token, logout user
            ServiceFactory.getUserService().deleteCachedUser();
            ServiceFactory.getLoginTokenService().deleteCachedToken();
        }
    }

    public static void refreshUser() throws ServiceException {
        LoginToken cachedToken = ServiceFactory.getLoginTokenService().getCachedToken();
        if (cachedToken != null) {
            User cachedUser = ServiceFactory.getUserService().getCachedUser();
            if (cachedUser == null) {
                try {
                    ServiceFactory.getUserService().getUser(cachedToken.getAccessToken());
                } catch (ParserException e) {
                    logoutDueToInvalidToken(e);
                } catch (TimeStampProviderException exception) {
                    getUserFromDiskWhenOffline(exception);
                }
            }
        }

    }

    @Override
    public void ensureRequirementsAreFullfilled() throws ServiceException {

        if (ServiceFactory.getConfigurationService().getCachedConfiguration() == null) {
            loadConfiguration();
        }
        refreshUser();
        if (ServiceFactory.getProductService().getCachedProducts() == null) {
            loadProducts();
        }
    }

    void loadConfiguration() throws ServiceException {
        try {
            ServiceFactory.getConfigurationService().getConfiguration();
        } catch (TimeStampProviderException exception) {
            try {
                // If the disk read also fails, the network exception is rethrown instead of the
                // disk error.
                ServiceFactory.getConfigurationService().getConfigurationFromDisk();
            } catch (ServiceException e) {
                throw exception;
            }
        }
    }
}
