/*
 * Answers the callbacks of the feed creator, feeds, recent comments and single feed fragments on
 * behalf of the activity. The capture callbacks store the chosen account name and category in
 * inherited fields before they start a capture. The navigation callbacks swap the fragment in
 * fragmentContainer with slide animations and push a back stack entry named after the fragment's
 * tag. The data callbacks keep the shared feedsData entries in step and forward changes to the
 * fragments found by the tags CELEBRITIES, FEEDS and FEED_CREATOR. The purchase callbacks start
 * billing flows on the inherited mHelper, using purchaseFinishedListener and the login as
 * developer payload.
 */
package com.renbeno.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.FeedCommentsFragment;
import com.renbeno.android.fragments.FeedCreatorFragment;
import com.renbeno.android.fragments.FeedsFragment;
import com.renbeno.android.fragments.RecentCommentsFragment;
import com.renbeno.android.fragments.SingleFeedFragment;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.FeedsModel;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.util.SkuDetails;
import com.renbeno.android.util.StringUtil;

import java.util.List;

public class BaseFeedActionActivity extends BaseFragmentActions implements
		FeedCreatorFragment.FeedMakerAction,
		FeedsFragment.FeedsFragmentAction, RecentCommentsFragment.RecentCommentAction,
        SingleFeedFragment.SingleFeedFragmentAction
{

	@Override
	public void onTakeVideo(String _account, String _category) {
		// The account and category are recorded before the capture starts; the picture and gallery
		// callbacks below follow the same order.
		this._accountName = _account;
		this._accountType = _category;

		startVideoActivityForResult();
	}

	@Override
	public void onTakePicture(String _account, String _category) {
		this._accountName = _account;
		this._accountType = _category;
		

		startCameraActivityForResult();
	}

	@Override
	public void onGalleryPick(String _account, String _category) {
		this._accountName = _account;
		this._accountType = _category;
		startGalleryPickForResult();
	}

	@Override
	public void onCreateNewFeed(String _account, String _category) {
		this._accountName = _account;
		this._accountType = _category;
		// Cleared for each new feed, while the capture callbacks leave it unchanged.
		isPhotoCreatorUseTakenPhotos = false;

		FragmentManager fm = getSupportFragmentManager();

		FeedCreatorFragment feedCreatorFragment;
		// An existing creator under FEED_CREATOR is reused as it is, so it is not given the new
		// account or category here; a new one is built only when none exists.
		if (fm.findFragmentByTag(FEED_CREATOR) != null && fm.findFragmentByTag(FEED_CREATOR) instanceof FeedCreatorFragment)  {
			feedCreatorFragment = (FeedCreatorFragment) fm.findFragmentByTag(FEED_CREATOR);
		} else {
			feedCreatorFragment = FeedCreatorFragment.newInstance(_category, _account);
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
				R.anim.back_in, R.anim.back_out);
		transaction.replace(this.fragmentContainer.getId(), feedCreatorFragment, FEED_CREATOR);
		// The back stack entry carries the tag as its name, so a pop by name can return to it;
		// createMessageWithAttachments pops back to FEEDS this way.
		transaction.addToBackStack(FEED_CREATOR);
		// Commit the transaction
		transaction.commit();

	}

	@Override
	public void onCreateComment(Message message) {
		// A new comments fragment is created on every call, unlike the creator, which may be
		// reused.
		FeedCommentsFragment fragment = FeedCommentsFragment
				.newInstance(message);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
				R.anim.back_in, R.anim.back_out);
		transaction.replace(this.fragmentContainer.getId(), fragment, FEED_COMMENT);
		transaction.addToBackStack(FEED_COMMENT);
		// Commit the transaction
		transaction.commit();
	}

	@Override
	public void onFeedReady() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CELEBRITIES);
        // Resets the selected account's counter and caches the fragment's model in the activity;
        // when CELEBRITIES is absent, nothing changes.
        if(fragment != null && fragment instanceof CelebritiesFragment) {
            ((CelebritiesFragment)fragment).resetCounterOnSelectedAccount();
            this.celebrityModel = ((CelebritiesFragment)fragment).getCelebrityModel();
        }
	}

	@Override
	public void onFollowAccount(Login login) {
		if(login != null) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(CELEBRITIES);
			if(fragment != null && fragment instanceof CelebritiesFragment) {
				((CelebritiesFragment)fragment).followCelebrity(login);
			}
			// loginData is updated even when no CelebritiesFragment is present to follow the
			// account.
			this.loginData = login;
		}
	}

	@Override
	public void onPurchaseValidated(Account account) {
		// A null account is ignored; otherwise the follow happens only if the celebrities fragment
		// exists.
		if(account != null) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(CELEBRITIES);
			if(fragment != null && fragment instanceof CelebritiesFragment) {
				((CelebritiesFragment)fragment).followCelebrityWithPurchase(account);
			}	
		}
	}
    
	@Override
	public void onBuyDonateFeed(SkuDetails detail) {
        // Any exception from the login lookup or the launch is logged and shown as a toast, for
        // example when no login data exists and getLogin is called on null. A null mHelper skips
        // the purchase without any message.
        try {
            if(mHelper != null) {
            	String developerKey = ApplicationModel.getInstance().getLoginData().getLogin();
            	// The detail is recorded under its SKU before the flow starts, so it is stored
            	// even if the launch then fails.
            	ApplicationModel.getInstance().addPurchase(detail.getSku(), detail);
    	        mHelper.launchPurchaseFlow(this, detail.getSku(), "inapp",
    	                RC_REQUEST, purchaseFinishedListener, developerKey);
            }
        } catch (Exception e) {
            Log.e(McdApp.LOG, "Error starting buy or donate feed", e);
            this.toaster("Error starting buy");
        }
	}
	
	@Override
	public void onSubscribeFeed(SkuDetails detail) {
        try {
            if(mHelper != null) {
            	String developerKey = ApplicationModel.getInstance().getLoginData().getLogin();
    	        // Unlike the one-time purchase above, the subscription detail is not recorded
    	        // through addPurchase.
    	        mHelper.launchSubscriptionPurchaseFlow(this, detail.getSku(),
    	                RC_REQUEST, purchaseFinishedListener, developerKey);
            }
        } catch (Exception e) {
            Log.e(McdApp.LOG, "Error starting subscription", e);
            this.toaster("Error subscription");
        }
	}

	@Override
	public void addFeeds(final TimelineResponse response) {
		// Runs on the UI thread, which reads and changes the same entries. Entries are appended
		// only if both the response and feedsData have an entry list.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if(response != null 
						&& response.getEntries() != null) {
					if(feedsData != null && feedsData.getEntries() != null) {
						feedsData.getEntries().addAll(response.getEntries());
					}
				}
			}
		};
		runOnUiThread(task);
	}

	@Override
	public void feedsUpdated(List<Message> messages) {
		// A missing feedsData drops the update; otherwise the list is replaced whole, not merged.
		if (feedsData == null)
			return;
		feedsData.setEntries(messages);
    }

    @Override
    public void saveModel(FeedsModel model) {
    	// Keeps only a reference to the model the fragment passes in.
    	this.feedsModel = model;
	}
	
	@Override
	public void getPromotionalFeeds(String title) {
		FragmentManager fm = getSupportFragmentManager();
		// The title is forwarded only when a FeedsFragment is present and is ignored otherwise.
		Fragment fragment = fm.findFragmentByTag(FEEDS);
		if(fragment != null && fragment instanceof FeedsFragment) {
			((FeedsFragment)fragment).getPromotionFeeds(title);
		}
		
	}

	@Override
	public void onVideoLibraryResult(Account account, Store store) {
		Intent i = new Intent(this, YouTubeCelebrityListPlayer.class);
		// The account and store go to the player activity as extras under the keys "account" and
		// "store".
		i.putExtra("account", account);
		i.putExtra("store", store);
		startActivity(i);
	}

	@Override
	public void onRecentCommentsResult(Account account, Store store) {
		RecentCommentsFragment fragment = RecentCommentsFragment
				.newInstance(account, store);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
				R.anim.back_in, R.anim.back_out);
		transaction.replace(this.fragmentContainer.getId(), fragment, RECENT_COMMENTS);
		transaction.addToBackStack(RECENT_COMMENTS);
		// Commit the transaction
		transaction.commit();
	}

	@Override
	public void onMessageUpdated(Message msg) {
		if (msg == null) return;

		// Only the liked and favourite flags and the like and favourite counts are copied, onto
		// every entry with the same id. For example, entries with ids 7, 9 and 7 and an update for
		// id 7 change the first and third entries.
		if(feedsData != null && feedsData.getEntries() != null && feedsData.getEntries().size() > 0) {
			for(Message message : feedsData.getEntries()) {
				if(message.getMessageId().equals(msg.getMessageId())) {
					message.setLiked(msg.getLiked());
					message.setFavourite(msg.getFavourite());
					message.setFavourites(msg.getFavourites());
					message.setLikes(msg.getLikes());
				} 
			}
		}

	}

	@Override
	public void onMessageCreated(MessageResponse response) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(FEEDS);
		Fragment celebritiesFragment = fm
				.findFragmentByTag(CELEBRITIES);
		// The new message goes to index 0 of feedsData, to the feeds list and to the celebrity's
		// latest message only when both the FEEDS and CELEBRITIES fragments are present; otherwise
		// it is not added anywhere here.
		if(fragment != null && fragment instanceof FeedsFragment) {
			if(celebritiesFragment != null && celebritiesFragment instanceof CelebritiesFragment) {
				if (response != null && response.getMessage() != null) {
					feedsData.getEntries().add(0, response.getMessage());
					((FeedsFragment)fragment).insertFeed(response.getMessage());
					((CelebritiesFragment)celebritiesFragment).updateLatestMessage(response.getAccount(), response.getMessage());
				}
			}
		}
	}

	@Override
	public void createMessageWithAttachments(String _accountName,
			String _accountCategory, String networks, String message,
			List<MediaItem> mediaItems, String libraryKeys) {
		this._accountName = _accountName;
		this._accountType = _accountCategory;
		// The account fields are set before the upload starts. popBackStack with flag 0 then pops
		// the entries above the FEEDS entry but keeps FEEDS itself.
		startUploadService(networks, message, mediaItems, libraryKeys);
		Toast.makeText(this, "Message will be uploaded and published", Toast.LENGTH_SHORT).show();
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack(FEEDS, 0);
	}

	@Override
	public void getLoginData() {
		FragmentManager fm = getSupportFragmentManager();
		// The creator receives the feed's account only while it is on screen under FEED_CREATOR.
		Fragment fragment = fm.findFragmentByTag(FEED_CREATOR);
		if(fragment != null && fragment instanceof FeedCreatorFragment) {
			((FeedCreatorFragment)fragment).initializeLoginData(feedsData.getAccount());
		}
	}

	@Override
	public void onGetFeedComment(String emoticon) {
		// A null or empty emoticon is ignored; otherwise a message built from it opens the
		// comments screen the same way onCreateComment does.
		if(!StringUtil.isNullOrEmpty(emoticon)) {
			onCreateComment(new Message(emoticon));
		}
	}


}
