/*
 * Shows a list of Account rows and narrows it by case-insensitive text search; an account with no
 * account name is drawn as a separator row. The adapter holds two lists: allAccounts, the full
 * list given to the constructor, and accounts, the list on screen. Both start as the same list.
 * getFilter creates one CelebrityFilter on first use. Its performFiltering builds the matching
 * list from allAccounts and records the filter text, and its publishResults swaps that list into
 * accounts and tells the view to redraw. getView inflates a separator or account layout and loads
 * the profile picture through AQuery, from its cache when the picture is there.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renbeno.android.R;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying a filterable celebrity list
 */
public class CelebrityFilteredAdapter extends BaseAdapter implements Filterable {

	/**
	 * Used only to get the layout inflater in getView.
	 */
	private Context context;
	/**
	 * The rows on screen; getCount, getItem and getView read it, and publishResults replaces it.
	 */
	private List<Account> accounts;
	private AQuery query;
	/**
	 * 100 times the density from ApplicationModel, rounded; a density of 1.5 gives 150. It sets
	 * the size of the requested profile image.
	 */
	private int imageSize;
	private CelebrityFilter filter;
	/**
	 * The text of the latest performFiltering call, or null if that call had none.
	 */
	private String filterValue;
	/**
	 * The unfiltered list, so every search starts from the full set and a shorter search text
	 * brings rows back.
	 */
	private List<Account> allAccounts;

	public CelebrityFilteredAdapter(Context context, List<Account> accounts) {
		this.context = context;
		this.accounts = accounts;
		this.allAccounts = accounts;
		query = new AQuery(context);
		imageSize = Math.round(100 * ApplicationModel.getInstance().getDensity());
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids don't tell rows apart.
		return 0;
	}

	/**
	 * Type 1 marks separators and type 0 marks accounts, so a recycled row always has the layout
	 * of its type.
	 */
	@Override
	public int getItemViewType(int position) {
		return ((Account) getItem(position)).getAccountName() == null ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilteredItemHolder holder;
		View row = convertView;

		Account item = (Account) getItem(position);

		// An account without an account name is a separator row
		if (row == null) {
			// Inflation runs only when no recycled row is given; getItemViewType makes the list
			// recycle only rows of the same type, so the holder fields match the layout.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new FilteredItemHolder();

			if (item.getAccountName() == null) {
				// CELEBRITY SEPARATOR
				row = inflater.inflate(R.layout.celebrity_item_separator, null);
				// A separator holder fills only titleText and leaves the other fields null, which
				// is why the binding below skips separators.
				holder.titleText = (TextView) row.findViewById(R.id.featuredCelebrityTitle);
			} else {
				// CELEBRITY ROW
				row = inflater.inflate(R.layout.celebrety_item, null);

				holder.titleText = (TextView) row.findViewById(R.id.historyItemTitle);
				holder.messageText = (TextView) row.findViewById(R.id.historyMessageText);
				holder.timeText = (TextView) row.findViewById(R.id.historyTimeText);
				holder.unreadText = (TextView) row.findViewById(R.id.unreadMessages);
				holder.previewImage = (ImageView) row.findViewById(R.id.historyPreviewImage);
				holder.titleText.setTypeface(ApplicationModel.boldFont);
				holder.messageText.setTypeface(ApplicationModel.regularFont);
				holder.timeText.setTypeface(ApplicationModel.regularFont);
				holder.unreadText.setTypeface(Typeface.DEFAULT);
			}
			row.setTag(holder);
		} else {
			holder = (FilteredItemHolder) row.getTag();
		}

		// Separator rows are not bound here and keep the text of their layout.
		if (item.getAccountName() != null) {
			holder.messageText.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.INVISIBLE);
			holder.unreadText.setVisibility(View.INVISIBLE);
			holder.titleText.setText(item.getTitle());
			// A null or empty subtitle becomes an empty string.
			holder.messageText.setText(!StringUtil.isNullOrEmpty(item.getSubTitle()) ? item.getSubTitle() : "");

			String imageUrl = ImageUrlHelper.getServerCachedProfileImage(item.getAccountName(), imageSize);
			// A cached bitmap is set at once; otherwise AQuery shows the historyPreviewProgress
			// view and downloads, with the two true flags turning on its memory and file caching.
			Bitmap preview = query.getCachedImage(imageUrl);
			if (preview == null) {
				query.id(holder.previewImage).progress(R.id.historyPreviewProgress).image(imageUrl, true, true);
			} else {
				query.id(holder.previewImage).image(preview);
			}
		}

		return row;
	}

	/**
	 * Views found once per inflated row and kept in the row's tag.
	 */
	final class FilteredItemHolder {
		TextView titleText;
		TextView messageText;
		TextView timeText;
		TextView unreadText;
		ImageView previewImage;
	}

	public Filter getFilter() {
		// One filter per adapter, reused on later calls.
		if (filter == null) {
			filter = new CelebrityFilter();
		}

		return filter;
	}

	public class CelebrityFilter extends Filter {

		private CelebrityFilteredAdapter adapter;

		public CelebrityFilter() {
			super();

			// Keeps the outer adapter so the filter can read allAccounts and set accounts and
			// filterValue.
			this.adapter = CelebrityFilteredAdapter.this;
		}

		@Override
		protected FilterResults performFiltering(CharSequence filterText) {
			FilterResults results = new FilterResults();

			List<Account> allAccounts = adapter.getAllAccounts();

			// Null or empty text returns the full list, separators included, so clearing the
			// search restores the original rows.
			if (filterText != null && filterText.length() != 0) {

				List<Account> filtered = new ArrayList<Account>();
				String text = filterText.toString().toLowerCase();
				for (Account a : allAccounts) {
					// Each field and the filter text are lowercased, so case does not matter.
					// Separators (no account name) are left out; subtitle is checked only when
					// present.
					if (a.getAccountName() == null) {
						continue;
					}
					if (a.getSubTitle() == null) {
						if (a.getAccountName().toLowerCase().contains(text)
								|| a.getTitle().toLowerCase().contains(text)) {
							filtered.add(a);
						}
					} else {
						if (a.getAccountName().toLowerCase().contains(text)
								|| a.getTitle().toLowerCase().contains(text)
								|| a.getSubTitle().toLowerCase().contains(text)) {
							filtered.add(a);
						}
					}
				}

				results.values = filtered;
				results.count = filtered.size();
			} else {

				// This is the allAccounts list itself, not a copy.
				results.values = allAccounts;
				results.count = allAccounts.size();
			}

			// Save last filter string
			adapter.filterValue = filterText != null ? filterText.toString() : null;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread. Replacing accounts before notifyDataSetChanged makes the
			// redraw read the new list.
			adapter.accounts = (ArrayList<Account>) results.values;
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns the unfiltered list itself.
	 */
	public List<Account> getAllAccounts() {
		return allAccounts;
	}

	/**
	 * Null until a filter has run with non-null text.
	 */
	public String getFilterValue() {
		return filterValue;
	}

}
