/*
 * Edition summaries of one type id, either fetched from the network with a time stamp or read from
 * the disk cache.
 */
package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.exceptions.ServiceException;

public interface LastEditionsService {
    EditionSummaries getLastEditions(String timestamp, String typeId) throws ServiceException;

    EditionSummaries getLastEditionsFromDiskCache(String typeId) throws ServiceException;
}
