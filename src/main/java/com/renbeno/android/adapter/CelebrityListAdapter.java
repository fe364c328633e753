/*
 * Shows the user's followed accounts and other accounts in one list. Accounts with no account name
 * are drawn as separator rows. accounts is the list on screen. myAccounts holds the user's
 * accounts, and myAccountMap maps account name to each unlocked one. Every method that reorders
 * accounts then calls updateSeparators to rebuild separatorPositions, which getItemViewType reads,
 * and then notifyDataSetChanged. setAccounts merges a new list with the user's own objects, sorts
 * it and splits off the locked ones. The follow methods unlock an account and move it to the top.
 * getModel packs the state into a CelebrityModel, and the first constructor rebuilds from one.
 */
package com.renbeno.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.helpers.DateTimeHelper;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.CelebrityModel;
import com.renbeno.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * An adapter for displaying a list of followed celebrity accounts
 */
public class CelebrityListAdapter extends BaseAdapter {

	/**
	 * The list on screen. After selectMainList it is the same list object as myAccounts, so
	 * in-place edits such as those in followCelebrity change both.
	 */
	private List<Account> accounts;
	private List<Account> myAccounts;
	/**
	 * Holds only unlocked accounts, keyed by account name. setAccounts uses it to swap incoming
	 * accounts for the user's own objects.
	 */
	private HashMap<String, Account> myAccountMap;
	/**
	 * Indexes of rows whose account has a null account name; getItemViewType checks membership.
	 */
	private TreeSet separatorPositions = new TreeSet();
	private int imageSize;
	/**
	 * imageSize as a decimal string, passed on by getModel.
	 */
	private String imageSizeText;
	private LayoutInflater inflater;

	public CelebrityListAdapter(Context context, CelebrityModel model) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		accounts = model.getAccounts();
		myAccounts = model.getMyAccountsList();
		myAccountMap = model.getMyAccountMap();
		imageSize = model.getSize();
		imageSizeText = model.getImageSize();

		// The size is recomputed from the screen density, replacing the values read from the
		// model; a density of 2.0 gives 200 and "200".
		imageSize = Math.round(100 * ApplicationModel.getInstance().getDensity());
		imageSizeText = Integer.toString(imageSize);

