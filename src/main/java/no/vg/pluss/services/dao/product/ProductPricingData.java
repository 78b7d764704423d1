/*
 * Holds a product price and its currency symbols; the price is kept as a string, so any arithmetic
 * needs parsing by the caller.
 */
package no.vg.pluss.services.dao.product;

public class ProductPricingData {

	private String currencySymbolInternational;
	private String currencySymbolLocale;
	private String price;

	public String getCurrencySymbolInternational() {
		return currencySymbolInternational;
	}

	public String getCurrencySymbolLocale() {
		return currencySymbolLocale;
	}

	public String getPrice() {
		return price;
	}
}
