/*
 * Converts between JSON and product lists with Gson: parse reads a JSON array into ProductData,
 * and unparse writes Product objects back out.
 */
package no.vg.pluss.services.implementations.products;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import no.vg.pluss.services.dao.product.ProductData;
import no.vg.pluss.services.domain.product.Product;
import no.vg.pluss.services.exceptions.ParserException;

public class ProductsParser {

    List<ProductData> parse(String json) throws ParserException {
        List<ProductData> list = null;
        try {
            // The anonymous TypeToken subclass keeps the generic element type, which List.class
            // would lose, so Gson builds ProductData items.
            Type listType = new TypeToken<List<ProductData>>() {
            }.getType();
            // Gson returns null for empty input, so callers may get null rather than an empty
            // list.
            list = new Gson().fromJson(json, listType);
        } catch (JsonSyntaxException e) {
            throw new ParserException(e);
        }

        return list;
    }

    public String unparse(List<Product> products) {
        return new Gson().toJson(products);
    }


}
