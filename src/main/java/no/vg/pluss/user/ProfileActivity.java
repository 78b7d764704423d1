/*
 * Profile screen that shows the cached user and their subscriptions, and starts login, logout,
 * sign-up and profile editing in custom tabs through CustomTabsLoginHelper. Before each of those
 * flows it sets the login-started-from-profile flag in URLSchemeRecieverActivity. The flag is
 * cleared when a token fetch completes or the activity is destroyed. The callback URI arrives as
 * the activity's intent, through onNewIntent. onResume then hands its token to FetchTokenTask,
 * which loads the user in the background and refreshes the views. The custom tab service is bound
 * in onStart and unbound in onStop.
 */
package no.vg.pluss.user;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import no.vg.pluss.InternalBrowserActivity;
import no.vg.pluss.MenuActivity;
import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.dialog.ProgressDialogFragment;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.domain.user.Subscription;
import no.vg.pluss.services.domain.user.User;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.utils.CustomTabsLoginHelper;
import no.vg.pluss.utils.FontHelper;

public class ProfileActivity extends Activity
{

	private TextView loggedInStatus;
	private TextView email;
	private TextView loginOutButton;
	private TextView changeSpidButton;
	public static final String SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";
	private CustomTabsLoginHelper loginhelper;

	private CharSequence createSubscriptionsText(User user)
	{
		// Joins product descriptions with a blank line between them and none after the last. "A"
		// and "B" give "A\n\nB", and an empty list gives "".
		String s = "";
		for (int i = 0; i < user.getSubscriptions().size(); i++)
		{
			Subscription sub = user.getSubscriptions().get(i);
			s += sub.getProduct().description;
			if (i != user.getSubscriptions().size() - 1)
			{
				s += "\n\n";
			}
		}
		return s;
	}

	private void findViewsById()
	{
		loggedInStatus = (TextView) findViewById(R.id.loginstatus);
		email = (TextView) findViewById(R.id.email);
		loginOutButton = (TextView) findViewById(R.id.loginout);
		changeSpidButton = (TextView) findViewById(R.id.spid);
	}

