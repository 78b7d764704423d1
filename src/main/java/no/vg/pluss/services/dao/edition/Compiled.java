/*
 * Wraps the Iphone object Gson reads from the iphone key, reached through
 * CompiledArticle.getCompiled.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

import no.vg.pluss.services.dao.article.Iphone;

public class Compiled {
    @SerializedName("iphone")
    private Iphone iphone;

    public Compiled(){}

    public Iphone getIphone() {
        return iphone;
    }
}
