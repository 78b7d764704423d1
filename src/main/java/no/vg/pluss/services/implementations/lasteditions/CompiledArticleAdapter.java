/*
 * Custom Gson deserializer for CompiledArticle, registered by LastEditionsParser, that builds an
 * article carrying only its title.
 */
package no.vg.pluss.services.implementations.lasteditions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.vg.pluss.services.dao.article.CompiledArticle;

/**
 * Train gson in deserializing CompiledArticle
 */
public class CompiledArticleAdapter implements JsonDeserializer<CompiledArticle> {

    @Override
    public CompiledArticle deserialize(final JsonElement jsonElement, final Type type, @SuppressWarnings("unused") final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        // An array value or a null element becomes a null article instead of a parse failure.
        if (jsonElement == null || jsonElement.isJsonArray()) {
            return null;
        }

        final JsonObject jsonObject = jsonElement.getAsJsonObject();
        final JsonElement titleElement = jsonObject.get("title");
        // Only the "title" key is read; every other key of the object is ignored.
        final String title = titleElement.getAsString();

        final CompiledArticle compiledArticle = new CompiledArticle();
        compiledArticle.setTitle(title);
        return compiledArticle;
    }

}
