/*
 * Converts a parsed CompiledToken into a LoginToken. It throws MapperException when accessToken,
 * refreshToken, providerUserId or expireTime is null or empty; id is copied without any check.
 */
package no.vg.pluss.services.implementations.logintoken;

import no.vg.pluss.services.dao.logintoken.CompiledToken;
import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.mappers.MapperException;

public class TokenMapper {

    /**
     * Prefix for every MapperException message, naming the source type.
     */
    private static final String EXCEPTION_TAG = "CompiledToken: ";

    private String getAccesstoken(final CompiledToken compiledToken) throws MapperException {

        // Testing for null before isEmpty prevents a NullPointerException; an empty string is
        // rejected the same way as a missing field.
        if (compiledToken.getAccessToken() == null || compiledToken.getAccessToken().isEmpty()) {
            throw new MapperException(EXCEPTION_TAG + "accessToken field is empty");
        }
        return compiledToken.getAccessToken();
    }

    private String getExpireTime(final CompiledToken compiledToken) throws MapperException {

        if (compiledToken.getExpireTime() == null || compiledToken.getExpireTime().isEmpty()) {
            throw new MapperException(EXCEPTION_TAG + "expireTime field is empty");
        }
        return compiledToken.getExpireTime();
    }

    private String getId(final CompiledToken compiledToken) throws MapperException {

        // No validation here: a null or empty id passes straight into the LoginToken.
        return compiledToken.getId();
    }

    private String getProviderUserId(final CompiledToken compiledToken) throws MapperException {

        if (compiledToken.getProviderUserId() == null || compiledToken.getProviderUserId().isEmpty()) {
            throw new MapperException(EXCEPTION_TAG + "roviderUserId field is empty");
        }
        return compiledToken.getProviderUserId();
    }

    private String getRefreshToken(final CompiledToken compiledToken) throws MapperException {

        if (compiledToken.getRefreshToken() == null || compiledToken.getRefreshToken().isEmpty()) {
            throw new MapperException(EXCEPTION_TAG + "refreshToken field is empty");
        }
        return compiledToken.getRefreshToken();
    }

    public LoginToken map(final CompiledToken compiledToken) throws MapperException {

        final LoginToken loginToken = new LoginToken();
        // Fields are checked in this order and the first failure aborts the mapping. A token
        // missing both accessToken and expireTime therefore reports only accessToken.
        loginToken.setId(getId(compiledToken));
        loginToken.setAccessToken(getAccesstoken(compiledToken));
        loginToken.setRefreshToken(getRefreshToken(compiledToken));
        loginToken.setProviderUserId(getProviderUserId(compiledToken));
        loginToken.setExpireTime(getExpireTime(compiledToken));

        // No partially filled token is ever returned, because any failed field throws before this
        // point.
        return loginToken;
    }
}
