package no.vg.pluss.services.domain.user;

/**
 * Represents a subscription.
 * 
 */
public class Subscription {

	/**
	 * A primitive long, so it reads 0 when never set; its unit is not given here.
	 */
	private long expireTime;

	private String family;
	/**
	 * Held by reference, so edits to the product show through this subscription.
	 */
	private Product product;
	private String subscriptionId;

	/**
	 * Getter for ExpireTime
	 * 
	 * @return the expireTime
	 */
	public long getExpireTime() {
		return expireTime;
	}

	/**
	 * Getter for Family
	 * 
	 * @return the family
	 */
	public String getFamily() {
		return family;
	}

	/**
	 * Getter for Product
	 * 
	 * @return the product
	 */
	public Product getProduct() {
		return product;
	}

	/**
	 * Getter for SubscriptionId
	 * 
	 * @return the subscriptionId
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * Setter for expireTime
	 * 
	 * @param expireTime the expireTime to set
	 */
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * Setter for family
	 * 
	 * @param family the family to set
	 */
	public void setFamily(String family) {
		this.family = family;
	}

	/**
	 * Setter for product
	 * 
	 * @param product the product to set
	 */
	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * Setter for subscriptionId
	 * 
	 * @param subscriptionId the subscriptionId to set
	 */
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

}
