/*
 * Product list from the network or from disk, plus the in-memory copy; TokenUserConfigRequired
 * treats a null cached list as not yet loaded.
 */
package no.vg.pluss.services.serviceinterfaces;

import java.util.List;

import no.vg.pluss.services.domain.product.Product;
import no.vg.pluss.services.exceptions.ServiceException;

public interface ProductService {

    List<Product> getProducts() throws ServiceException;

    List<Product> getProductsFromDisk() throws ServiceException;

    List<Product> getCachedProducts();

    String getCachedProductsAsJson();
}
