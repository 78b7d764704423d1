/*
 * Obtains login tokens from the token endpoint and keeps the latest one on the device. getToken
 * exchanges a code and refreshToken exchanges a refresh token. Both build a signed URI, fetch the
 * body, parse it with TokenParser, map it with TokenMapper and then call saveToken. saveToken,
 * getCachedToken and deleteCachedToken all work on the same private app file through Java object
 * serialization, so every successful fetch replaces what getCachedToken returns next.
 */
package no.vg.pluss.services.implementations.logintoken;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ServiceConfigurationError;

import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ContentResponse;
import no.vg.pluss.services.ErrorStatus;
import no.vg.pluss.services.dao.article.Iphone;
import no.vg.pluss.services.dao.logintoken.CompiledToken;
import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.exceptions.ParserException;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.article.IphoneDeserializer;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.TokenService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.utils.LogUtil;

/**
 * Implements all crud operations for the token
 *
 */
public class TokenServiceImpl extends VGService implements TokenService {

    /**
     * Name of the file in the app's private storage that the save, read and delete methods all
     * share.
     */
    private static final String VG_DAT = "vg.dat";

    public TokenServiceImpl(final RequirementsInsurance requirementsInsurance) {

        super(requirementsInsurance);
    }

    @Override
    public void deleteCachedToken() {

        AppContextHolder.getContext().deleteFile(VG_DAT);
    }

    @Override
    public LoginToken getCachedToken() {

        LoginToken loginToken;
        try {
            // try-with-resources closes the stream even when readObject fails.
            try (final ObjectInputStream ois = new ObjectInputStream(AppContextHolder.getContext().openFileInput(VG_DAT))) {
                loginToken = (LoginToken) ois.readObject();
            }
        } catch (final Exception e) {
            loginToken = null;
            LogUtil.error("No saved loginToken");
        }
        return loginToken;
    }

    /**
     * Code has to be a valid signed signature fetched from the backend
     *
     * @param code signed signature from the backend
     * @return LoginToken POJO
     * @throws no.vg.pluss.services.exceptions.ServiceException
     */
    @Override
    public LoginToken getToken(final String code) throws ServiceException {

        enureRequrementsAreFullfilled();

        final String tokenUrir = new TokenUriBuilder().getUri(code);

        final ContentResponse contentResponse = HttpGetContentFetcher.getInstance().request(tokenUrir);
        final String jsonResponseString = contentResponse.getContent();
        final CompiledToken compiledToken = new TokenParser().parse(jsonResponseString);
        final LoginToken loginToken = new TokenMapper().map(compiledToken);
        // The token is saved only after mapping succeeds, so an invalid response leaves the
        // previously cached token in place.
        saveToken(loginToken);

        return loginToken;
    }

    @Override
    public LoginToken refreshToken(final String refreshToken) throws ServiceException {

        enureRequrementsAreFullfilled();

        final String tokenUrir = new RefreshTokenUriBuilder().getUri(refreshToken);

        final ContentResponse contentResponse = HttpGetContentFetcher.getInstance().request(tokenUrir);
        final String jsonResponseString = contentResponse.getContent();
        final CompiledToken compiledToken = new TokenParser().parse(jsonResponseString);

        // A body without accessToken is treated as an error response. It is parsed again as
        // ErrorStatus, so its message and code reach the caller as a ParserException instead of
        // the mapper's empty-field message.
        if (compiledToken.getAccessToken() == null) {
            final ErrorStatus errorStatus = new GsonBuilder().registerTypeAdapter(Iphone.class, new IphoneDeserializer()).create().fromJson(contentResponse.getContent(), ErrorStatus.class);
            throw new ParserException(errorStatus.getErrorMessage(), errorStatus.getErrorCode());
        } else {
            final LoginToken loginToken = new TokenMapper().map(compiledToken);
            saveToken(loginToken);

            return loginToken;
        }
    }

    @Override
    public void saveToken(final LoginToken token) {

        try {
            // MODE_PRIVATE replaces the file's contents, so only the most recent token is kept.
            // LoginToken must be serializable, otherwise writeObject throws an IOException.
            try (final ObjectOutputStream oos = new ObjectOutputStream(AppContextHolder.getContext().openFileOutput(VG_DAT, Context.MODE_PRIVATE))) {
                oos.writeObject(token);
            }
        } catch (final IOException e) {
            // The IOException is rethrown as ServiceConfigurationError, which is an Error, so it
            // passes through callers that catch only ServiceException.
            throw new ServiceConfigurationError("Could not save token", e);
        }
    }

}
