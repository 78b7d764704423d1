package no.vg.pluss.services.serviceinterfaces;

import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.exceptions.ServiceException;

/**
 * Editions can be fetched by id, read from disk, or refetched for a user's token.
 */
public interface EditionService {
    Edition getEdition(String editionId) throws ServiceException;

    Edition getEditionFromDisk(String editionId) throws ServiceException;

    Edition getUpdatedEdition(String accessToken, String editionId) throws ServiceException;
}
