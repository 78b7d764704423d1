package no.vg.pluss.services.domain.user;

import java.util.List;

/**
 * Represents a user.
 * 
 */
public class User {

	/**
	 * Not in toString, so it stays out of log lines built from this.
	 */
	private String email;

	/**
	 * The formatted name of the user
	 */
	private String formattedName;

	/** A list of the users subscriptions */
	private List<Subscription> subscriptions;

	/** The user id */
	private String userId;

	/** The provider */
	private String provider;

	/**
	 * Getter for FormattedName
	 * 
	 * @return the formattedName
	 */
	public String getFormattedName() {
		return formattedName;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Getter for Subscriptions
	 * 
	 * @return the subscriptions
	 */
	public List<Subscription> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * Getter for UserId
	 * 
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Getter for Provider
	 * 
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * Setter for formattedName
	 * 
	 * @param formattedName the formattedName to set
	 */
	public void setFormattedName(String formattedName) {
		this.formattedName = formattedName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Setter for subscriptions
	 * 
	 * @param subscriptions the subscriptions to set
	 */
	public void setSubscriptions(List<Subscription> subscriptions) {
		// Stored as passed, not copied.
		this.subscriptions = subscriptions;
	}

	/**
	 * Setter for userId
	 * 
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Setter for provider
	 * 
	 * @param provider the provider to set
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Prints only the subscription count, never the list contents, email or provider.
		return "User [userId=" + userId + ", formattedName=" + formattedName + ", subscriptions=" + (subscriptions == null ? 0 : subscriptions.size()) + "]";
	}

}
