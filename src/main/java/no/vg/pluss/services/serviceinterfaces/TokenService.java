/*
 * Manages the cached login token and obtains new tokens from either a refresh token string or a
 * code.
 */
package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.exceptions.ServiceException;

public interface TokenService {

    LoginToken getCachedToken();

    void deleteCachedToken();

    void saveToken(LoginToken token);

    LoginToken refreshToken(String refreshToken) throws ServiceException;

    LoginToken getToken(String code) throws ServiceException;
}
