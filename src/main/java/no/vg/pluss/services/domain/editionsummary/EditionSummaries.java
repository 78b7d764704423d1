/*
 * Wraps the list of edition summaries together with a last-modified timestamp that is set
 * separately; the first list entry is treated as the latest edition.
 */
package no.vg.pluss.services.domain.editionsummary;

import java.util.ArrayList;
import java.util.List;

public class EditionSummaries {

	private List<EditionSummary>	editionSummaries	= new ArrayList<>();
	private String					lastModifiedtimestamp;

	public EditionSummaries(List<EditionSummary> editionSummary) {
		// Replaces the default empty list, so a null argument makes hasAnyEditions and
		// getLatestEditionSummary throw NullPointerException.
		this.editionSummaries = editionSummary;
	}

	public List<EditionSummary> getEditionSummaries() {
		return editionSummaries;
	}

	public String getLastModifiedtimestamp() {
		return lastModifiedtimestamp;
	}

	public EditionSummary getLatestEditionSummary() {

		if (hasAnyEditions()) {
			return editionSummaries.get(0);
		} else {
			return null;
		}
	}

	public boolean hasAnyEditions() {

		if (editionSummaries.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setLastModifiedtimestamp(String lastModifiedtimestamp) {
		this.lastModifiedtimestamp = lastModifiedtimestamp;
	}

}
