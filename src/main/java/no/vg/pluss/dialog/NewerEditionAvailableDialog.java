/*
 * Tells the user that a newer edition exists, using the choice-dialog base class for the layout
 * and the two buttons. The edition id is read from the EDITION_KEY argument in onCreate, and the
 * OK action later builds an in-app link from it. setCancelable(false) stops back presses and
 * outside touches from closing the dialog, so only its buttons close it.
 */
package no.vg.pluss.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;

public class NewerEditionAvailableDialog extends ChoiceDialogFragment {

    public static final String EDITION_KEY = "EDITION_KEY";
    private String newEditionId;

    @Override
    protected CharSequence getHeaderText() {
        return getString(R.string.dialog_new_edition_heading);
    }

    @Override
    protected CharSequence getMessageText() {
        return getString(R.string.dialog_new_edition_available);
    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // This is the only place the id is read, and onOKClick depends on it, so the arguments
        // must carry EDITION_KEY.
        newEditionId = getArguments().getString(EDITION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the flag every time the view is built, before the base class inflates the layout.
        URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(getActivity().getApplicationContext(), false);

        final View root = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView)root.findViewById(R.id.cancel)).setText("Senere");
        return root;
    }

    @Override
    protected void onOKClick() {
        // Opens the edition through the app's own URI scheme; for example, id 42 becomes
        // .../open/edition/42/.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vgpluss://open/edition/" + newEditionId + "/")));
        dismiss();
    }
}
