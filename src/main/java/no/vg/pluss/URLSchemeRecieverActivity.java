/*
 * Receives app links and login callbacks, reads the intent's URI in onResume and routes it to an
 * action. Authentication links fetch a login token and user, refresh the cached user, or clear
 * cached credentials. Open and web links are matched by their path segments to an edition,
 * article, list dialog, guide, feedback, settings, login or signup target. Most targets rebuild
 * the task with makeRestartActivityTask so the menu sits at the root beneath the chosen screen.
 * Static helpers let other screens store the last shown article, the paywall product and a
 * profile-login flag in default shared preferences, which this activity reads back.
 */
package no.vg.pluss;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.calnoria.utils.LogUtil;

import java.util.List;

import no.vg.pluss.browsearticles.BrowseArticlesActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.dialog.LoggedOutSecurityDialog;
import no.vg.pluss.dialog.ProgressDialogFragment;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.editionpicker.EditionPickerActivity;
import no.vg.pluss.editiontoc.EditionTOCActivity;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.domain.product.Product;
import no.vg.pluss.services.domain.user.User;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.FeedbackUriBuilder;
import no.vg.pluss.statistics.CommonTracker;
import no.vg.pluss.user.AsynctaskWithLoader;
import no.vg.pluss.user.ProfileActivity;
import no.vg.pluss.utils.SPIDIntents;

public class URLSchemeRecieverActivity extends Activity {

	private static final String LAST_DISPLAYED_ARTICLE_ID = "LAST_DISPLAYED_ARTICLE_ID";
	private static final String LAST_BUY_ACCESS_PAYWALL_PRODUCT_ID = "LAST_BUY_ACCESS_PAYWALL_PRODUCT_ID";
	private static final String LOGIN_WAS_STARED_FROM_PROFILE_ACTIVITY = "setLoginWasStaredFromProfileActivity";
	public static final String RETURN_TO_ORIGINAL_APP_ON_BACKPRESS = "RETURN_TO_ORIGINAL_APP_ON_BACKPRESS";
	public static final String OPEN_EDITION_ID = "OPEN_EDITION_ID";
	public static final String OPEN_ARTICLE_ID = "OPEN_ARTICLE_ID";
	/**
	 * Path-segment positions: in edition/{id}/article/{articleId} the edition id is at 1 and the
	 * article id at 3, in article/{id} the id is at 1, and a five-segment link gives the edition
	 * id at 3 and the article id at 4.
	 */
	private static final int INDEX_OF_EDITION_ID = 1;
	private static final int INDEX_OF_EDITION_ARTICLE_ID = 3;
	private static final int INDEX_OF_ARTICLE_ID = 1;
	private static final int INDEX_OF_DEEP_LINK_EDITION_ID = 3;
	private static final int INDEX_OF_DEEP_LINK_ARTICLE_ID = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContextHolder.init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the onResume that follows read the newest link instead of the one that
		// first created the activity.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Order matters: a login callback whose login began on the profile screen goes back there
		// before general authenticate handling is tried. Every scheme check reads the URI
		// directly, so all of them stay inside this null-data guard.
		if(getIntent().getData() != null){
			if(isAuthenticateScheme() && wasLoginStartedFromProfileActivity()){
				restartAppToProfileActivity();
			} else if (isOpenScheme() || isDeepLinkScheme()) {
				handleOpenSchemeData();
			} else if (isAuthenticateScheme()) {
				handleAuthenticate();
			}
		}

