/*
 * Holds the Images group Gson reads from iphone_section_cover, which carries a list of image url
 * entries.
 */
package no.vg.pluss.services.dao.edition;

import com.google.gson.annotations.SerializedName;

public class CoverImage {
    @SerializedName("iphone_section_cover")
    private Images iphoneSectionCover;

    public CoverImage(){}

    public Images getIphoneSectionCoverImages() {
        return iphoneSectionCover;
    }
}
