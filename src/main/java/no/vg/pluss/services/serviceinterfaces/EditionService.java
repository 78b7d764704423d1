package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Editions can be fetched by id, read from disk, or refetched when changed since a time stamp.
 */
public interface EditionService {
    Edition getEdition(String editionId) throws ServiceException;

    Edition getEditionFromDisk(String editionId) throws ServiceException;

    Edition getUpdatedEdition(String editionId, String lastModifiedTimeStamp) throws ServiceException;
}
