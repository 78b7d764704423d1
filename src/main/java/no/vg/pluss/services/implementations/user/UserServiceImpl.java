/*
 * Fetches the signed-in user over HTTP, keeps it in memory and mirrors the raw JSON to disk so it
 * can be restored offline. getUser calls getUserNoTokenRefresh. When parsing reports a server
 * error, getUser hands the error code to refreshTokenAndGetUser, which may refresh the login token
 * through ServiceFactory and try once more. Every path shares cachedUser: each successful fetch or
 * disk load replaces it, deleteCachedUser clears it, and isLoggedIn only checks whether it is set.
 */
package no.vg.pluss.services.implementations.user;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.dao.user.UserData;
import no.vg.pluss.services.domain.user.User;
import no.vg.pluss.services.exceptions.ParserException;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.mappers.UserMapper;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.UserService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.storage.DiskStorage;

public class UserServiceImpl extends VGService implements UserService {

    public static final String USER_DISK_ENTRY = "USER_DISK_ENTRY";

    private static UserServiceImpl instance = null;

    /**
     * Creates one shared instance on first use; later calls return it and ignore their argument.
     */
    public static UserServiceImpl getInstance(RequirementsInsurance requirementsInsurance) {
        if (instance == null) {
            instance = new UserServiceImpl(requirementsInsurance);
        }
        return instance;
    }

    public UserServiceImpl(RequirementsInsurance requirementsInsurance) {
        super(requirementsInsurance);
    }


    private User cachedUser;

    /**
     * Milliseconds since the epoch, set when the first attempt in getUser succeeds; zero until
     * then.
     */
    private long userWasDownloadedTimestamp;

    @Override
    public void deleteCachedUser() {
        // Only the in-memory user is cleared. The disk entry stays, so getUserFromDisk can still
        // restore it.
        cachedUser = null;
    }



    @Override
    public User getCachedUser() {
        return this.cachedUser;
    }

    @Override
    public User getUser(String accessToken) throws ServiceException {
        try {
            getUserNoTokenRefresh(accessToken);
        }catch (ParserException e) {
            // A ParserException carries the server's error code. Other ServiceExceptions fall to
            // the next clause and are rethrown unchanged.
            return refreshTokenAndGetUser(e.getErrorCode(), accessToken);
        }catch (ServiceException e) {
            throw e;
        }
        userWasDownloadedTimestamp =  System.currentTimeMillis();
        return cachedUser;
    }

    // Error code 158 from the server triggers a single retry with a refreshed token
    private User refreshTokenAndGetUser(String errorCode, String accessToken) throws ServiceException {
        if (errorCode != null && errorCode.equals("158")) {
            // Reads the refresh token from the cached login token. The retry below reuses the
            // original accessToken argument.
            String refreshToken = ServiceFactory.getLoginTokenService().getCachedToken().getRefreshToken();
            ServiceFactory.getLoginTokenService().refreshToken(refreshToken);
            return ServiceFactory.getUserService().getUserNoTokenRefresh(accessToken);
        } else {
            // Any other code, including null, ends the attempt with no retry.
            throw new ServiceException("No valid token");
        }
    }

    @Override
    public User getUserFromDisk() throws ServiceException {
        DiskStorage storage = DiskStorage.getInstance();
        // Decodes the stored bytes with the platform default charset.
        String data = new String(storage.get(USER_DISK_ENTRY).data);
        storage.createOrUpdate(USER_DISK_ENTRY, data);
        // cachedUser changes only if parsing and mapping succeed; a failure leaves the previous
        // user in place.
        UserData userData = new UserParser().parse(data);
        this.cachedUser = new UserMapper().map(userData);
        return cachedUser;
    }

    @Override
    public User getUserNoTokenRefresh(String accessToken) throws ServiceException {
        // Requirements are checked before any network call is made.
        enureRequrementsAreFullfilled();

        String uri = new UserUriBuilder().getUri(accessToken);
        String data = HttpGetContentFetcher.getInstance().request(uri).getContent();
        DiskStorage storage = DiskStorage.getInstance();
        UserData userData = new UserParser().parse(data);
        this.cachedUser = new UserMapper().map(userData);
        // Stored only after parse and map succeed, so an error body leaves the last good user on
        // disk.
        storage.createOrUpdate(USER_DISK_ENTRY, data);
        return cachedUser;
    }

    @Override
    public long getUserWasDownloadedTimestamp() {
        return userWasDownloadedTimestamp;
    }

    @Override
    public boolean isLoggedIn() {
        return getCachedUser() != null;
    }

}
