/*
 * Specializes the two-button choice dialog for an expired login. It shows the app name as header
 * and a logged-out message, and relabels the buttons to close or log in again. Since it is not
 * cancelable, only these buttons dismiss it.
 */
package no.vg.pluss.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.utils.SPIDIntents;

/**
 * Dialog telling the user that the login is no longer valid
 *
 */
public class LoggedOutSecurityDialog extends ChoiceDialogFragment {

	@Override
	protected CharSequence getHeaderText() {
		return getString(R.string.app_name);
	}

	@Override
	protected CharSequence getMessageText() {
		return getString(R.string.logged_out_dialog_text);
	}

	@Override
	protected void onCancelClick() {
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass builds the view and binds both buttons first, so only their labels change
		// here.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		((TextView)rootView.findViewById(R.id.cancel)).setText(getString(R.string.close));
		((TextView)rootView.findViewById(R.id.ok)).setText(getString(R.string.log_in_again));
  		return rootView;
	 }
	
	@Override
	protected void onOKClick() {
		// getLoginIntent builds the login intent in a task and starts it itself.
		SPIDIntents.getLoginIntent(getActivity());
		// The dialog closes right after login is started, whatever the login's outcome.
		dismiss();
	}
}
