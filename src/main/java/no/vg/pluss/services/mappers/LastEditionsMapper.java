/*
 * Builds EditionSummaries from raw edition data, keeping only published editions in their input
 * order and converting each into an EditionSummary with title, featured article title, cover image
 * URL and a free flag.
 */
package no.vg.pluss.services.mappers;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.dao.lastedition.EditionSummaryData;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.domain.editionsummary.EditionSummary;

public class LastEditionsMapper {

	/**
	 * Returns the input list itself, so every edition reaches the published check in map.
	 */
	private List<EditionSummaryData> getAcceptableEditions(List<EditionSummaryData> data) {
		// All editions are currently accepted.
		return data;
	}

	private String getEditionTitle(EditionSummaryData data) throws MapperException {
		// A null or empty edition title throws, which aborts map for the whole list.
		if (data.getEditionTitle() == null || data.getEditionTitle().length() == 0) {
			throw new MapperException("Edition title is empty");
		}

		return data.getEditionTitle();
	}

	private String getFeaturedArticleTitle(EditionSummaryData data) throws MapperException {
		String articleTitle = "";
		// A null or empty compiled article title becomes an empty string rather than an error.
		if (data.getCompiledArticleTitle() != null && data.getCompiledArticleTitle().length() != 0) {
			articleTitle = data.getCompiledArticleTitle();
		}

		return articleTitle;
	}

	private boolean isFreeEdition(EditionSummaryData data) {
		// An edition counts as free when it has no access data or no product families listed.
		if (data.getAccess() == null || data.getAccess().getProductFamilies() == null || data.getAccess().getProductFamilies().size() == 0) {
			return true;
		}

		return false;
	}

	private EditionSummary makeEditionSummary(EditionSummaryData data) throws MapperException {
		EditionSummary summary = new EditionSummary(data.getEditionId());
		summary.setEditionTitle(getEditionTitle(data));
		summary.setFeaturedArticleTitle(getFeaturedArticleTitle(data));
		summary.setCoverImageUrl(data.getCoverImageUrl());
		summary.setIsfree(isFreeEdition(data));

		return summary;
	}

	public EditionSummaries map(List<EditionSummaryData> data) throws MapperException {
		List<EditionSummaryData> filteredList = getAcceptableEditions(data);
		List<EditionSummary> summaries = new ArrayList<EditionSummary>();

		for (EditionSummaryData editionSummary : filteredList) {
			// Unpublished editions are skipped before any field checks, so their titles are never
			// validated.
			if (editionSummary.getEditionIsPublished()) {
				EditionSummary summary = makeEditionSummary(editionSummary);
				summaries.add(summary);
			}
		}

		return new EditionSummaries(summaries);
	}
}
