/*
 * Shows a custom share chooser. share() asks the PackageManager for activities that accept
 * ACTION_SEND with text/plain, drops Facebook or Twitter entries that have no body to send, and
 * lists the rest in a grid inside an AlertDialog. ShareIntentAdapter reads that filtered list and
 * the inflater that share() sets. Tapping an item calls onItemClick, which sends an explicit
 * intent to that activity with the body chosen by package name, records the share with
 * CommonTracker and dismisses the dialog. Nothing is shown when no activity accepts plain text.
 */
package no.vg.pluss.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.vg.pluss.R;
import no.vg.pluss.statistics.CommonTracker;

public class ShareHelper implements AdapterView.OnItemClickListener {
	private static final String TAG = ShareHelper.class.getSimpleName();
	private int mMaxColumns;
	private Dialog mDialog;
	private GridView mGrid;
	private LayoutInflater mInflater;
	private Activity mContext;

	private ShareIntentAdapter mAdapter;

	private List<ResolveInfo> plainTextActivities;

	/**
	 * The package-names of the apps on this device that will accept HTML in the share intent.
	 */
	private Set<String> htmlActivitiesPackages;

	private String subject;

	private String textbody;
	
	private static final int MAX_SHARE_COLUMNS = 2;

	private String shareArticleId;

	/**
	 * Body used when sharing to the Facebook app.
	 */
	private String facebookBody;

	/**
	 * Body used when sharing to the Twitter app.
	 */
	private String twitterBody;

	public ShareHelper(Activity context, String subject, String textbody, String shareArticleId, String twitterBody, String facebookBody) {
		mContext = context;
		this.subject = subject;
		this.textbody = textbody;
		this.shareArticleId = shareArticleId;
		this.twitterBody = twitterBody;
		this.facebookBody = facebookBody;
	}

	/**
	 * Checks whether the app is in {@link #htmlActivitiesPackages}.
	 */
	private boolean isAppThatCanShareHtml(ResolveInfo resolveInfo) {
		return htmlActivitiesPackages.contains(resolveInfo.activityInfo.packageName);
	}

	private boolean isFacebookApp(ResolveInfo resolveInfo) {
		// A plain substring test on the package name, so for example "com.facebook.katana"
		// matches. Facebook is tested before Twitter wherever both are checked, so a name
		// containing both counts as Facebook.
		return resolveInfo.activityInfo.packageName.contains("facebook");
	}

	private boolean isTwitterApp(ResolveInfo resolveInfo) {
		return resolveInfo.activityInfo.packageName.contains("twitter");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo info = mAdapter.getItem(position);

		Intent intent = new Intent(Intent.ACTION_SEND);
		// setClassName makes the intent explicit, so it goes straight to the tapped activity
		// without a second system chooser.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_TITLE, subject);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		if (isFacebookApp(info)) {
			intent.putExtra(Intent.EXTRA_TEXT, facebookBody);
		} else if (isTwitterApp(info)) {
			intent.putExtra(Intent.EXTRA_TEXT, twitterBody);
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, textbody);
		}

		Log.d(TAG, info.activityInfo.packageName);
		mContext.startActivity(intent);

		// The label recorded is the activity's own label, which can differ from the application
		// label shown in the grid.
		CommonTracker.getInstance().trackShareArticleId(shareArticleId, subject, info.activityInfo.loadLabel(mContext.getPackageManager()).toString());

		// mDialog is set in share() before the grid can receive clicks, so it is not null here.
		mDialog.dismiss();
	}

	/**
	 * Removes any facebook or twitter activities if we have no body for them.
	 */
	List<ResolveInfo> removeShareActivitiesWeHaveNoDataFor(List<ResolveInfo> in) {
		// Returns a new list and keeps the input's order. For example, [mail, facebook, twitter]
		// with only twitterBody set gives [mail, twitter].
		List<ResolveInfo> out = new ArrayList<>();

		for (ResolveInfo info : in) {
			if (isFacebookApp(info)) {
				if (facebookBody != null) {
					out.add(info);
				}
			} else if (isTwitterApp(info)) {
				if (twitterBody != null) {
					out.add(info);
				}
			} else {
				out.add(info);
			}
		}

		return out;
	}

	public void share() {
		mInflater = LayoutInflater.from(mContext);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		PackageManager pm = mContext.getPackageManager();
		plainTextActivities = pm.queryIntentActivities(intent, 0);

		// only show the share dialog if plain text can be shared
		if (plainTextActivities.size() > 0) {
			// grab all the activities that accepts html (on this device)...
			htmlActivitiesPackages = new HashSet<>();
			// Reuses the same ACTION_SEND intent with only its type changed, so this second query
			// finds the html handlers.
			intent.setType("text/html");
			List<ResolveInfo> htmlSharingActivities = pm.queryIntentActivities(intent, 0);
			for (ResolveInfo info : htmlSharingActivities) {
				htmlActivitiesPackages.add(info.activityInfo.packageName);
			}

			// Filtering runs after the size check, so the grid can still be empty when the only
			// entries were Facebook or Twitter apps without a body.
			plainTextActivities = removeShareActivitiesWeHaveNoDataFor(plainTextActivities);


			mAdapter = new ShareIntentAdapter();

			View rootView = mInflater.inflate(R.layout.dialog_share_us_chooser, null);

			mGrid = (GridView) rootView.findViewById(R.id.resolver_grid);
			mGrid.setAdapter(mAdapter);
			mGrid.setOnItemClickListener(this);

			mMaxColumns = MAX_SHARE_COLUMNS;

			// The column count is the number of apps capped at 2. For example, 1 app gives 1
			// column, and 5 apps give 2 columns over 3 rows.
			mGrid.setNumColumns(Math.min(plainTextActivities.size(), mMaxColumns));

			AlertDialog.Builder ab;
			// The Builder constructor that takes a theme exists from Honeycomb on; older devices
			// get the default dialog theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			} else {
				ab = new AlertDialog.Builder(mContext);
			}
			ab.setTitle(R.string.share_dialog_heading);
			ab.setView(rootView);

			mDialog = ab.create();
			mDialog.show();
		}
	}


	/**
	 * Backs the grid directly with plainTextActivities, so grid position n is element n of that
	 * list and onItemClick's getItem returns the tapped entry.
	 */
	public class ShareIntentAdapter extends BaseAdapter {

		private final void bindView(View view, ResolveInfo info) {
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			ImageView icon = (ImageView) view.findViewById(android.R.id.icon);

			text.setText(info.activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
			icon.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
		}

		@Override
		public int getCount() {
			// Reports zero items while the list is still null, before share() has filled it.
			return plainTextActivities != null ? plainTextActivities.size() : 0;
		}

		@Override
		public ResolveInfo getItem(int position) {
			return plainTextActivities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			// Reuses a recycled view when the GridView offers one and inflates griditem_share_us
			// only otherwise. bindView rewrites both the label and the icon each time, so a
			// recycled view never shows the previous app.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.griditem_share_us, parent, false);
			} else {
				view = convertView;
			}

			bindView(view, plainTextActivities.get(position));
			return view;
		}
	}
}
