package no.vg.pluss.services.implementations.homescreen;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import no.vg.pluss.services.dao.homescreen.HomeScreenData;
import no.vg.pluss.services.exceptions.ParserException;

/**
 * The implementation parses jsonObject to HomeScreenData based on vgs api json
 *
 */
public class HomeScreenParser {

    public HomeScreenParser() {

    }

    /**
     * Take a jsonString and try to parse that to a HomeScreenData object
     * The gson framework will parse a properly formated json string to utility POJO
     *
     * @param jsonString Contructed from the VG API, must confirm with the defined json format
     * @return HomeScreenData
     */
    public HomeScreenData parse(final String jsonString) throws ParserException {

        try {
            // A new Gson is built on every call, so no adapters are registered here. Only
            // JsonSyntaxException is wrapped; an empty or null string gives back null rather than
            // throwing.
            return new Gson().fromJson(jsonString, HomeScreenData.class);
        } catch (final JsonSyntaxException e) {
            throw new ParserException(e);
        }
    }
}
