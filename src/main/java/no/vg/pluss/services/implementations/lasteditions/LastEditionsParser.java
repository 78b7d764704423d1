package no.vg.pluss.services.implementations.lasteditions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.dao.article.CompiledArticle;
import no.vg.pluss.services.dao.lastedition.EditionSummaryData;
import no.vg.pluss.services.exceptions.ParserException;

/**
 * The implementation parses arrayObject to LastEditions based on vgs api json
 *
 */
public class LastEditionsParser {

    /**
     * The json property coming from the api contains mixed data types, so
     * processing it is done manually
     *
     * @param jsonString Contructed from the VG API, must confirm with the defined json format
     * @return list of EditionSummaryData objects.
     * @throws no.vg.pluss.services.exceptions.ParserException
     */
    public List<EditionSummaryData> parse(final String jsonString) throws ParserException {

        final List<EditionSummaryData> editionSummaryDatas = new ArrayList<EditionSummaryData>();

        try {
            // getAsJsonArray throws IllegalStateException when the top level is not an array,
            // which is why that exception is also caught below.
            final JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
            // The adapter makes CompiledArticle fields tolerate array values, which a plain Gson
            // would reject.
            final Gson gson = new GsonBuilder().registerTypeAdapter(CompiledArticle.class, new CompiledArticleAdapter()).create();

            for (final JsonElement element : jsonArray) {
                // Each element is turned back into text and parsed on its own; a null element
                // gives a null entry in the list.
                final EditionSummaryData editionSummaryData = gson.fromJson(element.toString(), EditionSummaryData.class);
                editionSummaryDatas.add(editionSummaryData);
            }

        } catch (final JsonSyntaxException e) {
            throw new ParserException(e);
        } catch (final IllegalStateException e) {
            throw new ParserException(e);
        }

        return editionSummaryDatas;
    }
}
