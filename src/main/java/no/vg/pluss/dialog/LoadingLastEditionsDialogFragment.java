/*
 * Shows a non-cancelable loading dialog while EditionsSummaryFetcher downloads the edition
 * summaries for the editions type id in its arguments, then opens EditionPickerActivity. The
 * request carries the last-modified timestamp of any summaries already held for that type. A
 * download error is not reported here: it is stored with an error flag and the dialog is
 * dismissed. The subclass in DialogHandler then reads getException and isErrorState in onDismiss
 * and shows the message.
 */
package no.vg.pluss.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.editionfetcher.EditionsSummaryFetcher;
import no.vg.pluss.editionfetcher.SingleEditionFetcher;
import no.vg.pluss.editionpicker.EditionPickerActivity;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.utils.FontHelper;

/**
 * Dialog shown while the list of latest editions is downloaded; opens the edition picker when done
 *
 */
public class LoadingLastEditionsDialogFragment extends DialogFragment {
	public static final String ARG_HEADER = "ARG_HEADER";
	public static final String ARG_MESSAGE = "ARG_MESSAGE";

	private EditionsSummaryFetcher.EditionSummariesDownloadedListener editionDownloadedListener = new EditionsSummaryFetcher.EditionSummariesDownloadedListener() {
		
		@Override
		public void onNewEdition(EditionSummaries editionSummaries, boolean isFromCache) {
			// When detached, the result is ignored and the dialog is not dismissed.
			if (getActivity() == null) {
				return;
			}
			Intent intent = new Intent(getActivity(), EditionPickerActivity.class);
			// isFromCache is ignored; the picker opens for cached and fresh results alike.
			startActivity(intent);
			dismiss();
		}
	}; 
		

	/**
	 * Returns the held summaries' timestamp, or an empty string when none are held for this type.
	 */
	private String getlastModifiedTimestamp(String editionsTypeId) {
		if(EditionsSummaryFetcher.getInstance().getEditionsSummaries(editionsTypeId) == null){
			return "";			
		} else {
			return EditionsSummaryFetcher.getInstance().getEditionsSummaries(editionsTypeId).getLastModifiedtimestamp();
		}
	}

	
	private void initOkClickListeners(View rootView) {
		Button button = (Button) rootView.findViewById(R.id.cancel);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; the error flag stays false, so DialogHandler's
				// subclass calls the caller's callback directly.
				dismiss();
			}
		});
		
	}
	
	private void initTextfields(View rootView, Bundle arguments) {
		((TextView) rootView.findViewById(R.id.heading)).setText(arguments.getString(ARG_HEADER).toUpperCase());
		((TextView) rootView.findViewById(R.id.contentText)).setText(arguments.getString(ARG_MESSAGE));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.loading_edition_dialog, null);
 		initTextfields(rootView, getArguments());
		initOkClickListeners(rootView);
		
		FontHelper.setGotham((ViewGroup)rootView, getActivity());
		FontHelper.setGothamLight((TextView) rootView.findViewById(R.id.heading), getActivity());
		fetchEditions(getArguments());
		return rootView;
	}	

	/**
	 * Called from onCreateView, so each new view starts another download and registers both
	 * listeners again.
	 */
	void fetchEditions(Bundle arguments) {
		EditionsSummaryFetcher.getInstance().addEditionsDownloadedListener(editionDownloadedListener);
		String editionsTypeId = arguments.getString(LoadingEditionDialogFragment.ID);
		EditionsSummaryFetcher.getInstance().addEditionsDownloadErrorListener(getEditionErrorListener());
		EditionsSummaryFetcher.getInstance().downloadEditionSummaries(getlastModifiedTimestamp(editionsTypeId), editionsTypeId );
	}
	
	private Exception exception;
	boolean isErrorState;

	/**
	 * Makes a new listener object on each call.
	 */
	public SingleEditionFetcher.EditionDownloadErrorListener getEditionErrorListener(){
		return new SingleEditionFetcher.EditionDownloadErrorListener(){
			
			@Override
			public void onDownloadError(Exception e) {
				// Both fields are set before dismiss, so onDismiss already sees the failure.
				exception = e;
				isErrorState = true;
				dismiss();
			}
		};
	}

	public Exception getException() {
		return exception;
	}

	public boolean isErrorState() {
		return isErrorState;
	}


}