		updateSeparators();
	}

	public CelebrityListAdapter(Context context, List<Account> celebrities) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true also shows the new list, so accounts is set before updateSeparators reads
		// it.
		setMyCelebrityList(celebrities, true);
		imageSize = Math.round(100 * ApplicationModel.getInstance().getDensity());
		imageSizeText = Integer.toString(imageSize);

		updateSeparators();
	}

	/**
	 * Walks each index of accounts, drops it from the set, and adds it back if the row is a
	 * separator. Any exception goes to Crashlytics instead of reaching the caller.
	 */
	private void updateSeparators() {
		try {
			for (int i = 0; i < accounts.size(); i++) {
				Account a = accounts.get(i);
				if (separatorPositions.contains(i)) {
					separatorPositions.remove(i);
				}

				if (a.getAccountName() == null) {
					separatorPositions.add(i);
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public CelebrityModel getModel() {
		// The new model shares this adapter's list and map objects.
		return new CelebrityModel(accounts, myAccounts, myAccountMap, imageSize, imageSizeText);
	}

	public void selectMainList() {
		// The screen now shows the same list object as myAccounts.
		accounts = myAccounts;
		updateSeparators();
		notifyDataSetChanged();
	}

	public void setAccounts(List<Account> newData) {
		// Followed accounts, found by account name in myAccountMap, go to the front as the map's
		// own object. Every other account is marked locked, which changes the caller's objects.
		// Example: [A, B, C] with A and C followed builds [C, A, B(locked)] before sorting.
		List<Account> temp = new ArrayList<Account>();

		for (Account a : newData) {
			if (myAccountMap.containsKey(a.getAccountName())) {
				temp.add(0, myAccountMap.get(a.getAccountName()));
			} else {
				a.setLocked(true);
				temp.add(a);
			}
		}

		// Sort all accounts by message count
		Collections.sort(temp, Account.SORT_BY_UNREAD_COUNT);

		// Insert a separator before the first locked account
		int splitIndex = -1;
		// Finds the index of the first locked entry after sorting. If no entry is locked, the
		// index stays -1 and no separator is added.
		for (int i = 0; i < temp.size(); i++) {
			Account account = temp.get(i);
			if (account.getLocked() == true) {
				splitIndex = i;
				break;
			}
		}

		if (splitIndex != -1) {
			// The marker is a new Account. It is drawn as a separator only if its account name is
			// null, the test that updateSeparators applies.
			Account otherMarker = new Account();
			temp.add(splitIndex, otherMarker);
		}

		accounts = temp;
		updateSeparators();
		notifyDataSetChanged();

	}

	public void resetCounter(int position) {
		// Only the upper bound is checked; a negative position throws inside get and is caught and
		// logged.
		if (accounts != null && position < accounts.size()) {
			try {
				accounts.get(position).setUnreadCount(0);
				notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(McdApp.LOG, "Error in unread count reset", e);
			}
		}
	}

	public void resetAllAccountCounters() {
		if (accounts != null) {
			if (accounts.size() > 0) {
				for (Account ac : accounts) {
					ac.setUnreadCount(0);
				}
			}
		}
		// Notifies the list even when accounts is null.
		notifyDataSetChanged();
	}

	/**
	 * Searches myAccounts, not the list on screen. A null or empty name returns null, and the
	 * first match wins.
	 */
	public Account getByAccountName(String name) {
		if (!StringUtil.isNullOrEmpty(name)) {
			for (Account ac : myAccounts) {
				if (ac == null || ac.getAccountName() == null) {
					continue;
				}

				if (ac.getAccountName().equals(name)) {
					return ac;
				}
			}
		}
		return null;
	}

	public void followCelebrity(int position, Login login) {
		if (position < accounts.size()) {
			// A login with no accounts shows a toast and changes nothing.
			if (login == null || login.getAccounts() == null || login.getAccounts().isEmpty()) {
				Toast.makeText(McdApp.context, "Error following account", Toast.LENGTH_SHORT).show();
				return;
			} else {

				Account originalAccount = accounts.get(position);
				// Unlocked even when no login account matches; the row then stays at its position.
				originalAccount.setLocked(false);

				// Replace the account with the matching account data of the login
				for (Account ac : login.getAccounts()) {
					if (!StringUtil.isNullOrEmpty(originalAccount.getAccountName())
							&& !StringUtil.isNullOrEmpty(ac.getAccountName())
							&& originalAccount.getAccountName().equals(ac.getAccountName())) {
						// The login's Account object takes the place of the original and moves to
						// index 0.
						accounts.remove(position);
						accounts.add(0, ac);
						break;
					}
				}

				updateSeparators();
				notifyDataSetChanged();
			}
		}
	}

	public void followPurchasedAccount(Account originalAccount) {
		// Does nothing on an empty list. originalAccount must have a non-null account name, since
		// equals is called on it.
		if (accounts.size() > 0) {
			for (Account ac : accounts) {
				if (originalAccount.getAccountName().equals(ac.getAccountName())) {

					accounts.remove(ac);
					ac.setLocked(false);
					accounts.add(0, ac);
					myAccountMap.put(ac.getAccountName(), ac);
					// break follows the remove and add, so the loop never steps its iterator again
					// after the list changes.
					break;
				}
			}

			updateSeparators();
			notifyDataSetChanged();
		} else {
			return;
		}
	}

	public void updateLatestMessage(Account account, Message message) {
		if (account != null) {
			if (!StringUtil.isNullOrEmpty(account.getAccountName())) {
				if (message != null) {
					// Changes the map's object in place. setAccounts and selectMainList put those
					// same objects on screen, so the redraw shows the new message and a zero
					// unread count.
					Account myAccount = this.myAccountMap.get(account.getAccountName());

					if (myAccount != null) {
						myAccount.setUnreadCount(0);
						myAccount.setLatestMessage(message);
						notifyDataSetChanged();
					}
				}
			}
		}
	}

	public void setMyCelebrityList(List<Account> celebs) {
		setMyCelebrityList(celebs, false);
	}

	public void setMyCelebrityList(List<Account> celebs, boolean selectMainList) {
		// Locked accounts stay in myAccounts but are left out of the map; for duplicate names the
		// last one wins.
		this.myAccounts = celebs;
		myAccountMap = new HashMap<String, Account>();
		for (Account ac : celebs) {
			if (!ac.getLocked()) {
				myAccountMap.put(ac.getAccountName(), ac);
			}
		}

		if (selectMainList) {
			selectMainList();
		}
	}

	public int getItemViewType(int position) {
		// Reads separatorPositions, so it matches the list only after updateSeparators has run for
		// it.
		return separatorPositions.contains(position) ? 1 : 0;
	}

	public int getViewTypeCount() {
		return 2;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder;
		View row = convertView;

		Account item = (Account) getItem(position);

		// The type picks the layout, and the list recycles only rows of the same type, so a reused
		// row's holder matches.
		int type = getItemViewType(position);

		if (row == null) {
			holder = new ListItemHolder();

			switch (type) {
			case 0:
				row = inflater.inflate(R.layout.celebrety_item, null);

				holder.titleText = (TextView) row.findViewById(R.id.historyItemTitle);
				holder.messageText = (TextView) row.findViewById(R.id.historyMessageText);
				holder.timeText = (TextView) row.findViewById(R.id.historyTimeText);
				holder.unreadText = (TextView) row.findViewById(R.id.unreadMessages);
				// previewImage holds the iconLocked view, which is shown below for locked
				// accounts; the profile picture is loaded by id through AQuery instead.
				holder.previewImage = (ImageView) row.findViewById(R.id.iconLocked);
				holder.titleText.setTypeface(ApplicationModel.boldFont);
				holder.messageText.setTypeface(ApplicationModel.regularFont);
				holder.timeText.setTypeface(ApplicationModel.regularFont);
				holder.unreadText.setTypeface(Typeface.DEFAULT);
				break;
			case 1:
				row = inflater.inflate(R.layout.celebrity_item_separator, null);
				holder.titleText = (TextView) row.findViewById(R.id.featuredCelebrityTitle);
				holder.titleText.setTypeface(ApplicationModel.boldFont);
				break;
			default:
				break;
			}
			row.setTag(holder);
		} else {
			holder = (ListItemHolder) row.getTag();
		}

		// Separator rows skip all binding; their holder has only titleText.
		if (item.getAccountName() != null) {

			holder.titleText.setText(item.getTitle());

			boolean hasMessage = item.getLatestMessage() != null && item.getLatestMessage().getMessageText() != null;

			// A single space is shown when there is no message text.
			holder.messageText.setText(hasMessage ? item.getLatestMessage().getMessageText() : " ");

			String imageUrl = ImageUrlHelper.getServerCachedProfileImage(item.getAccountName(), imageSize);

			if (hasMessage) {
				// For message types not listed here, the time text keeps the colour from the row's
				// last use.
				if ("twitter".equals(item.getLatestMessage().getMessageType())) {
					holder.timeText.setTextColor(ApplicationModel.twitterColor);
				} else if ("facebook".equals(item.getLatestMessage().getMessageType())) {
					holder.timeText.setTextColor(ApplicationModel.facebookColor);
				} else if ("mcd".equals(item.getLatestMessage().getMessageType())) {
					holder.timeText.setTextColor(ApplicationModel.mcdColor);
				} else if ("youtube".equals(item.getLatestMessage().getMessageType())) {
					holder.timeText.setTextColor(ApplicationModel.youtubeColor);
				}
			}

			// A new AQuery is bound to this row on each call, so the id lookups below search only
			// this row.
			AQuery aq = new AQuery(row);
			Bitmap preview = aq.getCachedImage(imageUrl);
			if (preview == null) {
				aq.id(R.id.historyPreviewImage).progress(R.id.historyPreviewProgress).image(imageUrl, true, true);
			} else {
				aq.id(R.id.historyPreviewImage).image(preview);
			}

			// If account is not locked, then show unread messages
			if (item.getLocked()) {
				holder.previewImage.setVisibility(View.VISIBLE);
				holder.unreadText.setVisibility(View.INVISIBLE);
			} else {
				holder.previewImage.setVisibility(View.INVISIBLE);

				if (item.getUnreadCount() > 0) {
					holder.unreadText.setVisibility(View.VISIBLE);
					// Counts above 99 show "+99": 150 shows "+99" and 7 shows "7".
					holder.unreadText.setText(item.getUnreadCount() > 99 ? "+99" : Integer.toString(item
							.getUnreadCount()));
				} else {
					holder.unreadText.setVisibility(View.INVISIBLE);
					holder.unreadText.setText("");
				}
			}

			String messageType = "";

			if (hasMessage && !StringUtil.isNullOrEmpty(item.getLatestMessage().getMessageType())) {
				messageType = item.getLatestMessage().getMessageType();
				// Capitalises the first letter: "twitter" becomes " via Twitter".
				messageType = " via " + Character.toUpperCase(messageType.charAt(0)) + messageType.substring(1);
			}

			// The interval from the message's unix time to the server time in ApplicationModel,
			// with the "via" suffix added; empty when there is no message.
			holder.timeText.setText(hasMessage ? DateTimeHelper.toTimeIntervalString(item.getLatestMessage()
					.getUnixTime(), ApplicationModel.getInstance().getServerTime()) + messageType : "");

			holder.messageText.setVisibility(View.VISIBLE);
		}

		return row;
	}

	final class ListItemHolder {
		TextView titleText;
		TextView messageText;
		TextView timeText;
		TextView unreadText;
		ImageView previewImage;
	}
}
