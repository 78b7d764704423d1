package no.vg.pluss.services.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * "mar 05" becomes "Mar 05"; null and "" are returned as they are.
     */
    public static String uppercaseFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // The default locale rules the case change; only the first char is raised, the rest is
        // kept as it is.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