		// Keep the data while a paywall order id is present
		if(!hasReturnedFromPaywallPurchase(getOrderID())){
			// With the data cleared, a later onResume on the same intent routes nothing, so one
			// link is handled once.
			getIntent().setData(null);
		}
	}

	/**
	 * These three checks require intent data to be present; callers test getData() for null first.
	 */
	public boolean isAuthenticateScheme() {
		Uri data = getIntent().getData();
		return data.getAuthority().equals("authenticate");
	}

	public boolean isDeepLinkScheme() {
		Uri data = getIntent().getData();
		return data.getHost().equals("pluss.vg.no");
	}

	public boolean isOpenScheme() {
		Uri data = getIntent().getData();
		return data.getAuthority().equals("open");
	}

	private void fetchToken() {
		Uri data = getIntent().getData();
		// For a callback such as authenticate/code/{value}, the path segments are [code, value]
		// and the last one is handed to the token task.
		String token = data.getLastPathSegment();
		new FetchTokenTask().execute(token);
	}

	private void handleAuthenticate() {
		Uri data = getIntent().getData();
		List<String> segments = data.getPathSegments();
		// The first path segment names the action: code fetches a token, while invalidate reads a
		// second segment naming what to refresh. An unknown first or second segment does nothing.
		if(segments.get(0).equals("code"))
		{
			fetchToken();
		} else if(segments.get(0).equals("invalidate")){
			if(segments.get(1).equals("user")) {
				refreshUser();
			}
			else if(segments.get(1).equals("accesstoken"))
			{
				refreshAccessToken();
			}
			else if(segments.get(1).equals("alltokens"))
			{
				refreshAllTokens();
			}
		}
	}

	/**
	 * Both invalidate variants clear the cached user and token in the same way and show the
	 * logged-out dialog.
	 */
	private void refreshAllTokens() {
		ServiceFactory.getUserService().deleteCachedUser();
		ServiceFactory.getLoginTokenService().deleteCachedToken();
		DialogHandler.showDialog(this, new LoggedOutSecurityDialog());
	}

	private void refreshAccessToken() {
		ServiceFactory.getUserService().deleteCachedUser();
		ServiceFactory.getLoginTokenService().deleteCachedToken();
		DialogHandler.showDialog(this, new LoggedOutSecurityDialog());
	}

	private void refreshUser() {
		// The user returned by getUser is discarded here; with no cached token nothing is
		// requested, and a ServiceException is only logged.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				LoginToken token = ServiceFactory.getLoginTokenService().getCachedToken();
				if(token != null) {
					try {
						ServiceFactory.getUserService().getUser(token.getAccessToken());
					} catch (ServiceException e) {
						LogUtil.error(URLSchemeRecieverActivity.class.getSimpleName(), "Could not refesh user");
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute((Void[])null);

	}

	/**
	 * Exchanges the callback value for a login token, loads the user with its access token and
	 * records a paywall purchase when the link carried an order id. Any ServiceException yields
	 * null, yet onPostExecute starts the same screens whether or not a user was loaded.
	 */
	class FetchTokenTask extends AsyncTask<String, Void, User>{
		ProgressDialogFragment progressDialog;
		@Override
		protected	User doInBackground(String... params) {
			try {
				LoginToken loginToken = ServiceFactory.getLoginTokenService().getToken(params[0]);
				User user = ServiceFactory.getUserService().getUser(loginToken.getAccessToken());
				// This reads the intent data on the background thread; it is still there because
				// onResume keeps the data whenever an order id is present.
				didBuyFromPaywall();
				return user;
			} catch (ServiceException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogHandler.showProgressDialog(URLSchemeRecieverActivity.this);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(User result) {
			progressDialog.dismiss();
			Intent intent = new Intent(URLSchemeRecieverActivity.this, BrowseArticlesActivity.class);
			intent.putExtra("ARTICLE", getLastDisplayedArticleId());

			// The task becomes menu, edition picker, table of contents and then the last displayed
			// article, so Back walks down that chain. The article id comes from preferences and is
			// an empty string when none was saved.
			Intent[] intents = new Intent[5];
			intents[0] = Intent.makeRestartActivityTask(new ComponentName(URLSchemeRecieverActivity.this, MenuActivity.class));
			intents[1] = new Intent(Intent.ACTION_MAIN).setClass(URLSchemeRecieverActivity.this, EditionPickerActivity.class);
			intents[2] = new Intent(Intent.ACTION_MAIN).setClass(URLSchemeRecieverActivity.this, EditionTOCActivity.class);
			intents[3] = intent;
			intents[4] = new Intent(URLSchemeRecieverActivity.this, SamsungMakeAndRestartActivityBugfix.class);

			URLSchemeRecieverActivity.this.startActivities(intents); //New task
			finish();
		}
	}

	/**
	 * A purchase is tracked only when an order id is present and the saved paywall product matches
	 * a cached product. The description is sent once in brackets and once plain, and the price
	 * string is parsed as a float.
	 */
	private void didBuyFromPaywall() {
		String orderID = getOrderID();
		if(hasReturnedFromPaywallPurchase(orderID)){
			Product product = getProductDescriptionForId();
			if(product != null) {
				CommonTracker.getInstance().trackDidBuyFromPayWall(
						"["+product.getDescription()+"]",
						Float.parseFloat(product.getPrice()),
						getLastDisplayedArticleName(),
						product.getDescription(),
						orderID);
			}
		}
	}

	private String getOrderID() {
		// With no intent data, getData() returns null and the resulting NullPointerException is
		// caught to give null; a URI without an order_id parameter also gives null.
		try {
			 return getIntent().getData().getQueryParameter("order_id");
		} catch (NullPointerException e) {
			return null;
		}
	}

	private Product getProductDescriptionForId() {
		// The saved product id is compared with each cached product's description, not an id
		// field; the first match is returned, or null when none matches.
		String productId = getPaywallBuyAccessProduct();
		List<Product> products = ServiceFactory.getProductService().getCachedProducts();
		for (Product product : products) {
			if(productId.equals(product.getDescription())) {
				return product;
			}
		}
		return null;
	}

	private boolean hasReturnedFromPaywallPurchase(String orderID) {
		return orderID != null;
	}

	private String getLastDisplayedArticleName() {
		// Looks up the saved article id among the items of the currently loaded edition and
		// returns that article's name; null when no edition is loaded or no item matches.
		if(SingleEditionFetcher.getInstance().getIvyEdition() == null) {
			return null;
		}
		List<IVYArticle> articles = SingleEditionFetcher.getInstance().getIvyEdition().getItems();
		String articleId = getLastDisplayedArticleId();
		if(articleId == null) {
			return null;
		}
		for (IVYArticle ivyArticle : articles) {
			if(articleId.equals(ivyArticle.getArticleId())) {
				return ivyArticle.getName();
			}
		}
		return null;
	}

	private String getLastDisplayedArticleId() {
		// Both getters fall back to an empty string when nothing has been saved under their key.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(LAST_DISPLAYED_ARTICLE_ID, "");
	}

	private String getPaywallBuyAccessProduct() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(LAST_BUY_ACCESS_PAYWALL_PRODUCT_ID, "");
	}

	/**
	 * These setters write with commit, which stores the value before returning, so a screen
	 * started right after sees it.
	 */
	public static void saveCurrentDisplayedArticleId(Context context, String articleId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(LAST_DISPLAYED_ARTICLE_ID, articleId);
		edit.commit();
	}

	public static void savePaywallBuyAccessProduct(Context context, String productId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(LAST_BUY_ACCESS_PAYWALL_PRODUCT_ID, productId);
		edit.commit();
	}

	public static void setLoginWasStaredFromProfileActivity(Context context, boolean wasStarted) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(LOGIN_WAS_STARED_FROM_PROFILE_ACTIVITY, wasStarted);
		edit.commit();
	}
	
	private boolean wasLoginStartedFromProfileActivity(){
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(LOGIN_WAS_STARED_FROM_PROFILE_ACTIVITY, false);
	}

	private void restartAppToProfileActivity(){
		// The incoming URI is forwarded as the profile screen's data. The task is rebuilt as menu
		// and profile, which this method does both for a profile-started login callback and for
		// settings links.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(this, ProfileActivity.class);
		intent.setData(getIntent().getData());

		Intent[] intents = new Intent[3];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(this, MenuActivity.class));
		intents[1] = intent;
		intents[2] = new Intent(URLSchemeRecieverActivity.this, SamsungMakeAndRestartActivityBugfix.class);

		startActivities(intents);

		finish();
	}

	private void handleOpenSchemeData(){

		Uri data = getIntent().getData();
		List<String> pathSegments = data.getPathSegments();

		// The first matching check wins. Any five-segment path is read as an edition-and-article
		// link before the four-segment edition form is tried. An empty path reaches
		// isOpenSettingsActivity and opens the profile screen, and a path matching nothing starts
		// no screen.
		if(isDeepLinkArticleScheme(pathSegments)) {
			openEditionAndArticle(pathSegments.get(INDEX_OF_DEEP_LINK_EDITION_ID), pathSegments.get(INDEX_OF_DEEP_LINK_ARTICLE_ID));
		} else if(isOpenGuideScheme(pathSegments) || isOpenFaq(pathSegments)){
			startGuideActivity();
		} else if(isOpenSpecialEditionsScheme(pathSegments)) {
			openSpecialEditions();
		} else if(isOpenEditionsScheme(pathSegments)) {
			openEditionslist();
		} else if(isOpenFeedbackScheme(pathSegments)) {
			startFeedbackActivity();
		} else if(isOpenSingleEditionScheme(pathSegments)) {
			openSingleEdition(pathSegments.get(INDEX_OF_EDITION_ID));
		} else if(isOpenEditionAndArticleScheme(pathSegments)) {
			openEditionAndArticle(pathSegments.get(INDEX_OF_EDITION_ID), pathSegments.get(INDEX_OF_EDITION_ARTICLE_ID));
		}else if(isOpenSettingsActivity(pathSegments)){
			restartAppToProfileActivity();
		} else if(isGoToLoginPage(pathSegments)){
			goToLogin();
		}  else if(isGoToSignupPage(pathSegments)){
			goToSignupPage();
		} else if(isOpenSingleArticleScheme(pathSegments)) {
			openSingleArticle(pathSegments.get(INDEX_OF_ARTICLE_ID));
		}
	}

	private void goToLogin() {
		SPIDIntents.getLoginIntent(this);
	}

	private void goToSignupPage() {
		SPIDIntents.getCreateUserIntent(this);
	}

	private void openSpecialEditions() {
		// Dismissing the list dialog finishes this activity with no transition animation; the type
		// string is passed to the dialog unchanged.
		DialogHandler.DismissDialog onDialogDismissedListener = new DialogHandler.DismissDialog() {

			@Override
			public void onDismissDialog() {
				URLSchemeRecieverActivity.this.finish();
				URLSchemeRecieverActivity.this.overridePendingTransition(0, 0);
			}
		};
		String type = "2";
		String title = getString(R.string.loading)+" "+getString(R.string.special_editions);
		String message = getString(R.string.plaease_wait);

		DialogHandler.showLoadingEditionListDialog(getFragmentManager(), onDialogDismissedListener, title, message, type);
	}

	private void openEditionslist() {
		DialogHandler.DismissDialog onDialogDismissedListener = new DialogHandler.DismissDialog() {

			@Override
			public void onDismissDialog() {
				URLSchemeRecieverActivity.this.finish();
				URLSchemeRecieverActivity.this.overridePendingTransition(0, 0);
			}
		};
		String type = "1";
		String title = getString(R.string.loading)+" "+getString(R.string.editions);
		String message = getString(R.string.plaease_wait);

		DialogHandler.showLoadingEditionListDialog(getFragmentManager(), onDialogDismissedListener, title, message, type);
	}

	private void openSingleArticle(String articleId) {
		// The article id travels to the dialog as its type argument, and dismissal finishes this
		// activity with the default animation.
		DialogHandler.DismissDialog onDialogDismissedListener = new DialogHandler.DismissDialog() {

			@Override
			public void onDismissDialog() {
				URLSchemeRecieverActivity.this.finish();
			}
		};
		String type = articleId;
		String title = "LASTER ARTIKKEL";
		String message = "Vennligst vent";
		DialogHandler.showLoadingArticleDialog(getFragmentManager(), onDialogDismissedListener, title, message, type);
	}

	private void openSingleEdition(String editionId){
		// Stores the edition id with no article and sets the return-on-back flag, which
		// SplashActivity's open-edition check also reads. Putting a null article id removes any
		// article stored by an earlier link.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(URLSchemeRecieverActivity.OPEN_EDITION_ID, editionId);
		edit.putString(URLSchemeRecieverActivity.OPEN_ARTICLE_ID, null);
		edit.putBoolean(URLSchemeRecieverActivity.RETURN_TO_ORIGINAL_APP_ON_BACKPRESS, true);
		edit.commit();

		// The task restarts at the menu with the home screen above it; unlike the guide and token
		// paths, this activity is not finished here.
		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(this, MenuActivity.class));
		intents[1] = new Intent(Intent.ACTION_VIEW).setClass(this, HomeScreenActivity.class);

		this.startActivities(intents);
	}

	private void openEditionAndArticle(String editionId, String articleId){
		// Works like openSingleEdition but also stores the article id, so the same preferences
		// carry both values to the home screen start.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(URLSchemeRecieverActivity.OPEN_EDITION_ID, editionId);
		edit.putString(URLSchemeRecieverActivity.OPEN_ARTICLE_ID, articleId);
		edit.putBoolean(URLSchemeRecieverActivity.RETURN_TO_ORIGINAL_APP_ON_BACKPRESS, true);
		edit.commit();

		Intent[] intents = new Intent[2];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(this, MenuActivity.class));
		intents[1] = new Intent(Intent.ACTION_VIEW).setClass(this, HomeScreenActivity.class);

		this.startActivities(intents);
	}

	private boolean isGoToLoginPage(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("settings") && pathSegments.get(1).equals("login");
	}

	private boolean isGoToSignupPage(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("settings") && pathSegments.get(1).equals("signup");
	}

	private boolean isOpenFeedbackScheme(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("settings") && pathSegments.get(1).equals("feedback");
	}

	private boolean isOpenFaq(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("settings") && pathSegments.get(1).equals("faq");
	}

	private boolean isDeepLinkArticleScheme(List<String> pathSegments) {
		// Only the length is tested, so any five segments match whatever their content; that is
		// why this check runs first in handleOpenSchemeData.
		return pathSegments != null && pathSegments.size() == 5;
	}

	private boolean isOpenEditionAndArticleScheme(List<String> pathSegments) {
		// The startsWith test accepts any third segment beginning with those letters, for example
		// both article and articles.
		return pathSegments != null && pathSegments.size() == 4 && pathSegments.get(0).equals("edition") && pathSegments.get(2).startsWith("artic");
	}

	private boolean isOpenSingleEditionScheme(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() == 2 && pathSegments.get(0).equals("edition");
	}

	private boolean isOpenSingleArticleScheme(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() == 2 && pathSegments.get(0).equals("article");
	}

	private boolean isOpenEditionsScheme(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() == 1 && pathSegments.get(0).equals("editions");
	}

	private boolean isOpenSpecialEditionsScheme(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() == 1 && pathSegments.get(0).equals("specialEditions");
	}

	private boolean isOpenGuideScheme(List<String> pathSegments) {
		return pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("site") && pathSegments.get(1).equals("info");
	}

	private boolean isOpenSettingsActivity(List<String> pathSegments) {
		// True for settings/userdetails, settings/subscription and settings/spid, ignoring
		// segments after the second, and also for a path with no segments at all.
		if(pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("settings") && pathSegments.get(1).equals("userdetails")){
			return true;
		}
		else if((pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("settings") && pathSegments.get(1).equals("subscription"))){
			return true;
		}
		else if((pathSegments != null && pathSegments.size() > 1 && pathSegments.get(0).equals("settings") && pathSegments.get(1).equals("spid"))){
			return true;
		}
		else if((pathSegments == null || pathSegments.size() == 0)){
			return true;
		}
		return false;
	}

	private void startGuideActivity(){
		// Guide and FAQ links both open the guide URL from the cached configuration in the
		// internal browser, stacked on the menu and home screen.
		Intent intent = new Intent(this, InternalBrowserActivity.class);
		intent.putExtra("URL_TO_LOAD", ServiceFactory.getConfigurationService().getCachedConfiguration().getGuideUrl());
		intent.putExtra("HEADING", "GUIDE TIL VG+");

		Intent[] intents = new Intent[4];
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(this, MenuActivity.class));
		intents[1] = new Intent(Intent.ACTION_MAIN).setClass(this, HomeScreenActivity.class);
		intents[2] = intent;
		intents[3] = new Intent(this, SamsungMakeAndRestartActivityBugfix.class);

		startActivities(intents);
		finish();
	}

	private void startFeedbackActivity() {
		// The feedback browser intent is built on the loader's background thread, and any
		// exception there becomes a null result.
		AsynctaskWithLoader loader = new AsynctaskWithLoader(this) {
			@Override
			protected Intent doInBackground(Void... params) {
				try {
					FeedbackUriBuilder builder = new FeedbackUriBuilder();
					Intent intent = new Intent(URLSchemeRecieverActivity.this, InternalBrowserActivity.class);
					intent.putExtra("URL_TO_LOAD", builder.getUri(""));
					intent.putExtra("USE_TRANSPARENT_BACKGROUND", true);
					intent.putExtra("HEADING", "KONTAKT OSS");
					return intent;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				// A null result means building the feedback address threw; the error shows instead,
				// and its OK closes this screen as the other dialogs here do.
				if (result == null) {
					DialogHandler.showMessageDialog(URLSchemeRecieverActivity.this, "det skjedde en feil", getString(R.string.error_edition_download_general), new DialogHandler.DismissDialog() {

						@Override
						public void onDismissDialog() {
							URLSchemeRecieverActivity.this.finish();
						}
					});
					return;
				}

				// On success the task becomes menu, edition picker and then the feedback browser;
				// this activity is not finished here.
				Intent[] intents = new Intent[4];
				intents[0] = Intent.makeRestartActivityTask(new ComponentName(URLSchemeRecieverActivity.this, MenuActivity.class));
				intents[1] = new Intent(Intent.ACTION_MAIN).setClass(URLSchemeRecieverActivity.this, EditionPickerActivity.class);
				intents[2] = result;
				intents[3] = new Intent(URLSchemeRecieverActivity.this, SamsungMakeAndRestartActivityBugfix.class);

				URLSchemeRecieverActivity.this.startActivities(intents);
			}
		};

		loader.execute((Void) null);
	}
}
