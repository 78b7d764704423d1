/*
 * Acts as a menu screen: it shows the cached user's name, today's date and the app version, and
 * sends taps to other screens. Feedback and guide open InternalBrowserActivity with its intent
 * extras, the edition handlers fire custom-scheme URIs for the OS to resolve, and the rest start
 * activities directly. onCreate initialises AppContextHolder with the application context before
 * the other setup steps and clears a shared preference flag on each creation.
 */
package no.vg.pluss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.implementations.FeedbackUriBuilder;
import no.vg.pluss.services.utils.DateHelper;
import no.vg.pluss.user.AsynctaskWithLoader;
import no.vg.pluss.user.ProfileActivity;
import no.vg.pluss.utils.FontHelper;

import org.joda.time.DateTime;

public class MenuActivity extends Activity {

	/**
	 * The name keeps the layout's text when no user is cached; the date is always the current
	 * time, formatted by DateHelper.
	 */
	private void initUserText() {
		TextView name = (TextView) findViewById(R.id.userName);
		TextView date = (TextView) findViewById(R.id.date);
		if (ServiceFactory.getUserService().getCachedUser() != null) {
			name.setText(ServiceFactory.getUserService().getCachedUser().getFormattedName());
		}
		date.setText(DateHelper.getStringForDateTime(DateTime.now()));
	}

	/**
	 * Appends a space and the installed versionName to the label text the layout already holds; if
	 * the package lookup fails, the label is left unchanged.
	 */
	private void setVersionName() {
		try {
			((TextView) findViewById(R.id.version)).setText(((TextView) findViewById(R.id.version)).getText() + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startURLScheme(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		startActivity(intent);

	}

	/**
	 * Builds the feedback URL off the main thread inside AsynctaskWithLoader. Any exception
	 * becomes a null result, which onPostExecute turns into an error dialog instead of opening the
	 * browser. The transparent-background extra makes InternalBrowserActivity skip its white
	 * WebView background.
	 */
	public void feedbackClick(View v) {
		new AsynctaskWithLoader(this) {
			@Override
			protected Intent doInBackground(Void... params) {
				try {
					Intent intent = new Intent(MenuActivity.this, InternalBrowserActivity.class);
					intent.putExtra(InternalBrowserActivity.URL_TO_LOAD, new FeedbackUriBuilder().getUri(""));
					intent.putExtra(InternalBrowserActivity.USE_TRANSPARENT_BACKGROUND, true);
					intent.putExtra(InternalBrowserActivity.HEADING, "KONTAKT OSS");
					return intent;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Intent result) {
				super.onPostExecute(result);
				if (result != null) {
					startActivity(result);
					return;
				}

				DialogHandler.showMessageDialog(MenuActivity.this, "det skjedde en feil", MenuActivity.this.getString(R.string.error_edition_download_general), null);
			}

		}.execute((Void) null);
	}

	public void guideClick(View v) {
		Intent intent = new Intent(MenuActivity.this, InternalBrowserActivity.class);
		intent.putExtra(InternalBrowserActivity.URL_TO_LOAD, ServiceFactory.getConfigurationService().getConfigFromDiskOrCache().getGuideUrl());
		intent.putExtra(InternalBrowserActivity.HEADING, "GUIDE TIL VG+");
		startActivity(intent);

	}

	public void homescreenClick(View v) {
		startActivity(new Intent(MenuActivity.this, HomeScreenActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first in onCreate, before initUserText calls the user service.
		AppContextHolder.init(getApplicationContext());
		setContentView(R.layout.menu_activty);
		// Writes false under SHOULD_SHOW_BACK_ARROW in a preferences file of the same name each
		// time the menu is created; commit writes synchronously.
		getSharedPreferences("SHOULD_SHOW_BACK_ARROW", MODE_PRIVATE).edit().putBoolean("SHOULD_SHOW_BACK_ARROW", false).commit();
		initUserText();
		FontHelper.setGotham((ViewGroup) getWindow().getDecorView(), this);
		setVersionName();
	}

	public void profileClick(View v) {
		startActivity(new Intent(this, ProfileActivity.class));
	}

	/**
	 * The vgpluss: URI goes out as a plain ACTION_VIEW intent, so whichever activity the OS
	 * resolves for it opens the edition list.
	 */
	public void readEditionClick(View V) {
		startURLScheme("vgpluss://open/editions");
	}

	public void readSpecialEditionClick(View V) {
		startURLScheme("vgpluss://open/specialEditions");
	}

}
