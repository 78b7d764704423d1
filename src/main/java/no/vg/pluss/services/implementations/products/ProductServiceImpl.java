/*
 * Fetches the product list over HTTP, parses the JSON into ProductData, maps it to Product objects
 * and keeps the result in memory. It also saves the raw response so the list can be rebuilt
 * offline. getProducts and getProductsFromDisk run the same parse-and-map path, and both overwrite
 * cachedProducts. Only getProducts writes the disk entry that getProductsFromDisk reads.
 */
package no.vg.pluss.services.implementations.products;

import java.util.List;

import no.vg.pluss.services.dao.product.ProductData;
import no.vg.pluss.services.domain.product.Product;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.mappers.ProductsMapper;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.ProductService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.storage.DiskStorage;

public class ProductServiceImpl extends VGService implements ProductService {

    public static final String PRODUCTS_DISK_ENTRY = "PRODUCTS_DISK_ENTRY";

    /**
     * Null until getProducts or getProductsFromDisk succeeds. getCachedProductsAsJson serializes
     * whatever is here, and Gson writes a null list as the text null.
     */
    private List<Product> cachedProducts;


    private static ProductServiceImpl instance = null;

    /**
     * Creates one shared instance on first use; later calls return it and ignore their argument.
     */
    public static ProductServiceImpl getInstance(RequirementsInsurance requirementsInsurance) {
        if (instance == null) {
            instance = new ProductServiceImpl(requirementsInsurance);
        }
        return instance;
    }

    public ProductServiceImpl(RequirementsInsurance requirementsInsurance) {
        super(requirementsInsurance);
    }


    @Override
    public List<Product> getCachedProducts() {
        return this.cachedProducts;
    }

    @Override
    public String getCachedProductsAsJson() {
        return new ProductsParser().unparse(cachedProducts);
    }

    @Override
    public List<Product> getProducts() throws ServiceException {
        // Requirements are checked before any network call is made.
        enureRequrementsAreFullfilled();

        String uri = new ProductsUriBuilder().getUri();
        String data = HttpGetContentFetcher.getInstance().request(uri).getContent();
        List<ProductData> productDatas = new ProductsParser().parse(data);
        cachedProducts = new ProductsMapper().map(productDatas);
        // The raw JSON is saved only after parsing and mapping succeed, so a response that makes
        // either throw leaves the previous disk copy in place.
        DiskStorage.getInstance().createOrUpdate(PRODUCTS_DISK_ENTRY, data);
        return cachedProducts;
    }

    @Override
    public List<Product> getProductsFromDisk() throws ServiceException {
        DiskStorage storage = DiskStorage.getInstance();
        // Decodes the stored bytes with the platform default charset.
        String data = new String(storage.get(PRODUCTS_DISK_ENTRY).data);
        List<ProductData> productDatas = new ProductsParser().parse(data);
        cachedProducts = new ProductsMapper().map(productDatas);
        return cachedProducts;
    }

}
