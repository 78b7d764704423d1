/*
 * Holds a full article. Title, category and page list are fixed by the constructor, and the rest
 * is set afterwards through setters. Because it implements Serializable, every field type must
 * stay serializable for instances to be written out.
 */
package no.vg.pluss.services.domain.article;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private List<String>		accessProducts;
	private String				category;
	private String				editionId;
	private String				excerpt;
	/**
	 * Defaults to false until setFree is called.
	 */
	private boolean				free;

	private String				id;
	private String				lastUpdatedTimeStamp;
	private List<String>		pages;
	private String				shareUrl;
	/**
	 * Final, so the title can only be given in the constructor.
	 */
	private final String		title;

	/**
	 * The pages list is stored as passed, not copied, so later changes by the caller show through
	 * getPages.
	 */
	public Article(String title, String category, List<String> pages) {

		this.title = title;
		this.category = category;
		this.pages = pages;
	}

	public List<String> getAccessProducts() {
		return accessProducts;
	}

	public String getCategory() {
		return category;
	}

	public String getEditionId() {
		return editionId;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public String getId() {
		return id;
	}

	public String getLastUpdatedTimeStamp() {
		return lastUpdatedTimeStamp;
	}

	public List<String> getPages() {
		return pages;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFree() {
		return free;
	}

	public void setAccessProducts(List<String> accessProducts) {
		this.accessProducts = accessProducts;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastUpdatedTimeStamp(String lastUpdatedTimeStamp) {
		this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

}
