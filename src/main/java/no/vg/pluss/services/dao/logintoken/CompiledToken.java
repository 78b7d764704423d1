/*
 * Holds a login token record read from JSON. Gson binds each field to the key named in its
 * SerializedName annotation, and with no setters the values come only from deserialization and are
 * then read through the getters.
 */
package no.vg.pluss.services.dao.logintoken;

import com.google.gson.annotations.SerializedName;

public class CompiledToken {

	@SerializedName("accessToken")
	private String				accessToken;
	@SerializedName("expireTime")
	private String				expireTime;

	@SerializedName("id")
	private String				id;

	@SerializedName("providerUserId")
	private String				providerUserId;
	@SerializedName("refreshToken")
	private String				refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public String getId() {
		return id;
	}

	public String getProviderUserId() {
		return providerUserId;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

}
