package no.vg.pluss.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.utils.FontHelper;

/**
 *  Class representing a dialog that is asking the user to make a choice between two options. 
 *  
 *  When creating a specialized class representing an actual dialog you extend this class and override one or more of:
 *  onOKClick and onCancelClick to get the messages 
 *  getHeaderText and getMessageText to set the texts
 *  
 */
public class ChoiceDialogFragment extends DialogFragment {

	/**
	 * Argument keys shared with the loading dialogs, which define the same strings;
	 * ChoiceDialogFragment itself never reads them, its texts come from getHeaderText and
	 * getMessageText.
	 */
	public static final String ARG_HEADER = "ARG_HEADER";
	public static final String ARG_MESSAGE = "ARG_MESSAGE";
	public static final String ARG_TEXT = "ARG_TEXT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is created, for the no-title theme
		// to take effect.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the dialog window supplies the container, so layout params
		// from the root are not applied.
		View rootView = inflater.inflate(R.layout.choice_dialog, null);
 		initTextfields(rootView, getArguments());
		initOkClickListeners(rootView);
		// All text views get the regular font first; the heading is then overridden with the light
		// variant, so the order of these two calls matters.
		FontHelper.setGotham((ViewGroup)rootView, getActivity());
		FontHelper.setGothamLight((TextView) rootView.findViewById(R.id.heading), getActivity());
		return rootView;
	}
	
			
	private void initOkClickListeners(View rootView) {
		rootView.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKClick();
			}			
		});
		rootView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClick();
			}			
		});
		
	}
	
	/**
	 *   Override in subclass to execute a specific action for OK, default action does nothing
	 */
	protected void onOKClick() {}

	/**
	 *   Override in subclass to execute a specific action for Cancel, default action does nothing
	 */
	protected void onCancelClick() {}

	/**
	 * The arguments bundle is ignored; texts come only from the overridable getters.
	 */
	private void initTextfields(View rootView, Bundle arguments) {
		((TextView) rootView.findViewById(R.id.heading)).setText(getHeaderText());
		((TextView) rootView.findViewById(R.id.contentText)).setText(getMessageText());
	}

	/**
	 * Override with the header to use
	 * @return CharSequence with the text to show in the header
	 */
	protected CharSequence getHeaderText() {
		// Null leaves the heading empty.
		return null;
	}

	/** 
	 * Override with the message to use
	 * @return	CharSequence with the text to show as message info body
	 */
	protected CharSequence getMessageText() {
		return null;
	}

}
