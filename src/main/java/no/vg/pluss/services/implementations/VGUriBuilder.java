/*
 * Builds signed request URIs. getUri joins the base URL, the subclass's request type and a query
 * of base parameters plus subclass-specific ones, sorted, then appends a signature computed over
 * that string. Subclasses supply getRequestType and may extend getServiceSpecifiParameters, while
 * the timestamp provider feeds the base parameters.
 */
package no.vg.pluss.services.implementations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.constants.Parameters;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.providers.ServerTimeStampProvider;
import no.vg.pluss.services.providers.TimeStampProvider;
import no.vg.pluss.services.signature.Signer;

/**
 * Makes VG API Uri's.
 * 
 */
public abstract class VGUriBuilder {

	protected TimeStampProvider tsp;

	/**
	 * Constructor
	 */
	public VGUriBuilder() {
		this.tsp = ServerTimeStampProvider.getInstance();
	}

	/**
	 * Constructor
	 * 
	 * @param tsp the time stamp provider to user
	 */
	protected VGUriBuilder(TimeStampProvider tsp) {
		this.tsp = tsp;
	}

	private List<String> getSortedParameters(String serviceSpecifics, TimeStampProvider tsp) throws ServiceException {
		List<String> parameters = getParameters(serviceSpecifics, tsp);
		// Plain string order, e.g. "a=1" before "b=2", makes the same parameter set give the same
		// query text to sign.
		Collections.sort(parameters);
		return parameters;
	}

	protected List<String> getParameters(String serviceSpecifics, TimeStampProvider tsp) throws ServiceException {
		List<String> parameters = Parameters.getBaseParametersWithLayout(tsp);
		parameters.addAll(getServiceSpecifiParameters(serviceSpecifics));
		return parameters;
	}

	protected String getQuery(String serviceSpecifics, TimeStampProvider tsp) throws ServiceException {
		String query = "?";
		for (String p : this.getSortedParameters(serviceSpecifics, tsp)) {
			query += p + "&";
		}
		// Drops the trailing "&"; with no parameters the lone "?" is cut, leaving an empty query.
		return query.substring(0, query.length() - 1);
	}

	protected abstract String getRequestType();

	/**
	 * A new mutable list, so overriding subclasses can add to it.
	 */
	protected List<String> getServiceSpecifiParameters(String serviceSpecifics) {
		return new ArrayList<String>();
	}

	public String getUri(String serviceSpecifics) throws ServiceException {
		String baseUrl = Constants.getBaseUrl();
		String uri = baseUrl + this.getRequestType();
		String uriQuery = this.getQuery(serviceSpecifics, tsp);

		uri += uriQuery;

		Signer signer = new Signer();
		String signature = signer.getSignature(uri);
		// The signature is appended after signing, so it covers base URL, path and query but not
		// itself.
		uri += "&signature=" + signature;

		return uri;
	}

}
