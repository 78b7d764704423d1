/*
 * Shows an untitled dialog, styled with DialogTheme, that holds only the progress layout; it has
 * no arguments, listeners or state.
 */
package no.vg.pluss.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.vg.pluss.R;

public class ProgressDialogFragment extends DialogFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from the container are applied.
		return inflater.inflate(R.layout.progress_dialog, null);
	}

}
