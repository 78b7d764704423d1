/*
 * Feeds the sections of one Edition into a SectionedBaseAdapter, which gets one header view per
 * section and one cell per article. Headers are LinearLayouts that wrap a
 * TextViewWIthBottomDivider tinted with the section's heading color and are built 55dp tall. Cells
 * are inflated from table_of_content_cell. Both kinds are reused when the passed view fits, then
 * refilled from the section list, which setItems can replace. A static helper gives the header
 * height in pixels, and hasUserAccessToArticle matches the user's subscriptions against an
 * article's access products.
 */
package no.vg.pluss.editiontoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.vg.pluss.R;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.edition.Section;
import no.vg.pluss.services.domain.user.Subscription;
import no.vg.pluss.services.domain.user.User;
import no.vg.pluss.utils.FontHelper;
import no.vg.pluss.views.SectionedBaseAdapter;
import no.vg.pluss.views.appbar.TextViewWIthBottomDivider;

class EditionListAdapter extends SectionedBaseAdapter {


	private Context context;
	private List<Section> items;
	/**
	 * Header height in dp; getSectionHeightInPixels converts it to pixels.
	 */
	private static float sectionHeight = 55;

	public EditionListAdapter(Edition edition, Context context) {
		this.items = edition.getSections();
		this.context = context;
	}


	private View createListCell(ArticleSummary articleSummary) {
		View cell = LayoutInflater.from(context).inflate(R.layout.table_of_content_cell, null);
		FontHelper.setGotham((ViewGroup) cell, context);
		FontHelper.setChronicleBlackOnTextView((TextView) cell.findViewById(R.id.heading), context);
		return cell;
	}

	private View createSectionedHeaderView(int section) {
		LinearLayout headerToReturn = new LinearLayout(context);
		final TextViewWIthBottomDivider textViewWIthBottomDivider = new TextViewWIthBottomDivider(context, items.get(section).getColorTintHeading());
		FontHelper.setGothamBookOnTextView(textViewWIthBottomDivider, context);
		int sectionHeightInPixels = getSectionHeightInPixels(context.getResources().getDisplayMetrics().density);
		headerToReturn.addView(textViewWIthBottomDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionHeightInPixels));
		headerToReturn.setBackgroundColor(context.getResources().getColor(R.color.allmost_white));
		return headerToReturn;
	}

	/**
	 * Multiplies the dp value by density and truncates; at density 3.0, 55dp becomes 165 pixels,
	 * and at 1.5 it becomes 82.
	 */
	public static int getSectionHeightInPixels(float density) {
		return (int) (sectionHeight *density);

	}

	/**
	 * The badge shows for free articles only when the user is not logged in. In every other case a
	 * visible badge is made INVISIBLE, so a recycled cell does not keep a badge it no longer
	 * needs.
	 */
	private void initBadge(ArticleSummary article, View cell) {
		View badge = cell.findViewById(R.id.badge);
		if (!ServiceFactory.getUserService().isLoggedIn() && article.isFree()) {
			badge.setVisibility(View.VISIBLE);
		}
		else if (badge.getVisibility() == View.VISIBLE) {
			badge.setVisibility(View.INVISIBLE);
		}
	}

	private void populateSectionedHeader(int section, final View convertView) {

		// Rewrites the header only when its shown text differs from the section title. The title
		// is shown upper-cased and colored with the section's tint.
		if (!((TextViewWIthBottomDivider) ((LinearLayout) convertView).getChildAt(0)).getText().equals(items.get(section).getTitle())) {
			((TextViewWIthBottomDivider) ((LinearLayout) convertView).getChildAt(0)).setText(items.get(section).getTitle().toUpperCase());
			((TextViewWIthBottomDivider) ((LinearLayout) convertView).getChildAt(0)).setTextColor(items.get(section).getColorTintHeading());
		}


	}

	@Override
	public int getCountForSection(int section) {
		return items.get(section).getArticles().size();
	}

	@Override
	public Object getItem(int section, int position) {
		return items.get(section).getArticles().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
		View cell;
		final ArticleSummary article = items.get(section).getArticles().get(position);
		// A passed view is reused only if it contains R.id.heading, as cells from
		// table_of_content_cell do; otherwise a new cell is inflated.
		if (convertView != null && convertView.findViewById(R.id.heading) != null) {
			cell = convertView;
		}
		else {
			cell = createListCell(items.get(section).getArticles().get(position));
		}
		((TextView) cell.findViewById(R.id.heading)).setText(article.getTitle());
		((TextView) cell.findViewById(R.id.sub)).setText(article.getExcerpt());
		initBadge(article, cell);

		return cell;
	}

	public List<Section> getItems() {
		return items;
	}

	@Override
	public int getSectionCount() {
		return items.size();
	}


	@Override
	public View getSectionHeaderView(final int section, View convertView, final ViewGroup parent) {
		View headerView;
		if (convertView == null) {
			headerView = createSectionedHeaderView(section);
		}
		else {
			headerView = convertView;
		}
		populateSectionedHeader(section, headerView);
		// Removes any click listener from the header, whether it is new or recycled.
		headerView.setOnClickListener(null);

		return headerView;
	}


	/**
	 * Returns true only for a logged-in user whose cached subscriptions include one whose family
	 * equals one of the article's access products. A user who is not logged in, or whose
	 * subscriptions are null, gets false.
	 */
	public boolean hasUserAccessToArticle(ArticleSummary article) {
		if (ServiceFactory.getUserService().isLoggedIn()) {
			User user = ServiceFactory.getUserService().getCachedUser();
			if (user.getSubscriptions() != null) {
				for (Subscription sub : user.getSubscriptions()) {
					String subProductName = sub.getFamily();
					for (String accessProduct : article.getAccessProducts()) {
						if (accessProduct.equals(subProductName)) {
							return true;
						}

					}

				}
			}
		}
		return false;
	}

	public void setItems(List<Section> items) {
		this.items = items;
	}
}
