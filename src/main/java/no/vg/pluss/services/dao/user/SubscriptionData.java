/*
 * Holds one user subscription and the product it grants; the fields have no setters and are only
 * read.
 */
package no.vg.pluss.services.dao.user;

import no.vg.pluss.services.dao.product.ProductData;

public class SubscriptionData {

	private int expireTime;

	private String family;

	private String id;

	private ProductData	product;

	/**
	 * The int field is widened to long on return.
	 */
	public long getExpireTime() {
		return expireTime;
	}

	public String getFamily() {
		return family;
	}

	public String getId() {
		return id;
	}

	public ProductData getProduct() {
		return product;
	}

}
