package no.vg.pluss.services.implementations;

import no.vg.pluss.services.providers.TimeStampProvider;

/**
 * Builds signed URIs for location/feedback, with only the base parameters.
 */
public class FeedbackUriBuilder extends VGUriBuilder {

	public FeedbackUriBuilder() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param tsp the time stamp provider to user
	 */
	public FeedbackUriBuilder(TimeStampProvider tsp) {
		super(tsp);
	}

	/** {@inheritDoc} */
	@Override
	protected String getRequestType() {
		return "location/" + "feedback";
	}

}
