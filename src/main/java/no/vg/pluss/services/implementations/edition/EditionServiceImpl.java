/*
 * Loads an edition by id in three ways: an unconditional download, a conditional download given a
 * last-modified timestamp, and a rebuild from the raw JSON kept on disk. Both downloads parse and
 * map the body into an Edition, then overwrite the disk entry with the body and its timestamp. The
 * disk path maps with the stored LAST_MODIFIED header, so offline results carry the timestamp that
 * was saved with them.
 */
package no.vg.pluss.services.implementations.edition;

import com.android.volley.Cache;

import no.vg.pluss.services.ContentResponse;
import no.vg.pluss.services.ModifiedSinceResponse;
import no.vg.pluss.services.dao.edition.EditionData;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.exceptions.ServiceException304;
import no.vg.pluss.services.mappers.EditionMapper;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.EditionService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.storage.DiskStorage;

public class EditionServiceImpl extends VGService implements EditionService {
    /**
     * The key prefix is joined to the id with no separator, so edition 42 is stored as
     * "EDITION_DISK_ENTRY42".
     */
    public final static String EDITION_DISK_ENTRY = "EDITION_DISK_ENTRY";

    public EditionServiceImpl(RequirementsInsurance requirementsInsurance) {
        super(requirementsInsurance);
    }

    @Override
    public Edition getEdition(String editionId) throws ServiceException {
        enureRequrementsAreFullfilled();

        String url = new EditionUriBuilder().getUri(editionId);

        ContentResponse response = HttpGetContentFetcher.getInstance().request(url);

        EditionData data = new EditionParser().parse(response.getContent());

        Edition result = new EditionMapper().map(data, response.getTimestamp());

        // Written only after parse and map succeed, so unparseable data never replaces a stored
        // edition.
        DiskStorage.getInstance().createOrUpdate(
                EDITION_DISK_ENTRY + editionId,
                response.getContent(),
                response.getTimestamp()
        );

        return result;
    }

    @Override
    public Edition getEditionFromDisk(String editionId) throws ServiceException {
        Cache.Entry cacheEntry = DiskStorage.getInstance().get(EDITION_DISK_ENTRY + editionId);

        if(null != cacheEntry) {
            String rawString = new String(cacheEntry.data);

            EditionData data = new EditionParser().parse(rawString);

            return new EditionMapper().map(data, getLastModifiedFromDiskEntry(cacheEntry));
        } else throw new ServiceException("Edition cache entry dos not exist on disk");
    }

    @Override
    public Edition getUpdatedEdition(String editionId, String lastModifiedTimeStamp) throws ServiceException {
        enureRequrementsAreFullfilled();

        String uri = new EditionUriBuilder().getUri(editionId);

        // Sends lastModifiedTimeStamp so that an unchanged edition returns no body.
        ModifiedSinceResponse response = HttpGetContentFetcher.getInstance().requestIfModifiedSince(uri, lastModifiedTimeStamp);

        // With no new data ServiceException304 is thrown instead of returning an edition; the
        // stored copy is left untouched and can still be read through getEditionFromDisk.
        if(response.containsModifiedResponseData()) {
            EditionData data = new EditionParser().parse(response.getModifiedResponseData());

            Edition edition = new EditionMapper().map(data, response.getModifiedSinceTimestamp());

            DiskStorage.getInstance().createOrUpdate(
                    EDITION_DISK_ENTRY + editionId,
                    response.getModifiedResponseData(),
                    response.getModifiedSinceTimestamp()
            );

            return edition;
        } else throw new ServiceException304("No new edition");
    }

    /**
     * Returns null if the entry carries no such header, and that value is passed to the mapper as
     * is.
     */
    private String getLastModifiedFromDiskEntry(Cache.Entry cacheEntry) {
        return cacheEntry.responseHeaders.get(DiskStorage.LAST_MODIFIED);
    }
}
