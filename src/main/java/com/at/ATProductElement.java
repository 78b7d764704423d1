/*
 * Holds one product's parameters for an ATParams hit. toString(i) renders them with the product's
 * position appended to every key.
 */
package com.at;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ATProductElement extends HashMap<String, String>
{
	public ATProductElement() {
		super();
	}
	
	public void addProduct(String szValue) {put(ATParams.KEY.PDT, szValue);	}
	
	/**
	 * Comma decimals are rewritten in the quantity and both prices. The arguments come TTC first,
	 * then HT.
	 */
	public void addProductQuantityForProduct(String szQty, String szPriceTTC, String szPriceHT){
		put(ATParams.KEY.QTE, szQty.replace(',', '.'));
		put(ATParams.KEY.MT, szPriceTTC.replace(',', '.'));
		put(ATParams.KEY.MTHT, szPriceHT.replace(',', '.'));
}

	public void setDiscountForProduct(String szValue, String szValueHT, String szProductCode){
		setDiscountWithTaxes(szValue,szValueHT);
		put(ATParams.KEY.PCODE, szProductCode);
	}
	
	public void setDiscountWithTaxes(String szValue, String szValueHT){ 
		put(ATParams.KEY.DSC, szValue.replace(',', '.'));	
		put(ATParams.KEY.DSCHT, szValueHT.replace(',', '.')); 
	}
	
	/**
	 * With i = 2, pdt "shoe" renders as "&pdt2=shoe". Empty or null values are skipped, and key
	 * order follows the HashMap.
	 */
	public String toString(int i) {					
		final StringBuffer oSb = new StringBuffer();
		
		for (Map.Entry<String, String> entry : this.entrySet()) {
			final String szKey = entry.getKey();
			final String szValue = entry.getValue();
			if(szValue != null && szValue.length() > 0) {
				oSb.append("&").append(szKey).append(i).append("=").append(URLEncoder.encode(szValue));
			}
		}
		
		return oSb.toString();
	}
	
	/**
	 * The parameters arrive HT before TTC but are forwarded in each callee's own order. A null
	 * quantity, price or discount throws NullPointerException from replace.
	 */
	public void  xt_addProduct(String szProduct,String szQty,String szPriceHT,String szPriceTTC,String szDiscountHT, String szDiscount, String szProductCode){
			addProduct(szProduct);
			addProductQuantityForProduct(szQty,szPriceTTC,szPriceHT);
			setDiscountForProduct(szDiscount,szDiscountHT,szProductCode);
	}
}
