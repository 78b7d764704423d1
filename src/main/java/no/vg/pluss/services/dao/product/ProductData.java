/*
 * Holds product details with nested pricing and stats records. No setter or constructor fills the
 * fields, so other code populates them, and the stats record is exposed only through two flattened
 * getters.
 */
package no.vg.pluss.services.dao.product;

public class ProductData {

	private String description;
	private String family;
	private Integer id;
	private ProductPricingData pricing;
	private String productIdentifier;
	private Statsdata statsdata;
	private String title;
	private String type;


	public String getDescription() {
		return description;
	}

	public String getFamily() {
		return family;
	}

	public Integer getId() {
		return id;
	}

	public ProductPricingData getPricing() {
		return pricing;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	/**
	 * Returns null when no stats record is attached.
	 */
	public String getStatsDescription() {
		if (statsdata != null) {
			return statsdata.description;
		}
		return null;
	}

	/**
	 * Falls back to 0 when stats are absent, so a missing record cannot be told apart from a real
	 * stats id of 0.
	 */
	public int getStatsID() {
		if (statsdata != null) {
			return statsdata.id;
		}
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	class Statsdata {

		String description;
		int id;

	}
}
