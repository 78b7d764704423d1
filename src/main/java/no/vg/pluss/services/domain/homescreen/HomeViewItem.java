/*
 * One home screen entry: an article id, an update stamp and a thumbnail URL, fixed at construction
 * since there are no setters.
 */
package no.vg.pluss.services.domain.homescreen;

public class HomeViewItem {

	private String articleId;
	private String thumbUrl;
	private String updated;

	public HomeViewItem(String id, String updated, String thumbUrl) {
		this.articleId = id;
		this.updated = updated;
		this.thumbUrl = thumbUrl;
	}

	public String getId() {
		return articleId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getUpdated() {
		return updated;
	}

}
