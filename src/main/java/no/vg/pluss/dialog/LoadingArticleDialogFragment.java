/*
 * Shows a non-cancelable loading dialog while a SingleArticlePoller fetches the article whose id
 * is in the arguments. It then wraps the article in a fake edition and starts
 * FakeEditionBrowseActivity from the host activity. The poller is created in onCreateView and
 * stopped on success, on error, on Cancel and in onDestroyView, so each view gets its own poller.
 * On error, an article fetched earlier is still opened; otherwise a message dialog is shown, and
 * closing that message dismisses this one.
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
import no.vg.pluss.browsearticles.FakeEditionBrowseActivity;
import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.model.IVYEdition;
import no.vg.pluss.polling.SingleArticlePoller;
import no.vg.pluss.services.providers.NetworkException;
import no.vg.pluss.utils.FontHelper;

/**
 * Dialog shown while a single article is loaded; opens the article in a fake edition when it arrives
 *
 */
public class LoadingArticleDialogFragment extends DialogFragment {
	
	/**
	 * Keys match those written by DialogHandler; the header must be present, since initTextfields
	 * upper-cases it.
	 */
	public static final String ARG_HEADER = "ARG_HEADER";
	public static final String ARG_MESSAGE = "ARG_MESSAGE";

	/**
	 * Used both for a normal update and, from the error listener, to open the article the poller
	 * already holds. It reads singleArticlePoller, so it relies on fetchArticles having run first.
	 */
	SingleArticlePoller.SingleArticleUpdatedListener articleUpdatedListener = new SingleArticlePoller.SingleArticleUpdatedListener() {
		
		@Override
		public void onSingleArticleUpdatedListener(IVYArticle article) {
			if(getActivity() != null){
				IVYEdition fakeEdition = singleArticlePoller.createFakeEdition(article); 
				Intent intent = new Intent(getActivity(), FakeEditionBrowseActivity.class);
				intent.putExtra("FAKE_IVY_EDITION_KEY", fakeEdition);
				// startActivityForResult is called on the host activity with request code 1, so
				// any result goes to that activity and not to this dialog.
				getActivity().startActivityForResult(intent , 1);	
			}
			// Runs even when detached, so polling stops whether or not the article could be
			// opened.
			singleArticlePoller.stopPolling();
			dismiss();
		}
	};


	private SingleArticlePoller singleArticlePoller;
	
	private void initOkClickListeners(View rootView) {
		Button button = (Button) rootView.findViewById(R.id.cancel);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				singleArticlePoller.stopPolling();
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
		// Polling starts each time the view is created and stops when it is destroyed.
		fetchArticles(getArguments());
		return rootView;
	}	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		singleArticlePoller.stopPolling();
	}

	void fetchArticles(Bundle arguments) {
		singleArticlePoller = new SingleArticlePoller();
		singleArticlePoller.setSingleArticleErrorListener(getErrorListener());
		singleArticlePoller.setSingleArticleUpdatedListener(articleUpdatedListener);
		// makeLoadingArgumentBundle stores the article id under this shared key.
		String articleId = arguments.getString(LoadingEditionDialogFragment.ID);
		singleArticlePoller.startPolling(articleId, false);
	}
	
	public SingleArticlePoller.SingleArticleErrorListener getErrorListener(){
		return new SingleArticlePoller.SingleArticleErrorListener(){
			
			@Override
			public void onSingleArticleErrorListener(Exception e) {
				// The message's OK closes this dialog, so its dismiss listener runs after the
				// message was seen.
				DialogHandler.DismissDialog dismissOnOk = new DialogHandler.DismissDialog() {
					@Override
					public void onDismissDialog() {
						dismiss();
					}
				};
				if (getActivity() != null) {				
					// A held article means an earlier poll succeeded, so it is opened instead of
					// reporting the error. For example, a network drop after the first fetch still
					// shows the article.
					if(singleArticlePoller.getCurrentArticle() != null){
						articleUpdatedListener.onSingleArticleUpdatedListener(singleArticlePoller.getMappedArticleIvyArticle());
					}else if (isAdded() && e.getCause() instanceof NetworkException) {
						DialogHandler.showMessageDialog(
								getActivity(), 
								getString(R.string.error_network_download_edition), 
								getString(R.string.error_edition_download_network), 
								dismissOnOk);

					} else if(isAdded()){
						DialogHandler.showMessageDialog(
								getActivity(), 
								getString(R.string.error_download_edition), 
								getString(R.string.error_edition_download_general), 
								dismissOnOk);

					}
				}
				// Runs for every branch, including when detached, so the poller never outlives the
				// dialog. Without a message shown, the dialog closes at once.
				singleArticlePoller.stopPolling();
				// When a message was shown, the dialog stays open until the message's OK closes it
				// through dismissOnOk.
				if (!isAdded() || singleArticlePoller.getCurrentArticle() != null) {
					dismiss();
				}
			}
		};
	}
}
