/*
 * Holds a user's profile and subscription list. Only the provider can be changed, through
 * setProvider, while every other field is read only.
 */
package no.vg.pluss.services.dao.user;

import java.util.List;

public class UserData {
	private String				email;
	private String				formattedName;
	private String				id;
	private String				provider;
	private List<SubscriptionData>	subscriptions;

	public String getEmail() {
		return email;
	}

	public String getFormattedName() {
		return formattedName;
	}

	public String getId() {
		return id;
	}

	public String getProvider() {
		return provider;
	}

	public List<SubscriptionData> getSubscriptions() {
		return subscriptions;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
