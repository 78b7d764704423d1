package no.vg.pluss.services.implementations.edition;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import no.vg.pluss.services.dao.edition.EditionData;
import no.vg.pluss.services.exceptions.ParserException;

/**
 * Turns edition JSON into EditionData with default Gson mapping.
 */
public class EditionParser {
    /**
     * Performs the actual parsing of the received json
     *
     * @return an EditionData of the parsed data
     */
    public EditionData parse(String input) throws ParserException {
        try {

            Gson gson = new Gson();

            return gson.fromJson(input, EditionData.class);
        } catch (JsonSyntaxException e) {
            // Callers see one ParserException type for malformed input.
            throw new ParserException(e);
        }
    }
}
