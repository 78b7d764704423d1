package no.vg.pluss.services.mappers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.vg.pluss.services.dao.edition.ArticleSummaryData;
import no.vg.pluss.services.dao.edition.ArticleTimestamp;
import no.vg.pluss.services.dao.edition.EditionData;
import no.vg.pluss.services.dao.edition.SectionData;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.edition.Section;
import no.vg.pluss.services.utils.LogUtil;
import no.vg.pluss.services.utils.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EditionMapper {

    private static final String EXCEPTION_TAG = "Parsing edition: ";

    /**
     * Parses a weekday abbreviation, day, month abbreviation, year, time and numeric zone offset.
     * The English locale keeps day and month names independent of the device locale.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("E, dd MMM YYY HH:mm:ss Z").withLocale(Locale.ENGLISH);


    public Edition map(EditionData editionData) throws MapperException {
        // Uses an empty string as the updated timestamp.
        return map(editionData, "");
    }

    public Edition map(EditionData editionData, String updatedTimeStamp) throws MapperException {
        // The id is the only field that must be present; other gaps are filtered out or defaulted
        // below.
        if (editionData.getEditionId() == null) {
            throw new MapperException("edition does not have an id");
        }
        Edition edition = new Edition(getSections(editionData),
                getPublishDate(editionData), editionData.getEditionId(),
                editionData.getChangeDateTimestamp(), updatedTimeStamp);
        edition.setIsfree(isFreeEdition(editionData));

        return edition;
    }

    /**
     * Alpha fills the top byte and rgbChannels the low 24 bits. For example, alpha 0x80 and RGB
     * 0x336699 give 0x80336699. Any alpha of 0x80 or more sets the sign bit, so the int is
     * negative.
     */
    private int combineAlphaAndRGB(int alphaChannel, int rgbChannels) {
        int alphaBitsInPlace = alphaChannel << 24;
        return alphaBitsInPlace | rgbChannels;
    }

    private DateTime convertArticleTimestamp(ArticleTimestamp iphoneTimestamp) {
        // A missing wrapper or value gives null instead of an error.
        if (iphoneTimestamp == null || iphoneTimestamp.getIphoneTimestamp() == null) {
            return null;
        }
        try {
            return formatter.parseDateTime(iphoneTimestamp.getIphoneTimestamp());
        } catch (IllegalArgumentException ex) {
            // Malformed text is logged and mapped to null, so one bad article timestamp does not
            // stop the edition.
            LogUtil.debug(EXCEPTION_TAG, "timestamp " + iphoneTimestamp.getIphoneTimestamp() + " malformed");
            return null;
        }
    }

    // Drops the leading '#' and adds an opaque alpha channel to RGB-only values
    private String formatAsHexARGB(String rawHex) {
        // For example, "#336699" becomes "FF336699", and "#80336699" becomes "80336699" unchanged
        // in length.
        String strippedHex = rawHex.substring(1);
        int length = strippedHex.length();
        if (length == 6) {
            strippedHex = "FF" + strippedHex;
        }
        return strippedHex;
    }

    private List<ArticleSummaryData> getAcceptableArticles(List<ArticleSummaryData> articles) {
        List<ArticleSummaryData> acceptableArticles = new ArrayList<ArticleSummaryData>();
        // A null list yields an empty list.
        if (articles != null) {
            for (ArticleSummaryData article : articles) {
                if (isAcceptableArticle(article)) {
                    acceptableArticles.add(article);
                }
            }
        }
        return acceptableArticles;
    }

    private List<SectionData> getAcceptableSections(EditionData editionData) {
        List<SectionData> acceptableSections = new ArrayList<SectionData>();
        if (editionData.getSections() != null) {
            for (SectionData section : editionData.getSections()) {
                if (isAcceptableSection(section)) {
                    acceptableSections.add(section);
                }
            }
        }
        return acceptableSections;
    }

    private int getAlphaChannel(String strippedHex) {
        // The first two hex digits give an alpha from 0 to 255. A non-hex digit throws
        // NumberFormatException, which getColorTintHeading catches.
        String stripped = strippedHex.substring(0, 2);
        return Integer.parseInt(stripped, 16);
    }

    private DateTime getArticlePublishTime(ArticleSummaryData article) {
        // Only logged here; convertArticleTimestamp then returns null for the missing date.
        if (article.getPublishDate() == null) {
            LogUtil.debug(EXCEPTION_TAG, "Article summary " + article.getTitle() + " has no publishDate");
        }
        return convertArticleTimestamp(article.getPublishDate());
    }

    private List<ArticleSummary> getArticleSummaries(List<ArticleSummaryData> articles) {
        List<ArticleSummary> articleSummaries = new ArrayList<ArticleSummary>();
        if (articles != null) {
            for (ArticleSummaryData article : getAcceptableArticles(articles)) {
                articleSummaries.add(makeArticleSummary(article));
            }
        }
        return articleSummaries;
    }

    private List<ArticleSummary> getArticleSummaries(SectionData section) {
        List<ArticleSummary> articleSummaries = new ArrayList<ArticleSummary>();
        if (section.getArticles() != null) {
            return getArticleSummaries(section.getArticles());
        } else {
            // A null article list is logged and yields an empty list.
            LogUtil.debug(EXCEPTION_TAG, String.format("Section %s compiledArticles null", section.getTitle()));
            return articleSummaries;
        }
    }

    private int getColorAsIntFromColorTintString(String colorTintString) {
        // Expects an 8-digit ARGB string as produced by getColorTintString.
        int rgbChannels = getRGBChannels(colorTintString);
        int alphaChannel = getAlphaChannel(colorTintString);
        return combineAlphaAndRGB(alphaChannel, rgbChannels);
    }

    private int getColorTintHeading(SectionData sectionData) {
        try {
            String colorTintString = getColorTintString(sectionData);
            return getColorAsIntFromColorTintString(colorTintString);
        } catch (NumberFormatException e) {
            // Non-hex digits, as in #GG0000, fall back to 0, the same value the 00000000 fallback
            // produces.
            return 0;
        }
    }

    private String getColorTintString(String rawColorTintString) {
        // Null or wrongly sized input becomes this string, which getColorAsIntFromColorTintString
        // turns into 0.
        String anonymousHexIfUnacceptableColor = "00000000";
        return isUnacceptableFormat(rawColorTintString) ? anonymousHexIfUnacceptableColor : formatAsHexARGB(rawColorTintString);
    }

    private String getColorTintString(SectionData sectionData) {
        String colorTintString = sectionData.getColorTintHeading();
        return getColorTintString(colorTintString);
    }

    private String getFirstArticleImageUrl(String sectionTitle, List<ArticleSummaryData> compiledArticles) {
        String error = getFirstArticleImageUrlErrorMessage(sectionTitle, compiledArticles);
        if (error == null) {
            // The error-message method checked every link in this chain for null. The first entry
            // of the unfiltered article list is used, even one that getAcceptableArticles would
            // drop.
            return compiledArticles.get(0).getCoverImage().getIphoneSectionCoverImages().getUrls().get(0).getUrl();
        }
        LogUtil.debug(EXCEPTION_TAG, error);
        // Missing cover data is logged and gives an empty URL instead of failing the section.
        return "";
    }

    private String getFirstArticleImageUrl(SectionData sectionData) {
        return getFirstArticleImageUrl(sectionData.getTitle(), sectionData.getArticles());
    }

    private String getFirstArticleImageUrlErrorMessage(String sectionTitle, List<ArticleSummaryData> compiledArticles) {
        String error = null;
        String errorTag = "Getting coverimage for section " + sectionTitle;
        // Checks run in order along the chain, so the message names the first missing link; null
        // comes back only when a URL is present.
        if (compiledArticles == null) {
            return (errorTag + " compiledArticles null");
        } else if (compiledArticles.isEmpty()) {
            return (errorTag + " compiledArticles empty");
        } else if (compiledArticles.get(0).getCoverImage() == null) {
            return (errorTag + " compiledArticles[0].coverImage null");
        } else if (compiledArticles.get(0).getCoverImage().getIphoneSectionCoverImages() == null) {
            return (errorTag + " compiledArticles[0].coverImage.iphone null");
        } else if (compiledArticles.get(0).getCoverImage().getIphoneSectionCoverImages().getUrls() == null) {
            return (errorTag + " compiledArticles[0].coverImage.iphone.urls null");
        } else if (compiledArticles.get(0).getCoverImage().getIphoneSectionCoverImages().getUrls().isEmpty()) {
            return (errorTag + " compiledArticles[0].coverImage.iphone.urls empty");
        } else if (compiledArticles.get(0).getCoverImage().getIphoneSectionCoverImages().getUrls().get(0).getUrl() == null) {
            return (errorTag + " compiledArticles[0].coverImage.iphone.urls[0].url null");
        }
        return error;
    }

    private DateTime getLastUpdated(ArticleSummaryData article) {
        return convertArticleTimestamp(article.getChangeDate());
    }

    private String getPublishDate(EditionData editionData) {
        // A missing publish date yields an empty display string.
        if (editionData.getPublishDate() == null || editionData.getPublishDate().getDefault() == null) {
            return "";
        }
        String publishDateString = editionData.getPublishDate().getDefault();
        // Reformats to month abbreviation and day in the device's default locale, then passes the
        // result through StringUtils.uppercaseFirstLetter. Unlike article timestamps, a malformed
        // value throws IllegalArgumentException out of map.
        return StringUtils.uppercaseFirstLetter((formatter.parseDateTime(publishDateString)).toString("MMM dd", Locale.getDefault()));
    }

    private int getRGBChannels(String strippedHex) {
        // The remaining six hex digits are at most 0xFFFFFF, so they fit in an int without
        // overflow.
        String stripped = strippedHex.substring(2);
        return Integer.parseInt(stripped, 16);
    }

    private List<Section> getSections(EditionData editionData) {
        List<Section> sections = new ArrayList<Section>();
        for (SectionData section : getAcceptableSections(editionData)) {
            sections.add(makeSection(section));
        }
        return sections;
    }

    private boolean isAcceptableArticle(ArticleSummaryData articleSummaryData) {
        boolean acceptableTitle = articleSummaryData.getTitle() != null && !articleSummaryData.getTitle().isEmpty();
        boolean acceptableId = articleSummaryData.getArticleId() != null && (!articleSummaryData.getArticleId().isEmpty());
        return acceptableTitle && acceptableId;
    }

    private boolean isAcceptableSection(SectionData sectionData) {
        boolean acceptableTitle = sectionData.getTitle() != null && !sectionData.getTitle().isEmpty();
        // A section whose articles all fail isAcceptableArticle is dropped with them.
        boolean hasAtLeastOneCompiledArticle = !getAcceptableArticles(sectionData.getArticles()).isEmpty();
        return acceptableTitle && hasAtLeastOneCompiledArticle;
    }

    private boolean isFreeEdition(EditionData editionData) {
        // Free when there is no access block, no product family list, or an empty list.
        return (editionData.getAccess() == null || editionData.getAccess().getProductFamilies() == null || editionData.getAccess().getProductFamilies().size() == 0)  ;
    }


    private boolean isUnacceptableFormat(String rawColorTintString) {
        // Only lengths 7 and 9 pass, matching #RRGGBB and #AARRGGBB. The characters themselves are
        // not checked here.
        if (rawColorTintString != null && (rawColorTintString.length() == 7 || rawColorTintString.length() == 9)) {
            return false;
        } else {
            return true;
        }
    }

    private ArticleSummary makeArticleSummary(ArticleSummaryData articleSummaryData) {
        ArticleSummary articleSummary = new ArticleSummary();
        articleSummary.setId(articleSummaryData.getArticleId());
        articleSummary.setTitle(articleSummaryData.getTitle());
        articleSummary.setFree(articleSummaryData.isFree());
        articleSummary.setExcerpt(articleSummaryData.getExcerpt());
        // Unparseable change or publish dates are stored as null.
        articleSummary.setLastUpdated(getLastUpdated(articleSummaryData));
        articleSummary.setPublished(getArticlePublishTime(articleSummaryData));
        articleSummary.setShareUrl(articleSummaryData.getShareUrl());
        setAccessProducts(articleSummaryData, articleSummary);

        return articleSummary;
    }

    private Section makeSection(SectionData section) {
        // Sections reach here already filtered, so the title is non-empty and at least one
        // acceptable article exists.
        return new Section(section.getTitle(),
                getFirstArticleImageUrl(section), getArticleSummaries(section),
                getColorTintHeading(section), section.getSectionID());
    }

    private void setAccessProducts(ArticleSummaryData acticleSummaryData, ArticleSummary articleSummary){
        // Without an access block, the summary's access products are left as they were.
        if(acticleSummaryData.getAccess() != null){
            articleSummary.setAccessProducts(acticleSummaryData.getAccess().getProductFamilies());
        }
    }

}
