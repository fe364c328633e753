/*
 * Holds values captured when the timeline screen is left, which are read back to rebuild it. All
 * four are fixed by the constructor, and no setter exists, so a changed screen needs a new
 * FeedsModel.
 */
package com.renbeno.android.model;

/**
 * FeedsModel - the timeline screen's header and flags, kept to restore the screen.
 */
public class FeedsModel {

	private String accountHeaderText;
	private boolean favouriteSelected;
	private boolean timelineEndReached;
	private boolean commentEnabled;

	public FeedsModel(String accountHeaderText, boolean favouriteSelected, boolean timelineEndReached,
			boolean commentEnabled) {
		this.accountHeaderText = accountHeaderText;
		this.favouriteSelected = favouriteSelected;
		this.timelineEndReached = timelineEndReached;
		this.commentEnabled = commentEnabled;
	}

	public String getAccountHeaderText() {
		return accountHeaderText;
	}

	public boolean isFavouriteSelected() {
		return favouriteSelected;
	}

	public boolean isTimelineEndReached() {
		return timelineEndReached;
	}
}
