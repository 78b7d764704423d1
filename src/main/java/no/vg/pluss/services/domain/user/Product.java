package no.vg.pluss.services.domain.user;

/**
 * Represents a product purchase.
 * 
 */
public class Product {

	/** The description of the product */
	public String description;

	/** The product id */
	public Integer productId;

	/** The product identifier */
	public String productIdentifier;

	/** The product title */
	public String productTitle;

	/** The product type */
	public String type;

	/** The product xiti id */
	private int xitiId;

	/**
	 * Getter for Description
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Getter for ProductId
	 * 
	 * @return the productId
	 */
	public Integer getProductId() {
		return productId;
	}

	/**
	 * Getter for ProductIdentifier
	 * 
	 * @return the productIdentifier
	 */
	public String getProductIdentifier() {
		return productIdentifier;
	}

	/**
	 * Getter for ProductTitle
	 * 
	 * @return the productTitle
	 */
	public String getProductTitle() {
		return productTitle;
	}

	/**
	 * Getter for Type
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Getter for XitiId
	 * 
	 * @return the xitiId
	 */
	public int getXitiId() {
		return xitiId;
	}

	/**
	 * Setter for description
	 * 
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Setter for productId
	 * 
	 * @param productId the productId to set
	 */
	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	/**
	 * Setter for productIdentifier
	 * 
	 * @param productIdentifier the productIdentifier to set
	 */
	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	/**
	 * Setter for productTitle
	 * 
	 * @param productTitle the productTitle to set
	 */
	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	/**
	 * Setter for type
	 * 
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Setter for xitiId
	 * 
	 * @param xitiId the xitiId to set
	 */
	public void setXitiId(int xitiId) {
		this.xitiId = xitiId;
	}

}
