/*
 * Builds a login URI off the main thread and then opens it in a styled custom tab. execute() must
 * get the Activity, the CustomTabsSession and an Integer, in that order. The first two are kept in
 * fields during doInBackground so that onPostExecute can build and launch the tab on the main
 * thread.
 */
package no.vg.pluss.user;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsSession;

import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.utils.CustomTabsLoginHelper;
import no.vg.pluss.utils.ExceptionDialogHelper;

public class CustomTabTask extends AsyncTask<Object, Void, Uri> {

	Activity context;
	CustomTabsSession session;

	@Override
	protected Uri doInBackground(Object... params) {
		context = (Activity) params[0];
		session = (CustomTabsSession) params[1];
		// The Integer is passed to CustomTabsLoginHelper.getUri, which picks the URI to open.
		return CustomTabsLoginHelper.getUri((Integer) params[2]);
	}

	@Override
	protected void onPostExecute(Uri uri) {
		
		// Building the tab on the session ties it to the already bound custom tab service.
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(
				session);

		builder.setToolbarColor(context.getResources().getColor(R.color.spid_blue));
		builder.setShowTitle(true);

		builder.setStartAnimations(context, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		builder.setExitAnimations(context, R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);

		CustomTabsIntent customTabsIntent = builder.build();
		customTabsIntent.intent.putExtra("com.android.browser.application_id",
				"VG+");
		// If the tab cannot be launched, the login-started-from-profile flag is cleared and the
		// error is shown in a dialog.
		try {
			customTabsIntent.launchUrl(context, uri);
		} catch (Exception e) {
			URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(context, false);
			ExceptionDialogHelper.showExceptionDialog(e, context, null);
			e.printStackTrace();
		}
		super.onPostExecute(uri);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
