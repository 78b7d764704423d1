package no.vg.pluss.services.domain.logintoken;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping fields breaks stored copies unless serialVersionUID
 * changes.
 */
public class LoginToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accessToken;
	private String expireTime;
	private String id;
	private String providerUserId;
	private String refreshToken;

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

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProviderUserId(String providerUserId) {
		this.providerUserId = providerUserId;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The label "articleId" prints the id field. The access and refresh tokens are left out, so
		// a log of this string holds no credentials.
		return "LoginToken [articleId=" + id + ", providerUserId=" + providerUserId + ", expireTime=" + expireTime + "]";
	}

}
