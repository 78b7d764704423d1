/*
 * Holds the change date string read from the iphone key, which EditionData reads through
 * getChangeDateTimestamp.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

public class ChangeDate {
    @SerializedName("iphone")
    private String changeDateTimestamp;

    public ChangeDate(){}

    public String getChangeDateTimestamp() {
        return changeDateTimestamp;
    }
}
