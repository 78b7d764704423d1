/*
 * Lists the product family names Gson reads from productFamilies, and the list is null when that
 * key is missing.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Access {
    @SerializedName("productFamilies")
    private List<String> productFamilies;

    public Access(){}

    public List<String> getProductFamilies() {
        return productFamilies;
    }
}
