package no.vg.pluss.services.implementations.config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import no.vg.pluss.services.dao.config.ConfigurationData;
import no.vg.pluss.services.exceptions.ParserException;

/**
 * Turns configuration JSON into ConfigurationData with default Gson mapping.
 */
public class ConfigurationParser {
    /**
     * Performs the actual parsing of the received json
     *
     * @return a ConfigurationData of the parsed data
     */
    ConfigurationData parse(String input) throws ParserException {
        try {
            Gson gson = new Gson();

            return gson.fromJson(input, ConfigurationData.class);
        } catch (JsonSyntaxException e) {
            // Wrapping gives callers one exception type for malformed JSON.
            throw new ParserException(e);
        }
    }
}
