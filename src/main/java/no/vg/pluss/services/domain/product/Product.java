package no.vg.pluss.services.domain.product;

/**
 * Domain class holding information about a product.
 * 
 */
public class Product {

    /**
     * The currency symbol for international use.
     */
    private String currencySymbolInternational;

    /**
     * The currency symbol for the current locale.
     */
    private String currencySymbolLocale;

    /**
     * The product description.
     */
    private String description;

    /**
     * The family which this product belongs to.
     */
    private String family;

    /**
     * The product price.
     */
    private String price;

    /**
     * The product price with the locale currency symbol.
     */
    private String priceWithSymbolLocale;

    /**
     * The product identifier.
     */
    private String productIdentifier;

    /**
     * The title of the product.
     */
    private String title;

    /**
     * The description of the product as used by XITI.
     */
    private String xitiDescription;

    /**
     * The id of the product as used by XITI.
     */
    private int xitiId;

    /**
     * Getter for CurrencySymbolInternational
     * 
     * @return the currencySymbolInternational
     */
    public String getCurrencySymbolInternational() {
        return currencySymbolInternational;
    }

    /**
     * Getter for CurrencySymbolLocale
     * 
     * @return the currencySymbolLocale
     */
    public String getCurrencySymbolLocale() {
        return currencySymbolLocale;
    }

    /**
     * Getter for Description
     * 
     * @return the description
     */
    public String getDescription() {
        return description;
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
     * @return the price
     */
    public String getPrice() {
        return price;
    }

    /**
     * Getter for PriceWithSymbolLocale
     * 
     * @return the priceWithSymbolLocale
     */
    public String getPriceWithSymbolLocale() {
        return priceWithSymbolLocale;
    }

    /**
     * @return the productIdentifier
     */
    public String getProductIdentifier() {
        return productIdentifier;
    }

    /**
     * Getter for Title
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Getter for XitiDescription
     * 
     * @return the xitiDescription
     */
    public String getXitiDescription() {
        return xitiDescription;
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
     * Setter for currencySymbolInternational
     * 
     * @param currencySymbolInternational the currencySymbolInternational to set
     */
    public void setCurrencySymbolInternational(String currencySymbolInternational) {
        this.currencySymbolInternational = currencySymbolInternational;
    }

    /**
     * Setter for currencySymbolLocale
     * 
     * @param currencySymbolLocale the currencySymbolLocale to set
     */
    public void setCurrencySymbolLocale(String currencySymbolLocale) {
        this.currencySymbolLocale = currencySymbolLocale;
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
     * Setter for family
     * 
     * @param family the family to set
     */
    public void setFamily(String family) {
        this.family = family;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Setter for priceWithSymbolLocale
     * 
     * @param priceWithSymbolLocale the priceWithSymbolLocale to set
     */
    public void setPriceWithSymbolLocale(String priceWithSymbolLocale) {
        this.priceWithSymbolLocale = priceWithSymbolLocale;
    }

    /**
     * @param productIdentifier the productIdentifier to set
     */
    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    /**
     * Setter for title
     * 
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Setter for xitiDescription
     * 
     * @param xitiDescription the xitiDescription to set
     */
    public void setXitiDescription(String xitiDescription) {
        this.xitiDescription = xitiDescription;
    }

    /**
     * Setter for xitiId
     * 
     * @param xitiId the xitiId to set
     */
    public void setXitiId(int xitiId) {
        this.xitiId = xitiId;
    }

    /**
     * Leaves out the xiti fields, so two products differing only there print the same.
     */
    @Override
    public String toString() {
        // Prices and symbols are plain strings, shown as stored with no formatting.
        return "Product [productIdentifier=" + productIdentifier + ", family=" + family + ", title=" + title + ", description=" + description + ", price=" + price + ", " +
                "priceWithSymbolLocale=" + priceWithSymbolLocale + ", currencySymbolLocale=" + currencySymbolLocale + ", currencySymbolInternational=" + currencySymbolInternational
                + "]";
    }

}
