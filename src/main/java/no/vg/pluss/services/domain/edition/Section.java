/*
 * Groups article summaries under a heading with its own colour tint and lead image; every field
 * comes from the constructor and has no setter.
 */
package no.vg.pluss.services.domain.edition;

import java.io.Serializable;
import java.util.List;

public class Section implements Serializable {

	private static final long			serialVersionUID	= 7518071152962454205L;

	private String						sectionID;
	private String						title;
	private String						firstArticleImageUrl;
	private List<ArticleSummary>		articles;
	/**
	 * Final, so the tint is fixed at construction; it is an int whose colour meaning is left to
	 * the code that reads it.
	 */
	private final int					colorTintHeading;

	public Section(String title, String firstArticleImageUrl, List<ArticleSummary> articles,
					int colorTintHeading, String sectionID) {
		this.title = title;
		this.firstArticleImageUrl = firstArticleImageUrl;
		this.articles = articles;
		this.colorTintHeading = colorTintHeading;
		this.sectionID = sectionID;
	}

	public List<ArticleSummary> getArticles() {
		return articles;
	}

	public int getColorTintHeading() {
		return colorTintHeading;
	}

	public String getFirstArticleImageUrl() {
		return firstArticleImageUrl;
	}

	public String getSectionID() {
		return sectionID;
	}

	public String getTitle() {
		return title;
	}
}
