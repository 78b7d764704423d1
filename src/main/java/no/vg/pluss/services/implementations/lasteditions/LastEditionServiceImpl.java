package no.vg.pluss.services.implementations.lasteditions;

import com.android.volley.Cache;

import java.util.List;

import no.vg.pluss.services.ModifiedSinceResponse;
import no.vg.pluss.services.dao.lastedition.EditionSummaryData;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.mappers.LastEditionsMapper;
import no.vg.pluss.services.providers.HttpGetContentFetcher;
import no.vg.pluss.services.requirement.RequirementsInsurance;
import no.vg.pluss.services.serviceinterfaces.LastEditionsService;
import no.vg.pluss.services.serviceinterfaces.VGService;
import no.vg.pluss.services.storage.DiskStorage;

/**
 * The implementation delegate responibilities when orchestring the retrive, parse and mapping process of the last editions part
 *
 */
public class LastEditionServiceImpl extends VGService implements LastEditionsService {

    public static final String LAST_EDITIONS_SUMMARIES = "LAST_EDITIONS_SUMMARIES";

    /**
     * Main constructor
     *
     * @param requirementsInsurance injected implementation that makes sure requirements are fullfilled
     */
    public LastEditionServiceImpl(final RequirementsInsurance requirementsInsurance) {

        super(requirementsInsurance);
    }

    /**
     * Given a valid argument this method will retrieve a LastEditions data object.
     * In addition it also verify that all the requirements are fullfilled
     * Finally, this method will orchestrate the retrive, parse and mapping.
     * Also check {@link no.vg.pluss.services.implementations.lasteditions.LastEditionsUriBuilder} for more URI building information
     *
     * @param typeId Should be something like edition_id of apu key for all editions
     * @return EditionSummaries object.
     * @throws no.vg.pluss.services.exceptions.ServiceException when no data is returned.
     */
    @Override
    public EditionSummaries getLastEditions(final String timestamp, final String typeId) throws ServiceException {

        enureRequrementsAreFullfilled();

        final String lastEditionsUri = new LastEditionsUriBuilder().getUri(typeId);

        // A null timestamp becomes an empty string, so the first fetch asks for everything.
        final String refreshTimestamp = timestamp == null ? "" : timestamp;
        final ModifiedSinceResponse modifiedSinceResponse = HttpGetContentFetcher.getInstance().requestIfModifiedSince(lastEditionsUri, refreshTimestamp);

        if (modifiedSinceResponse.containsModifiedResponseData()) {
            final List<EditionSummaryData> editionSummaryData = new LastEditionsParser().parse(modifiedSinceResponse.getModifiedResponseData());
            final EditionSummaries editionSummaries = new LastEditionsMapper().map(editionSummaryData);
            editionSummaries.setLastModifiedtimestamp(modifiedSinceResponse.getModifiedSinceTimestamp());
            // The cache key includes typeId, so each type keeps its own entry; a null typeId
            // yields the key suffix "null". The server timestamp is preferred over the caller's.
            DiskStorage.getInstance().createOrUpdate(LAST_EDITIONS_SUMMARIES + typeId, modifiedSinceResponse.getModifiedResponseData(), modifiedSinceResponse.getModifiedSinceTimestamp() != null ? modifiedSinceResponse.getModifiedSinceTimestamp() : refreshTimestamp);
            return editionSummaries;
        } else {
            // Unlike the home screen service, "not modified" here raises a plain ServiceException,
            // so callers cannot tell it from other errors by type.
            throw new ServiceException("No data");
        }
    }

    /**
     * @return EditionSummaries object from cache
     * @throws no.vg.pluss.services.exceptions.ServiceException when nothing is cached.
     */
    @Override
    public EditionSummaries getLastEditionsFromDiskCache(final String typeId) throws ServiceException {

        final Cache.Entry lastEditions = DiskStorage.getInstance().get(LAST_EDITIONS_SUMMARIES + typeId);

        if (lastEditions == null) {
            throw new ServiceException("No cached last editions list");
        } else {
            final List<EditionSummaryData> editionSummaryData = new LastEditionsParser().parse(new String(lastEditions.data));
            final EditionSummaries editionSummaries = new LastEditionsMapper().map(editionSummaryData);
            // This fetches the same entry a second time rather than reusing lastEditions; if it
            // were removed in between, this would throw a NullPointerException.
            editionSummaries.setLastModifiedtimestamp(DiskStorage.getInstance().get(LAST_EDITIONS_SUMMARIES + typeId).responseHeaders.get(DiskStorage.LAST_MODIFIED));
            return editionSummaries;
        }
    }
}
