/*
 * Turns an EditionSummaries object into list rows that show an edition's title, featured article
 * title, cover image and free icon. getView reuses recycled rows and does the costly setup
 * (inflation, image sizing and fonts) only for new rows. It then fills the text, image URL and
 * icon on every call. Each call reads items straight from the wrapped EditionSummaries.
 */
package no.vg.pluss.editionpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.vg.pluss.R;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.domain.editionsummary.EditionSummary;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.utils.ImageOperationQueue;
import no.vg.pluss.views.AdvancedNetworkImageView;

public class EditionPickerAdapter extends BaseAdapter {
    private EditionSummaries editionsSummaries;

    public EditionPickerAdapter(EditionSummaries editionsSummaries,Context context) {
        this.editionsSummaries = editionsSummaries;
    }

    /**
     * Switches the icon only between VISIBLE and INVISIBLE, and only when its current state
     * disagrees with the summary's free flag. INVISIBLE keeps the icon's space, so the row layout
     * does not shift. An icon in any other state is left as it is.
     */
    private void setFreeIconVisibility(View view,EditionSummary summary) {
        ImageView freeIcon = (ImageView) view.findViewById(R.id.free_icon);
        if(summary.isIsfree() && freeIcon.getVisibility() == View.INVISIBLE) {
            freeIcon.setVisibility(View.VISIBLE);
        }
        else if(!summary.isIsfree() && freeIcon.getVisibility() == View.VISIBLE) {
            freeIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        return editionsSummaries.getEditionSummaries().size();
    }

    @Override
    public Object getItem(int i) {
        return editionsSummaries.getEditionSummaries().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EditionSummary summary = editionsSummaries.getEditionSummaries().get(i);
        View rowView = view;
        if(rowView == null) {
            rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edition_summary_list_item, null, false);

            AdvancedNetworkImageView image = (AdvancedNetworkImageView) rowView.findViewById(R.id.editionImage);
            // The image fills the row's width. Its height is 75% of the screen width minus twice
            // the row's left padding; with a 1080-pixel screen and 16-pixel padding that is 810 -
            // 32 = 778 pixels.
            image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, -rowView.getPaddingLeft()*2 +((int) (viewGroup.getResources().getDisplayMetrics().widthPixels*0.75f))));
            FontHelper.setGotham((ViewGroup) rowView,viewGroup.getContext());
        }

        TextView heading = (TextView) rowView.findViewById(R.id.editionHeading);
        heading.setText(summary.getEditionTitle());

        TextView subText = (TextView) rowView.findViewById(R.id.editionSubtext);
        subText.setText(summary.getFeaturedArticleTitle());
        AdvancedNetworkImageView image = (AdvancedNetworkImageView) rowView.findViewById(R.id.editionImage);
        // Set on every call, recycled rows included, so a reused row loads the new cover. The
        // fallback drawable shows when loading fails.
        image.setImageUrl(summary.getCoverImageUrl(), ImageOperationQueue.getImageLoader());
        image.setErrorImageResId(R.drawable.fallback_table_of_contents_headerimage);
        setFreeIconVisibility(rowView,summary);
        return rowView;
    }
}
