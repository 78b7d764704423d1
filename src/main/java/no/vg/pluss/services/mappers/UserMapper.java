/*
 * Converts UserData into a User, checking required fields and turning each SubscriptionData into a
 * Subscription with its own Product. map sets the user id first, then email, name, subscriptions
 * and provider. A MapperException from the user or from any one subscription aborts the whole
 * call, and no partial User is returned. Email, provider, family and expire time are copied
 * without checks.
 */
package no.vg.pluss.services.mappers;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.dao.product.ProductData;
import no.vg.pluss.services.dao.user.SubscriptionData;
import no.vg.pluss.services.dao.user.UserData;
import no.vg.pluss.services.domain.user.Product;
import no.vg.pluss.services.domain.user.Subscription;
import no.vg.pluss.services.domain.user.User;

/**
 * This class maps user data to the internal models as defined in
 * {@link no.vg.pluss.services.domain.user.User}
 */
public class UserMapper {

	/**
	 * Prefixed to every MapperException message this class builds.
	 */
	private static final String EXCEPTION_TAG = "UserData: ";

	/**
	 * Populate a Subscription object with the specified subscription data and return it.
	 * 
	 * @param subscriptionData
	 *          Raw subscription data.
	 * @return A populated Subscription object.
	 * @throws MapperException
	 */
	private Subscription createSubscription(SubscriptionData subscriptionData) throws MapperException {
		Subscription subscription = new Subscription();

		// The id is checked before any other subscription field, so a subscription without an id
		// fails even when its product is valid.
		if (subscriptionData.getId() == null || subscriptionData.getId().isEmpty()) {
			throw new MapperException(EXCEPTION_TAG + "SubscriptionID field missing or empty");
		} else {
			subscription.setSubscriptionId(subscriptionData.getId());
			subscription.setExpireTime(getExpireTime(subscriptionData));
			// Throws when the subscription has no product, when the product's id is null, or when
			// its description, type, identifier or title is null or empty.
			subscription.setProduct(getProduct(subscriptionData));
			subscription.setFamily(subscriptionData.getFamily());
		}

		return subscription;
	}

	private long getExpireTime(SubscriptionData data) {
		return data.getExpireTime();
	}

	private String getFormattedName(UserData data) throws MapperException {
		// A missing name is not an error: null and empty both map to an empty string.
		if (data.getFormattedName() == null || data.getFormattedName().isEmpty()) {
			return "";
		}

		return data.getFormattedName();
	}

	private Product getProduct(SubscriptionData data) throws MapperException {
		Product prod = new Product();

		ProductData productData = data.getProduct();
		if (productData == null) {
			throw new MapperException(EXCEPTION_TAG + "productata field missing or empty");
		} else {
			// Each getter throws on its own missing field, so the first missing field in this
			// order decides the message.
			prod.setDescription(getProductDescription(productData));
			prod.setProductId(getProductId(productData));
			prod.setType(getProductType(productData));
			prod.setProductIdentifier(getProductIdentifier(productData));
			prod.setProductTitle(getProductTitle(productData));
			prod.setXitiId(getXitiId(productData));
		}

		return prod;
	}

	private String getProductDescription(ProductData data) throws MapperException {
		String productDescription = data.getDescription();
		if (productDescription == null || productDescription.isEmpty()) {
			throw new MapperException(EXCEPTION_TAG + "getProductDescription field missing or empty");
		}

		return productDescription;
	}

	private int getProductId(ProductData data) throws MapperException {
		Integer productId = data.getId();

		// Checked here because returning a null Integer as int would throw a NullPointerException
		// on unboxing.
		if (productId == null) {
			throw new MapperException(EXCEPTION_TAG + "getProductId field missing or empty");
		}

		return productId;
	}

	private String getProductIdentifier(ProductData data) throws MapperException {
		String productIdentifier = data.getProductIdentifier();

		if (productIdentifier == null || productIdentifier.isEmpty()) {
			throw new MapperException(EXCEPTION_TAG + "getProductIdentifier field missing or empty");
		}

		return productIdentifier;
	}

	private String getProductTitle(ProductData data) throws MapperException {
		String productTitle = data.getTitle();

		if (productTitle == null || productTitle.isEmpty()) {
			throw new MapperException(EXCEPTION_TAG + "getProductIdentifier field missing or empty");
		}

		return productTitle;
	}

	private String getProductType(ProductData data) throws MapperException {
		String productType = data.getType();

		if (productType == null || productType.isEmpty()) {
			throw new MapperException(EXCEPTION_TAG + "getProductType field missing or empty");
		}

		return productType;
	}

	private List<Subscription> getSubscriptions(UserData data) throws MapperException {
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		List<SubscriptionData> subscriptiondata = data.getSubscriptions();

		// A null subscription list yields an empty list, not null, and subscriptions keep their
		// input order.
		if (subscriptiondata != null) {
			for (SubscriptionData subscription : subscriptiondata) {
				Subscription result = createSubscription(subscription);
				subscriptions.add(result);
			}
		}

		return subscriptions;
	}

	private String getUserId(UserData data) throws MapperException {
		String id = data.getId();
		// The user id is the only user-level field that is required.
		if (id == null || id.isEmpty()) {
			throw new MapperException(EXCEPTION_TAG + "id field missing or empty");
		}

		return id;
	}

	private int getXitiId(ProductData data) {
		return data.getStatsID();
	}

	/**
	 * Convert a {@link UserData} object to a {@link User} object and return it.
	 * 
	 * @param data
	 *          A {@link UserData} object.
	 * @return A {@link User} object.
	 * @throws MapperException
	 */
	public User map(UserData data) throws MapperException {
		User user = new User();
		// Done first, so a user without an id fails before any subscription is mapped.
		user.setUserId(getUserId(data));
		user.setEmail(data.getEmail());
		user.setFormattedName(getFormattedName(data));
		user.setSubscriptions(getSubscriptions(data));
		user.setProvider(data.getProvider());

		return user;
	}
}
