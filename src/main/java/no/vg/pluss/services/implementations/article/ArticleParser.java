/*
 * Turns article JSON text into a CompiledArticle with Gson, routing every Iphone value through
 * IphoneDeserializer and rethrowing Gson syntax errors as ParserException.
 */
package no.vg.pluss.services.implementations.article;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import no.vg.pluss.services.dao.article.CompiledArticle;
import no.vg.pluss.services.dao.article.Iphone;
import no.vg.pluss.services.exceptions.ParserException;

public class ArticleParser {

    public ArticleParser() {
    }

    /**
     * Performs the actual parsing of the received json
     *
     * @return a CompiledArticle of the parsed data
     */
    public CompiledArticle parse(String input) throws ParserException {
        try {
            // A new Gson is built on each call, and registering the adapter is what makes Iphone
            // fields use the custom page handling instead of default reflection.
            Gson gson = new GsonBuilder().registerTypeAdapter(Iphone.class, new IphoneDeserializer()).create();

            return gson.fromJson(input, CompiledArticle.class);
        } catch (JsonSyntaxException e) {
            throw new ParserException(e);
        }
    }
}
