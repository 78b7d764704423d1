/*
 * Summarizes one article in an edition listing and can carry the full Article alongside. The two
 * time-since getters turn the Joda timestamps into elapsed periods, measured against the current
 * clock on each call. It is Serializable, so the nested Article must be serializable too.
 */
package no.vg.pluss.services.domain.edition;

import java.io.Serializable;
import java.util.List;

import no.vg.pluss.services.domain.article.Article;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class ArticleSummary implements Serializable {

	private static final long	serialVersionUID	= 3501252308555663014L;

	private String				id;
	private String				title;
	private String				excerpt;
	private boolean				isFree;
	private DateTime			lastUpdated;
	private DateTime			published;
	private String				shareUrl;
	private Article				fullArticle;
	private List<String>		accessProducts;

	public List<String> getAccessProducts() {
		return accessProducts;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public Article getFullArticle() {
		return fullArticle;
	}

	public String getId() {
		return id;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * PeriodType.time() has no day, week or month fields, so long gaps come out in hours: an
	 * update 1 day and 3 hours ago gives a period of 27 hours. Returns null when no timestamp was
	 * set.
	 */
	public Period getTimeSinceLastUpdated() {
		if (lastUpdated == null) {
			return null;
		}

		return new Period(lastUpdated, DateTime.now(), PeriodType.time());
	}

	/**
	 * Works like the update period but starts from the publish time, so two calls moments apart
	 * give different results.
	 */
	public Period getTimeSincePublished() {
		if (published == null) {
			return null;
		}

		return new Period(published, DateTime.now(), PeriodType.time());
	}

	public String getTitle() {
		return title;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setAccessProducts(List<String> accessProducts) {
		this.accessProducts = accessProducts;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public void setFullArticle(Article fullArticle) {
		this.fullArticle = fullArticle;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastUpdated(DateTime lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setPublished(DateTime published) {
		this.published = published;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Article defines no toString, so the full article prints as its class name and hash.
	 */
	@Override
	public String toString() {

		return "ArticleSummary [articleId=" + id + ", title=" + title + ", excerpt=" + excerpt
			+ ", isFree=" + isFree + ", published=" + published + ", lastUpdated=" + lastUpdated
			+ ", shareUrl=" + shareUrl + ", fullArticle=" + fullArticle + ", accessProducts="
			+ accessProducts + "]";
	}

}
