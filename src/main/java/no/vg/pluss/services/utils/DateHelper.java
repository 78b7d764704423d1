package no.vg.pluss.services.utils;

import java.util.Locale;

import org.joda.time.DateTime;

public class DateHelper {

    /**
     * The menu's date line, e.g. "Thursday 5. March" in the device locale.
     */
    public static String getStringForDateTime(DateTime dateTime) {
        // Joda pattern: EEEE full weekday, d unpadded day, MMMM full month.
        return StringUtils.uppercaseFirstLetter(dateTime.toString("EEEE d. MMMM", Locale.getDefault()));
    }
}
