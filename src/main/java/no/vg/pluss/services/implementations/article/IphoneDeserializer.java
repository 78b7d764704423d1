/*
 * Builds an Iphone from a JSON object by looking only at its "pages" member, and ignores every
 * other member. Each page is kept as its raw JSON text rather than being mapped field by field.
 */
package no.vg.pluss.services.implementations.article;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.vg.pluss.services.dao.article.Iphone;
import no.vg.pluss.services.dao.article.Page;

public class IphoneDeserializer implements JsonDeserializer<Iphone> {

    @Override
    public Iphone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException if the Iphone value in the JSON is not an object.
        JsonObject jsonObject = json.getAsJsonObject();
        Iterator<Map.Entry<String, JsonElement>> iter = jsonObject.entrySet().iterator();

        Iphone iphone = new Iphone();

        iphone.setPages(getPages(iter));

        return iphone;
    }

    /**
     * Scans the entries for the "pages" key and returns as soon as it is found; with no such key
     * the result is an empty list, not null.
     */
    private List<Page> getPages(Iterator<Map.Entry<String, JsonElement>> iter) {
        while(iter.hasNext()) {
            Map.Entry<String, JsonElement> element = iter.next();

            if(element != null) {
                String key = element.getKey();
                JsonElement value = element.getValue();

                if (key.equals("pages")) {
                    return parsePages(value);
                }
            }
        }
        return new ArrayList<>();
    }

    private List<Page> parsePages(JsonElement pages) {
        List<Page> pagesList = new ArrayList<>();

        // A "pages" value that is not an array, including JSON null, makes getAsJsonArray throw
        // IllegalStateException.
        JsonArray jsonArray = pages.getAsJsonArray();

        Iterator<JsonElement> iter = jsonArray.iterator();
        while(iter.hasNext()) {
            JsonElement arrayElement = iter.next();
            // Each array element is stored as its JSON text, so an element {"id":1} becomes a Page
            // built from the string {"id":1}.
            pagesList.add(new Page(arrayElement.toString()));
        }

        return pagesList;
    }
}
