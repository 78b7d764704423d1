/*
 * Shows an update prompt that cannot be cancelled. Its body text comes from the update message in
 * the cached configuration, the download button sends the user to the app's store listing, and the
 * feedback button builds an internal-browser intent off the main thread. onCreateView makes the
 * dialog non-cancelable before initTextFields runs, so the heading is always replaced with the
 * please-upgrade text.
 */
package no.vg.pluss.dialog;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.vg.pluss.InternalBrowserActivity;
import no.vg.pluss.R;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.implementations.FeedbackUriBuilder;
import no.vg.pluss.user.AsynctaskWithLoader;
import no.vg.pluss.utils.FontHelper;

public class UpdateDialogFragment extends DialogFragment {

    /**
     * Each click starts a new loader task: its background step builds the intent, and
     * onPostExecute either launches it or shows a message dialog.
     */
    private View.OnClickListener getFeedBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is given the activity, and the onPostExecute override below still calls
                // super, so whatever the base class does when the task finishes keeps running.
                new AsynctaskWithLoader(getActivity()) {

                    @Override
                    protected Intent doInBackground(Void... params) {
                        Intent intent = null;
                        try {
                            intent = new Intent(getActivity(), InternalBrowserActivity.class);
                            // The feedback URI is built from an empty string; an exception thrown
                            // from here on is caught and turns into a null result.
                            String urlToLoad = new FeedbackUriBuilder().getUri("");
                            intent.putExtra("URL_TO_LOAD", urlToLoad);
                            intent.putExtra("USE_TRANSPARENT_BACKGROUND", true);
                            intent.putExtra("HEADING", "KONTAKT OSS");
                            // A failure returns null, for which onPostExecute shows an error.
                            return intent;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Intent intent) {
                        super.onPostExecute(intent);
                        if (intent != null) {
                            startActivity(intent);
                            return;
                        }
                        // A null intent means building it threw, and the user then sees the
                        // general edition-download error text in a message dialog.
                        DialogHandler.showMessageDialog(getActivity(), "det skjedde en feil", getString(R.string.error_edition_download_general), null);
                    }
                }.execute();
            }
        };
    }

    private void initClickListeners(View root) {
        View downloadButton = root.findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Tries the market URI first, which the catch below handles when no store app
                    // can take it.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=no.vg.pluss")));
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed, open the store in a browser instead
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=no.vg.pluss")));
                }

            }
        });
        View feedback = root.findViewById(R.id.feedback);
        feedback.setOnClickListener(getFeedBackClickListener());
    }

    private void initTextFields(View root) {
        TextView text = (TextView)root.findViewById(R.id.contentText);
        // Assumes the configuration service already holds a cached configuration when the dialog
        // is built.
        text.setText(ServiceFactory.getConfigurationService().getCachedConfiguration().getUpdateMessage());

        // When called from onCreateView this is always true, because setCancelable(false) runs
        // just before; it only matters if cancelability is changed somewhere else.
        if (!isCancelable()) {
            TextView heading = (TextView)root.findViewById(R.id.heading);
            heading.setText(R.string.please_upgrade_dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.beta_finished_dialog, null);

        initClickListeners(root);

        FontHelper.setGotham((ViewGroup) root, getActivity());

        // This must come before initTextFields, which picks the heading from isCancelable().
        setCancelable(false);
        initTextFields(root);
        return root;
    }

}
