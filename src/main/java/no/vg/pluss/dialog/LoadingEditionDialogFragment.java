/*
 * Starts downloading the edition whose id is in the arguments as soon as the fragment is created,
 * through the shared SingleEditionFetcher instance, and shows a non-cancelable loading dialog
 * meanwhile. On success it opens EditionTOCActivity and tells it whether this edition is the
 * newest known summary. On error it shows a network or general message and closes. Both listeners
 * stay registered on the fetcher until onDestroy, and the Cancel button cancels the fetcher's
 * download before closing.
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
import no.vg.pluss.editiontoc.EditionTOCActivity;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.domain.editionsummary.EditionSummary;
import no.vg.pluss.services.providers.NetworkException;
import no.vg.pluss.services.utils.LogUtil;
import no.vg.pluss.utils.FontHelper;

/**
 * Dialog shown while an edition is downloaded; opens its table of contents when done
 *
 */
public class LoadingEditionDialogFragment extends DialogFragment {
	/**
	 * Key for the id argument; the other loading dialogs read their article id and editions type
	 * id under it too.
	 */
	public static final String ID = "ARG_ARTICLE_ID";
	public static final String ARG_HEADER = "ARG_HEADER";
	public static final String ARG_MESSAGE = "ARG_MESSAGE";

	/**
	 * Runs from onCreate, not onCreateView, so the download starts once per fragment instance even
	 * if the view is rebuilt.
	 */
	private void fetchEdition() {
		Bundle arguments = getArguments();
		String editionId = arguments.getString(ID);
		// Listeners are registered on the singleton fetcher and keep this fragment reachable until
		// removed, at the latest in onDestroy.
		SingleEditionFetcher.getInstance().addEditionDownloadedListener(editionDownloadedListener);
		SingleEditionFetcher.getInstance().addEditionDownloadErrorListener(editionDownloadErrorListener);
		SingleEditionFetcher.getInstance().downloadEdition(editionId);
	}
	
	private SingleEditionFetcher.EditionDownloadErrorListener editionDownloadErrorListener = new SingleEditionFetcher.EditionDownloadErrorListener() {
		@Override
		public void onDownloadError(Exception e) {
			LogUtil.error("excep " +e.getMessage()+e.getCause());
			e.printStackTrace();
			// A NetworkException as the cause picks the network strings; any other failure picks
			// the general ones. No message is shown once the fragment is no longer added. The null
			// callback means nothing happens when the message closes.
			if(isAdded() && e.getCause() instanceof NetworkException){
				DialogHandler.showMessageDialog(
						getActivity(), 
						getString(R.string.error_network_download_edition), 
						getString(R.string.error_edition_download_network), 
						null);

			} else if(isAdded()){
				DialogHandler.showMessageDialog(
						getActivity(), 
						getString(R.string.error_download_edition), 
						getString(R.string.error_edition_download_general), 
						null);

			}
			// Runs in every case, so an error always closes the loading dialog.
			dismiss();
			
		}
	};


	private SingleEditionFetcher.EditionDownloadedListener editionDownloadedListener = getEditionDownloadeListener();

	private SingleEditionFetcher.EditionDownloadedListener getEditionDownloadeListener() {
		return new SingleEditionFetcher.EditionDownloadedListener() {
			@Override
			public void onNewEdition(Edition edition) {
				// When detached, the edition is ignored and the listener stays registered until
				// onDestroy.
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), EditionTOCActivity.class);
					intent.putExtra("ENABLE_NEW_EDITION_DIALOG", isCurrentlyTheNewestEdition(edition));
					
					getActivity().startActivity(intent);
					// Only the downloaded listener is removed here; the error listener stays until
					// onDestroy.
					SingleEditionFetcher.getInstance().removeEditionUpdatedListener(this);
					dismiss();
				}
			}
		};
	}
	
	private void initOkClickListeners(View rootView) {
		Button button = (Button) rootView.findViewById(R.id.cancel);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleEditionFetcher.getInstance().cancelDowload();
				dismiss();
			}
		});
		
	}
	
	private void initTextfields(View rootView, Bundle arguments) {
		((TextView) rootView.findViewById(R.id.heading)).setText(arguments.getString(ARG_HEADER).toUpperCase());
		((TextView) rootView.findViewById(R.id.contentText)).setText(arguments.getString(ARG_MESSAGE));
	}
	
	/**
	 * Compares against the first summary for the fetcher's current editions type. For example, if
	 * that entry's edition id equals this edition's id, the flag is true. It needs summaries
	 * loaded for that type with at least one entry.
	 */
	private boolean isCurrentlyTheNewestEdition(Edition edition) {
		EditionSummaries summaries = EditionsSummaryFetcher.getInstance().getEditionsSummaries(EditionsSummaryFetcher.getInstance().getEditionsTypeId());
		EditionSummary summary = summaries.getEditionSummaries().get(0);
		return edition.getEditionId().equals(summary.getEditionId());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
		// Only the Cancel button, or a finished download, closes it; back press and outside taps
		// do not.
		setCancelable(false);
		fetchEdition();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing both here covers the case where neither success nor error arrived, such as
		// after Cancel.
		SingleEditionFetcher.getInstance().removeEditionUpdatedListener(editionDownloadedListener);
		SingleEditionFetcher.getInstance().removeEditionDownloadErrorListener(editionDownloadErrorListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.loading_edition_dialog, null);
 		initTextfields(rootView, getArguments());
		initOkClickListeners(rootView);
		
		FontHelper.setGotham((ViewGroup)rootView, getActivity());
		FontHelper.setGothamLight((TextView) rootView.findViewById(R.id.heading), getActivity());
		return rootView;
	}	

}
