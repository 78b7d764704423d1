/*
 * Summarizes one edition for a listing. Only the edition id is required and fixed, while the cover
 * image, titles and free flag are filled later through setters.
 */
package no.vg.pluss.services.domain.editionsummary;

public class EditionSummary {

	private String	coverImageUrl;

	private String	editionId;
	private String	editionTitle;
	private String	featuredArticleTitle;
	/**
	 * Stays false until setIsfree is called, so a summary whose flag was never set reads as not
	 * free.
	 */
	private boolean	isfree;

	public EditionSummary(final String editionId) {

		this.editionId = editionId;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getEditionId() {
		return editionId;
	}

	public String getEditionTitle() {
		return editionTitle;
	}

	public String getFeaturedArticleTitle() {
		return featuredArticleTitle;
	}

	public boolean isIsfree() {
		return isfree;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public void setEditionTitle(String editionTitle) {
		this.editionTitle = editionTitle;
	}

	public void setFeaturedArticleTitle(String featuredArticleTitle) {
		this.featuredArticleTitle = featuredArticleTitle;
	}

	public void setIsfree(boolean isfree) {
		this.isfree = isfree;
	}
}
