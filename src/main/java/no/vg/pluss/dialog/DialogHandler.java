/*
 * Shows the app's dialog fragments through static helpers. Each helper adds a new fragment to a
 * FragmentManager with commitAllowingStateLoss, so a call made after the activity saved its state
 * still goes through, but the dialog may not survive a restore. The loading dialogs get header,
 * message and an id in their arguments. Each one also gets the caller's DismissDialog in a package
 * field before the commit. The edition-list variant turns a failed download into a message dialog
 * and holds back the caller's callback until that message closes.
 */
package no.vg.pluss.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import no.vg.pluss.R;
import no.vg.pluss.services.providers.NetworkException;

/**
 * Class for showing custom alert messages using dialog fragments
 *
 */
public class DialogHandler {

	/**
	 * Tag shared by showDialog and showProgressDialog, so both kinds of fragment are added under
	 * the same tag.
	 */
	private static final String PROGRESS_DIALOG = "PROGRESS_DIALOG";
		
	/**
	 * Callback run after a dialog from this class is dismissed; every show method here accepts
	 * null for it.
	 */
	public static interface DismissDialog{
		void onDismissDialog();
	}

	private static Bundle makeArgumentBundle(String header, String message, String text) {
		Bundle args = new Bundle();
		args.putString(ChoiceDialogFragment.ARG_HEADER, header);
		args.putString(ChoiceDialogFragment.ARG_MESSAGE, message);
		args.putString(ChoiceDialogFragment.ARG_TEXT, text);
		return args;
	}
	
	/**
	 * The id goes under LoadingEditionDialogFragment.ID whether it is an article id, an edition id
	 * or an editions type id, and each loading fragment reads it back under that key.
	 */
	private static Bundle makeLoadingArgumentBundle(String header, String message, String id){
		Bundle args = new Bundle();
		args.putString(ChoiceDialogFragment.ARG_HEADER, header);
		args.putString(ChoiceDialogFragment.ARG_MESSAGE, message);
		args.putString(LoadingEditionDialogFragment.ID, id);
		return args;
	}
	
	public static void showDialog(Activity activity, Fragment fragment){
		FragmentManager fm = activity.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(fragment, PROGRESS_DIALOG);
		ft.commitAllowingStateLoss();
	}
		
	/**
	 * The dialogs added here are public static classes, so the system can recreate them from their
	 * arguments; the listener is not saved with them, so a recreated dialog no longer calls it.
	 */
	public static class MessageDialog extends MessageDialogFragment {
		DismissDialog dismissDialog;

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The DialogFragment handling runs first, so the fragment is already closing when the
			// caller's callback runs.
			super.onDismiss(dialog);
			if (dismissDialog != null) {
				dismissDialog.onDismissDialog();
			}
		}
	}

	/**
	 * Each call adds a new fragment, so repeated calls stack several message dialogs under the
	 * same tag instead of replacing one.
	 */
	private static void showDialogMessge( FragmentManager fm, Bundle args, final DismissDialog dismissDialog) {
		MessageDialog fragment = new MessageDialog();
		fragment.dismissDialog = dismissDialog;
		fragment.setArguments(args);
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(fragment, "MESSAGE_DIALOG");
		ft.commitAllowingStateLoss();
	}
	
	public static class LoadingArticleDialog extends LoadingArticleDialogFragment {
		DismissDialog dismissDialog;

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if(dismissDialog != null){
				dismissDialog.onDismissDialog();
			}
		}
	}

	public static void showLoadingArticleDialog(FragmentManager fm, final DismissDialog dismissDialog, String header, String message, String articleId){
		
		LoadingArticleDialog fragment = new LoadingArticleDialog();
		fragment.dismissDialog = dismissDialog;
		fragment.setArguments(makeLoadingArgumentBundle(header, message, articleId));
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(fragment, "LOADING_ARTICLE_DIALOG");
		ft.commitAllowingStateLoss();
	}

	public static class LoadingEditionDialog extends LoadingEditionDialogFragment {
		DismissDialog dismissDialog;

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if(dismissDialog != null){
				dismissDialog.onDismissDialog();
			}
		}
	}

	public static void showLoadingEditionDialog(FragmentManager fm, final DismissDialog dismissDialog, String header, String message, String editionId) {
		LoadingEditionDialog fragment = new LoadingEditionDialog();
		fragment.dismissDialog = dismissDialog;
		fragment.setArguments(makeLoadingArgumentBundle(header, message, editionId));
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(fragment, "LOADING_EDITION_DIALOG");
		ft.commitAllowingStateLoss();
	}
	
	public static class LoadingEditionListDialog extends LoadingLastEditionsDialogFragment {
		DismissDialog dismissDialog;

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// The error listener sets isErrorState just before it calls dismiss. So a failed
			// download takes this branch, and a cancel or a success goes straight to the caller's
			// callback.
			if(isErrorState()){
				handleEditionLoadingError();
			}else if (dismissDialog != null) {
				dismissDialog.onDismissDialog();
			}
		}

		private void handleEditionLoadingError() {
			// Wraps the caller's callback so it runs when the error message closes instead of when
			// this loading dialog closes.
			DismissDialog dismissListener = new DismissDialog() {
				
				@Override
				public void onDismissDialog() {
					if (dismissDialog != null) {
						dismissDialog.onDismissDialog();
					}
				}
			};
			// getException is non-null here because it is assigned together with the error flag.
			// When the fragment is no longer added, neither branch runs, so no message is shown
			// and the wrapped callback is not called.
			if(isAdded() && getException().getCause() instanceof NetworkException){
				showMessageDialog(
						getActivity(),
						getString(R.string.error_network_download_edition),
						getString(R.string.error_edition_download_network),
						dismissListener);

			} else if(isAdded()){
				showMessageDialog(
						getActivity(),
						getString(R.string.error_download_edition),
						getString(R.string.error_edition_download_general),
						dismissListener);
			}
		}
	}

	public static void showLoadingEditionListDialog(FragmentManager fm, final DismissDialog dismissDialog, String header, String message, String editionsTypeId){
		LoadingEditionListDialog fragment = new LoadingEditionListDialog();
		fragment.dismissDialog = dismissDialog;
		fragment.setArguments(makeLoadingArgumentBundle(header, message, editionsTypeId));
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(fragment, "LOADING_EDITIONS_LIST_DIALOG");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * A null activity makes this a no-op, so the callback is not called either.
	 */
	public static void showMessageDialog(Activity activity, String header, String message, DismissDialog dialog){
		if(activity != null){
			showDialogMessge(activity.getFragmentManager(), makeArgumentBundle(header, message, ""), dialog);
		}
	}
	
	public static ProgressDialogFragment showProgressDialog(Activity activity){
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		FragmentManager fm = activity.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dialog, PROGRESS_DIALOG);
		ft.commitAllowingStateLoss();
		// The commit is only scheduled, so the dialog is not created yet and still picks up this
		// flag when it is.
		dialog.setCancelable(false);
		return dialog;
	}
		
}