	private void initSubscriptionStatus(User user)
	{
		// Without article access, both views are shown with the text the layout already holds.
		// With access, the subscription list and a fixed note are filled in.
		if (!hasUserAccessToArticle())
		{
			findViewById(R.id.subscriptions).setVisibility(View.VISIBLE);
			findViewById(R.id.subscriotionInfo).setVisibility(View.VISIBLE);
		}

		else if (user.getSubscriptions() != null
		    && user.getSubscriptions().size() == 0)
		{
			return;
		}

		else
		{
			findViewById(R.id.subscriptions).setVisibility(View.VISIBLE);
			findViewById(R.id.subscriotionInfo).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.subscriotionInfo))
			    .setText("Ditt abonnement kan alltid avsluttes under din SPiD-profil.");
			((TextView) findViewById(R.id.subscriptions))
			    .setText(createSubscriptionsText(user));
			((TextView) findViewById(R.id.subscriptions))
			    .setCompoundDrawablesWithIntrinsicBounds(getResources()
			        .getDrawable(R.drawable.ic_check), null, null, null);
		}
	}

	private void setupBackButton()
	{
		// The close button keeps its layout background unless the launching intent asks for a back
		// arrow.
		if (getIntent().getBooleanExtra(SHOW_BACK_BUTTON, false))
		{
			findViewById(R.id.close).setBackgroundResource(
			    R.drawable.sel_btn_back_appbar_white);
		}
	}

	private OnClickListener changeSPiDClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			loginhelper.openChromeEditUser(ProfileActivity.this);
			URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(getApplicationContext(), true);
		}
	};

	private void setupLoggedInState()
	{
		// With no cached user the views keep their layout defaults. This also runs again after a
		// token fetch succeeds.
		User user = ServiceFactory.getUserService()
		    .getCachedUser();

		if (user != null)
		{
			email.setText(user.getEmail());
			email.setVisibility(View.VISIBLE);
			loggedInStatus.setText(user.getFormattedName());
			loggedInStatus.setCompoundDrawablesWithIntrinsicBounds(getResources()
			    .getDrawable(R.drawable.ic_check), null, null, null);
			loginOutButton.setText(R.string.logg_ut);
			changeSpidButton.setOnClickListener(changeSPiDClick);
			changeSpidButton.setText(R.string.change_spid_profile);
			initSubscriptionStatus(user);
		}
	}

	public void closeClick(View v)
	{
		onBackPressed();
	}

	public void createUser(View v)
	{
		loginhelper.openChromeSignup(this);
		URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(getApplicationContext(), true);
	}

	public void guideClick(View v)
	{
		Intent intent = new Intent(this, InternalBrowserActivity.class);
		intent.putExtra(
		    "URL_TO_LOAD",
		    ServiceFactory.getConfigurationService().getCachedConfiguration()
		        .getGuideUrl());
		intent.putExtra("HEADING", "GUIDE TIL VG+");
		startActivity(intent);
	}

	public boolean hasUserAccessToArticle()
	{
		// Free access is read from the first item of the current edition and counts as true when
		// there is no edition. Access is then denied when free access is false or the user has no
		// subscriptions. The cached user is read without a null check, so a cached user must
		// exist.
		boolean hasFreeUserAccess = (SingleEditionFetcher.getInstance().getIvyEdition() != null) ? SingleEditionFetcher
		    .getInstance().getIvyEdition().getItem(0).hasUserAccessToArticle()
		    : true;

		User user = ServiceFactory.getUserService()
		    .getCachedUser();

		if (!hasFreeUserAccess
		    || user.getSubscriptions() == null
		    || user.getSubscriptions() != null
		    && user.getSubscriptions().size() == 0)
		{
			return false;
		}
		else
		{
			return true;
		}

	}

	public void lastEditionClick(View v)
	{
		final Intent editionsIntent = new Intent(Intent.ACTION_VIEW);
		editionsIntent.setData(Uri.parse("vgpluss://open/editions"));
		// The task is restarted with MenuActivity at the root and HomeScreenActivity on top, so
		// going back from the editions lands there.
		startActivities(new Intent[]
		{
				Intent.makeRestartActivityTask(new ComponentName(this,
				    MenuActivity.class)),
				new Intent(Intent.ACTION_VIEW).setClass(this,
				    HomeScreenActivity.class) });

		// The preference is written synchronously before the activities open.
		this.getSharedPreferences("SHOULD_SHOW_BACK_ARROW", MODE_PRIVATE).edit()
		    .putBoolean("SHOULD_SHOW_BACK_ARROW", true).commit();
		overridePendingTransition(R.anim.fade_in_slide_in_bottom,
		    R.anim.fade_out_slide_out_bottom);

		// The editions deep link opens 300 ms later, on top of the freshly restarted stack.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity(editionsIntent);
			}
		}, 300);
	}

	public void loginOutClick(View v)
	{
		// The flag is set before either flow starts. Login or logout is chosen by whether a user
		// is cached.
		URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(this, true);
		if (ServiceFactory.getUserService().getCachedUser() == null)
		{
			loginhelper.openChromeLogin(this);
		}
		else
		{
			loginhelper.openChromeLogout(this);
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The exit animation mirrors the entry direction.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		FontHelper.setGotham((ViewGroup) getWindow().getDecorView(), this);
		findViewsById();
		setupLoggedInState();
		setupBackButton();
		FontHelper.setGothamLight(((TextView) findViewById(R.id.heading_tv)),
		    this);
		// The helper is created last; clicks and onStart, which use it, only come after onCreate.
		loginhelper = new CustomTabsLoginHelper();
	}

	@Override
	protected void onDestroy()
	{
		URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(getApplicationContext(), false);		
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The intent is replaced so that onResume reads the new callback URI rather than the
		// original launch intent.
		setIntent(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The app context holder is initialised before the token services run.
		AppContextHolder.init(getApplicationContext());
		// A callback URI carries the login token as its last path segment. The URI is taken off
		// the intent, so a later resume does not fetch the token again.
		if (getIntent().getData() != null)
		{
			String token = getIntent().getData().getLastPathSegment();
			getIntent().setData(null);
			new FetchTokenTask().execute(token);		
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		loginhelper.bindCustomTabService(this);
	}

	@Override
	protected void onStop()
	{
		loginhelper.unbindCustomTabService(getApplicationContext());
		super.onStop();
	}

	/**
	 * Exchanges the callback token for a login token and then loads the user with its access
	 * token. A ServiceException at either step yields null, which leaves the screen unchanged.
	 */
	class FetchTokenTask extends AsyncTask<String, Void, User>
	{

		ProgressDialogFragment progressDialog;

		@Override
		protected User doInBackground(String... params)
		{
			LoginToken token;
			try
			{
				token = ServiceFactory.getLoginTokenService().getToken(params[0]);
				return ServiceFactory.getUserService()
				    .getUser(token.getAccessToken());
			}
			catch (ServiceException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(User user)
		{
			// The dialog is touched only while the activity is not finishing. The flag is cleared
			// whether or not a user came back.
			if (ProfileActivity.this != null
			    && !ProfileActivity.this.isFinishing())
			{
				progressDialog.dismiss();
				if (user != null)
				{
					setupLoggedInState();
				}
				URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(getApplicationContext(), false);
			}
		}

		@Override
		protected void onPreExecute()
		{

			progressDialog = DialogHandler.showProgressDialog(ProfileActivity.this);
			super.onPreExecute();
		}
	}
}
