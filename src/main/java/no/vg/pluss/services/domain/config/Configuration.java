/*
 * Carries app configuration: update flags and message, an SSL regex pattern, several URLs and a
 * page render timeout. All nine values are set once by the constructor and there are no setters,
 * so changing a value needs a new instance.
 */
package no.vg.pluss.services.domain.config;

public class Configuration {

	private String	regexPatternSSLService;
	private boolean	updateAvailable;
	private boolean	updateForce;
	private String	updateMessage;
	private String	staticBaseUrl;

	private String	integrationUrl;
	private String	guideUrl;
	private String	videoGuideUrl;
	private int		renderPageTimeoutInterval;

	/**
	 * Arguments are positional and several share a type, so swapping two strings or the two
	 * booleans still compiles but mislabels the values.
	 */
	public Configuration(String regexPatternSSLService, boolean updateAvailable, boolean updateForce,
						 String updateMessage, String staticBaseUrl, String integrationUrl,
						 String guideUrl, String videoGuideUrl, int renderPageTimeoutInterval) {
		super();
		this.regexPatternSSLService = regexPatternSSLService;
		this.updateAvailable = updateAvailable;
		this.updateForce = updateForce;
		this.updateMessage = updateMessage;
		this.staticBaseUrl = staticBaseUrl;
		this.integrationUrl = integrationUrl;
		this.guideUrl = guideUrl;
		this.videoGuideUrl = videoGuideUrl;
		this.renderPageTimeoutInterval = renderPageTimeoutInterval;
	}

	public String getGuideUrl() {
		return guideUrl;
	}

	public String getIntegrationUrl() {
		return integrationUrl;
	}

	public String getRegExPatternSSLService() {
		return regexPatternSSLService;
	}

	public int getRenderPageTimeoutInterval() {
		return renderPageTimeoutInterval;
	}

	public String getStaticBaseUrl() {
		return staticBaseUrl;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public String getVideoGuideUrl() {
		return videoGuideUrl;
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	/**
	 * Reads the updateForce field under a getter name that differs from the field name.
	 */
	public boolean isUpdateForcedUpdate() {
		return updateForce;
	}
}
