/*
 * Converts raw product data into Product objects, one per input in the same order, copying
 * identity, text and stats fields, plus price fields when pricing is present.
 */
package no.vg.pluss.services.mappers;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.dao.product.ProductData;
import no.vg.pluss.services.domain.product.Product;

public class ProductsMapper {

	private Product mapProduct(ProductData p) {
		Product product = new Product();
		product.setProductIdentifier(p.getProductIdentifier());
		product.setFamily(p.getFamily());
		product.setTitle(p.getTitle());
		product.setDescription(p.getDescription());
		// The stats description and ID go into the Xiti fields.
		product.setXitiDescription(p.getStatsDescription());
		product.setXitiId(p.getStatsID());

		
		// Without pricing, all four price fields stay unset.
		if(p.getPricing() != null) {
			product.setPrice(p.getPricing().getPrice());
			product.setCurrencySymbolLocale(p.getPricing().getCurrencySymbolLocale());
			product.setCurrencySymbolInternational(p.getPricing().getCurrencySymbolInternational());
			// Built from the values just set, so price 99 with locale symbol "kr" gives "99 kr".
			product.setPriceWithSymbolLocale(String.format("%s %s", product.getPrice(), product.getCurrencySymbolLocale()));
		}
		
		return product;
	}

	public List<Product> map(List<ProductData> data) throws MapperException {
		List<Product> products = new ArrayList<Product>();
		for (ProductData p : data) {
			Product product = mapProduct(p);
			products.add(product);
		}

		return products;
	}
}
