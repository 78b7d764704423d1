/*
 * Shows a one-button message dialog whose header and message come from the fragment's arguments,
 * with the header shown in upper case and the OK button closing the dialog. The text is filled in
 * before the fonts are applied, and the heading gets its own font after the whole tree has been
 * styled.
 */
package no.vg.pluss.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.utils.FontHelper;

public class MessageDialogFragment extends DialogFragment {

	public static final String ARG_MESSAGE = "ARG_MESSAGE";
	public static final String ARG_TEXT = "ARG_TEXT";
	public static final String ARG_HEADER = "ARG_HEADER";

	/**
	 * Wires the layout's ok button so a tap closes the dialog and does nothing else.
	 */
	private void initOkClickListeners(View root) {
		Button ok = (Button)root.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initTextfields(View root, Bundle args) {
		TextView heading = (TextView)root.findViewById(R.id.heading);
		// The arguments must hold an ARG_HEADER string, since its value is uppercased before it is
		// displayed.
		heading.setText((args.getString(ARG_HEADER).toUpperCase()));
		TextView text = (TextView)root.findViewById(R.id.contentText);
		text.setText(args.getString(ARG_MESSAGE));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.message_dialog, null);

		initTextfields(root, getArguments());
		initOkClickListeners(root);

        FontHelper.setGotham((ViewGroup)root, getActivity());
        // Runs after the tree-wide setGotham call, so this is the last typeface set on the
        // heading.
        FontHelper.setGothamLight((TextView)root.findViewById(R.id.heading), getActivity());
		return root;
	}

}
