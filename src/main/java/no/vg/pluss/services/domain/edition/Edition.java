/*
 * Holds one published edition: its ordered sections, publish date, id and change timestamps, all
 * set by the constructor, plus a free flag set separately. Being Serializable, it needs the nested
 * Section and ArticleSummary objects to stay serializable.
 */
package no.vg.pluss.services.domain.edition;

import java.io.Serializable;
import java.util.List;

public class Edition implements Serializable {

	private static final long	serialVersionUID	= 3005932551724619665L;
	public static final String	EDITION				= "EDITION";

	private List<Section>		sections;
	private String				publishDate;
	private String				editionId;
	private String				changeDateTimestamp;
	private String				modifiedSinceServerTimestamp;
	/**
	 * Not set by the constructor; it stays false until setIsfree is called.
	 */
	private boolean				isfree;

	/**
	 * The timestamps are passed as strings and stored unparsed.
	 */
	public Edition(List<Section> sections, String publishDate, String editionId,
		String changeDateTimestamp, String modifiedSinceServerTimestamp) {

		this.sections = sections;
		this.publishDate = publishDate;
		this.editionId = editionId;
		this.changeDateTimestamp = changeDateTimestamp;
		this.modifiedSinceServerTimestamp = modifiedSinceServerTimestamp;
	}

	public String getChangeDateTimestamp() {
		return changeDateTimestamp;
	}

	public String getEditionId() {
		return editionId;
	}

	public boolean getIsfree() {
		return isfree;
	}

	public String getModifiedSinceServerTimestamp() {
		return modifiedSinceServerTimestamp;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setIsfree(boolean isfree) {
		this.isfree = isfree;
	}
}
