/*
 * Turns the user endpoint's JSON into UserData, with a custom deserializer registered for Iphone
 * fields, and reports server errors as ParserException. A body with no user id is read a second
 * time as ErrorStatus, so the server's message and code travel with the exception.
 * UserServiceImpl.getUser checks that code to decide on a token refresh.
 */
package no.vg.pluss.services.implementations.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import no.vg.pluss.services.ErrorStatus;
import no.vg.pluss.services.dao.article.Iphone;
import no.vg.pluss.services.dao.user.UserData;
import no.vg.pluss.services.exceptions.ParserException;
import no.vg.pluss.services.implementations.article.IphoneDeserializer;

public class UserParser {

    public UserData parse(String json) throws ParserException {

        UserData userData;
        try {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Iphone.class, new IphoneDeserializer())
                    .create();
            // Gson returns null for empty or blank input, which holds no user either.
            userData = gson.fromJson(json, UserData.class);
            if (userData == null) {
                throw new ParserException("Empty user response", null);
            }

            if (userData.getId() == null) {
                ErrorStatus errorStatus = gson.fromJson(json, ErrorStatus.class);
                // For example, a body whose error code is 158 yields a ParserException carrying
                // 158, and UserServiceImpl answers it by refreshing the token and retrying.
                throw new ParserException(errorStatus.getErrorMessage(), errorStatus.getErrorCode());
            }

        } catch (JsonSyntaxException e) {
            // Malformed JSON is rethrown as ParserException, so callers handle a single exception
            // type.
            throw new ParserException(e);
        }

        return userData;
    }

}
