package no.vg.pluss.services.implementations.logintoken;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import no.vg.pluss.services.dao.article.Iphone;
import no.vg.pluss.services.dao.logintoken.CompiledToken;
import no.vg.pluss.services.exceptions.ParserException;
import no.vg.pluss.services.implementations.article.IphoneDeserializer;

/**
 * The implementation parses jsonObject to CompiledToken based on vgs api json
 *
 */
public class TokenParser {

    public TokenParser() {

    }

    /**
     * Take a jsonString and try to parse that to a CompiledToken object
     * The gson framework will parse a properly formated json string to utility POJO
     *
     * @param jsonString Contructed from the VG API, must confirm with the defined json format
     * @return CompiledToken object.
     * @throws no.vg.pluss.services.exceptions.ParserException
     */
    public CompiledToken parse(final String jsonString) throws ParserException {

        try {
            // The Iphone deserializer is registered so that any Iphone fields in the token
            // response parse the same way as in articles. Only syntax errors are wrapped as
            // ParserException.
            return new GsonBuilder().registerTypeAdapter(Iphone.class, new IphoneDeserializer()).create().fromJson(jsonString, CompiledToken.class);
        } catch (final JsonSyntaxException e) {
            throw new ParserException(e);
        }
    }
}
