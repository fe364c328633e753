/*
 * Shows the media links of one message in a swipeable pager, with a page counter and buttons to
 * like, favourite, share, close, and open the message's site or source post. onCreate reads the
 * message, its links and the start page from saved state or else from the launching intent. It
 * then sets the button states, builds the visit URLs and hands the links to GalleryAdapter. Like
 * and favourite clicks change the message and buttons at once, call ApiGateway, and then either
 * take the server's returned message or undo the change. On back, the message is returned to the
 * caller only when the shared changed flag is set.
 */
package com.renbeno.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.adapter.GalleryAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Link;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.util.StringUtil;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.Serializable;
import java.util.List;

public class PictureViewActivity extends MasterActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private ViewPager viewPager;
	private List<Link> links;
	/**
	 * The message on show; it is replaced by the server's copy after a successful like or
	 * favourite reply, and it is returned to the caller on back when changed is set.
	 */
	Message message;
	private int pageCount;
	private String counterSuffix;
	private TextView counterText;
	private ImageButton closeButton;
	private ImageButton visitSiteButton;
	private ImageButton visitSpecificButton;
	private ImageButton shareButton;
	ImageButton likeButton;
	ImageButton favouriteButton;
	TextView likeCounter;
	/**
	 * Set by every like or favourite click, even one whose call later fails; onBackPressed reads
	 * it to choose between RESULT_OK with the message and RESULT_CANCELED.
	 */
	boolean changed;
	/**
	 * Target of visitSiteButton, taken from the links list in onCreate; when it stays null,
	 * openUrl shows an error toast instead.
	 */
	private String siteUrl;
	/**
	 * Link to the message's own post, built from its message type; when it stays null, openUrl
	 * shows the error toast.
	 */
	private String specificUrl;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only saved state can set this; a fresh launch always gives GalleryAdapter false.
        boolean isNotified = false; 
        setContentView(R.layout.picture_gallery);
        counterText = (TextView) findViewById(R.id.imageCounter);
       
        closeButton = (ImageButton)findViewById(R.id.galleryCloseButton);
    	closeButton.setOnClickListener(this);
    	
    	visitSiteButton = (ImageButton)findViewById(R.id.btnVisitSite);
    	visitSpecificButton = (ImageButton)findViewById(R.id.btnVisitSpecific);
    	likeButton = (ImageButton)findViewById(R.id.btnGalleryLike);
    	favouriteButton = (ImageButton)findViewById(R.id.btnGalleryFavourite);
    	shareButton = (ImageButton)findViewById(R.id.btnGalleryShare);
    	visitSiteButton.setOnClickListener(this);
    	visitSpecificButton.setOnClickListener(this);
    	likeButton.setOnClickListener(this);
    	favouriteButton.setOnClickListener(this);
    	shareButton.setOnClickListener(this);
    	// Stays hidden unless the loop over links finds one of type link.
    	visitSiteButton.setVisibility(View.GONE);
    	
    	likeCounter = (TextView) findViewById(R.id.likeCounter);
    	
    	RelativeLayout closeLayout = (RelativeLayout)findViewById(R.id.closeButtonLayout);
    	closeLayout.setOnClickListener(this);
        int position = 0;
        // Saved state wins over the intent, so a recreated activity keeps its page. These keys
        // match onSaveInstanceState, while the intent gives the start page under "Position".
        if(savedInstanceState != null) {
        	message = (Message) savedInstanceState.getSerializable("message");
        	links = (List<Link>) savedInstanceState.getSerializable("Links");
        	position = savedInstanceState.getInt("position", 0);
        	isNotified = savedInstanceState.getBoolean("isNotified", false);
        }
        else
        {
        	Intent intent = getIntent();
        	message = (Message) intent.getSerializableExtra("message");
	        links =  (List<Link>) intent.getSerializableExtra("Links");
	        position = intent.getIntExtra("Position", 0);
        }
        
        favouriteButton.setSelected(message.getFavourite());
        likeButton.setSelected(message.getLiked());
        // formatCount shortens large totals, so 1500 likes show as 1k.
        likeCounter.setText(formatCount(message.getTotalLikes()));
        
        siteUrl = null;
        
        // The type is matched case-insensitively, and with several link-type entries the URL of
        // the last one is kept.
        for(Link link : links	) {
        	if(link.getType().toLowerCase().equals("link")) {
        		visitSiteButton.setVisibility(View.VISIBLE);
        		siteUrl = link.getUrl();
        	}
        }
        
        // A missing type hides the source-post button. A type not listed below keeps the button
        // with its layout background and leaves specificUrl null.
        if(message.getMessageType() != null) {
	        if(message.getMessageType().equals("facebook")) {
	        	visitSpecificButton.setBackgroundResource(R.drawable.btn_visit_facebook);
	        	if(message.getFacebookId() != null && !message.getFacebookId().isEmpty()) {
	        		String facebookId = message.getFacebookId();
	        		// Only the second underscore-separated part is kept, so 123_456 gives 456,
	        		// which goes into the posts path after the screen name.
	        		if(facebookId.contains("_")) {
	        			facebookId = facebookId.split("_")[1];
	        		}
	        		specificUrl = "https://www.facebook.com/" + message.getScreenName() + "/posts/" + facebookId; 
	        	}
	        }else if(message.getMessageType().equals("twitter"))  {
	        	visitSpecificButton.setBackgroundResource(R.drawable.btn_visit_twitter);
	        	if(message.getTweetId() != null && !message.getTweetId().isEmpty()) {
	        		specificUrl = "https://www.twitter.com/" + message.getScreenName() + "/status/" + message.getTweetId(); 
	        	}
	        }else if(message.getMessageType().equals("mcd")) {
	        	visitSpecificButton.setBackgroundResource(R.drawable.btn_visit_mcd);
	        	// For mcd messages the source-post button is hidden, even though its background
	        	// was set.
	        	visitSpecificButton.setVisibility(View.GONE);
	        }else if(message.getMessageType().equals("youtube")) {
	        	visitSpecificButton.setBackgroundResource(R.drawable.btn_visit_youtube);
	        	// These URLs come from message.getLinks(), not from the links list shown in the
	        	// pager; the youtube case reads getUrl and the instagram case reads getHref.
	        	if(message.getLinks() != null && message.getLinks().size() > 0) {
	        		specificUrl = message.getLinks().get(0).getUrl();
	        	}
	        }else if(message.getMessageType().equals("instagram")) {
	        	visitSpecificButton.setBackgroundResource(R.drawable.btn_visit_instagram);
	        	if(message.getLinks() != null && message.getLinks().size() > 0) {
	        		specificUrl = message.getLinks().get(0).getHref();
	        	} else{
	        		visitSpecificButton.setVisibility(View.GONE);
	        	}
	        }
        } else {
        	visitSpecificButton.setVisibility(View.GONE);
        }
        
        

        // Both the counter total and the adapter use this list; with 7 links and start position 2
        // the counter reads "3 / 7".
        pageCount = links.size();

        GalleryAdapter adapter = new GalleryAdapter(this,links, isNotified);
        adapter.setMessage(message);
        viewPager = (ViewPager) findViewById(R.id.galleryPager);
        viewPager.setAdapter(adapter);
        // The start page is set before the listener is attached, so this jump does not reach
        // onPageSelected.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);
        counterSuffix = " / " + Integer.toString(pageCount);
        counterText.setText(Integer.toString(position + 1) + counterSuffix);
        changed = false;
        
        if (message != null && !StringUtil.isNullOrEmpty(message.getStatus()))
		{
			// Exclusive messages never offer sharing, whatever their status or actions.
			if (message.isExclusive())
			{
				shareButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Sharing is shown for public messages, for messages whose actions include share,
				// or when the auth type is admin; in every other case it is hidden.
				if (message.getStatus().equals(Message.STATUS_PUBLIC) == true || (message.getActions() != null && message.getActions().contains(Message.ACTION_SHARE) == true) || (!StringUtil.isNullOrEmpty(message.getAuthType()) && message.getAuthType().equals(Message.AUTH_TYPE_ADMIN) == true))
				{
					shareButton.setVisibility(View.VISIBLE);
				}
				else
				{
					shareButton.setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			// A message with no status always offers sharing.
			shareButton.setVisibility(View.VISIBLE);
		}
        
        
    }

    

	@Override
	public void onClick(View v) {
		Intent intent;
		// Views are told apart by identity against the stored button fields.
		if (v == closeButton) {
			onBackPressed();
		}
		else if(v == visitSiteButton) {
			openUrl(siteUrl);
		} else if (v == visitSpecificButton) {
			openUrl(specificUrl);
		} else if(v == likeButton) {
			changed = true;
			final boolean liked = message.getLiked();
			// With 10 likes, an unliked message goes to 11 and a liked one drops to 9, before the
			// server answers.
			int likes = liked ? message.getLikes() - 1 : message.getLikes() + 1;
			message.setLikes(likes);
			likeCounter.setText(formatCount(message.getTotalLikes()));
			likeButton.setSelected(!liked);
			// The button stays disabled until one of the callbacks runs, so a second tap cannot
			// send another request meanwhile.
			likeButton.setEnabled(false);
			// The flag is flipped before the request is sent, as offline the failure callback
			// runs inside the call and takes the change back. The callbacks rely on the captured
			// value, not on this field.
			message.setLiked(liked ? false : true);
			// The request asks for the new state !liked. On success the body goes to
			// LikeResponseTask, whose onPostExecute gets the parsed reply; on failure
			// errorOnLikeCall undoes the new state.
			ApiGateway.getInstance().like(!liked, message.getMessageId(), new AsyncHttpResponseHandler() {
				@Override
				public final void onSuccess(String response) {
					likeButton.setEnabled(true);
					
					LikeResponseTask task = new LikeResponseTask();
					task.liked = !liked;
					task.execute(response);
				}
				@Override
				public final void onFailure(Throwable e, String response) {
					likeButton.setEnabled(true);
					// A timeout and any other failure both undo the change the same way; they
					// differ only in the toast text.
					if(e instanceof ConnectTimeoutException) {
						errorOnLikeCall("Timeout for like call", !liked);
					} else {
						errorOnLikeCall("Like call error", !liked);
					}
				}
			});
					
		} else if(v == favouriteButton) {
			changed = true;
			// Clicks on favourite are blocked by removing the listener, and both callbacks restore
			// it. Both changes come before the call, whose failure callback runs inside it offline.
			final boolean favourite = message.getFavourite();
			favouriteButton.setSelected(!favourite);
			favouriteButton.setOnClickListener(null);
			message.setFavourite(message.getFavourite() ? false : true);
			ApiGateway.getInstance().favourite(!favourite, message.getMessageId(), new AsyncHttpResponseHandler() {
				@Override
				public final void onSuccess(String response) {
					favouriteButton.setOnClickListener(PictureViewActivity.this);
					FavouriteResponseTask task = new FavouriteResponseTask();
					task.favourite = !favourite;
					task.execute(response);				
				}
				@Override
				public final void onFailure(Throwable e, String response) {
					favouriteButton.setOnClickListener(PictureViewActivity.this);
					// favourite holds the value from before the click, so this puts it back.
					errorOnFavoriteCall("Error on server call", favourite);
				}
			});
			
		} else if(v == shareButton) {
        	// The shared text is the message id added to ApplicationModel.MCD_URL after a slash.
        	String extra = ApplicationModel.MCD_URL + "/" + message.getMessageId();
	        intent = new Intent();
	        intent.setAction(Intent.ACTION_SEND);
	        intent.putExtra(Intent.EXTRA_TEXT, extra);
	        intent.setType("text/plain");
	        // A chooser titled with the shareTo string lets the user pick the target app.
	        startActivity(Intent.createChooser(intent, this.getResources().getText(R.string.shareTo)));
		}
		
	}
	
	/**
	 * A null or empty URL gives only a toast. Otherwise WebWrapperActivity opens with the URL
	 * under the "url" extra, which its onCreate reads.
	 */
	private void openUrl(String url) {
		if(url != null && !url.isEmpty()){
			Intent intent = new Intent(PictureViewActivity.this, WebWrapperActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			Toast.makeText(PictureViewActivity.this, "Error opening url", Toast.LENGTH_SHORT).show();
		}
	}
    
	@Override
	public void onPageScrollStateChanged(int state) {
		// The counter changes only once a swipe settles, not on every page selection.
		if(state == ViewPager.SCROLL_STATE_IDLE) {
			counterText.setText(Integer.toString(viewPager.getCurrentItem() + 1) + counterSuffix);
		}	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
	}

	@Override
	public void onPageSelected(int position) {
		Log.i(McdApp.LOG, "page selected: " + Integer.toString(position));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are the ones onCreate reads back; isNotified is taken from the adapter, so
		// its current value survives recreation.
		outState.putInt("position", viewPager.getCurrentItem());
		outState.putSerializable("Links", (Serializable) links);
		outState.putSerializable("message", message);
		outState.putBoolean("isNotified", ((GalleryAdapter) viewPager.getAdapter()).getIsNotified());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		// Any like or favourite click sends the current message back with RESULT_OK, even when the
		// change was undone.
		if (changed == true)
		{
			Intent intent = new Intent();
			intent.putExtra("message", message);
			setResult(Activity.RESULT_OK, intent);
		}
		else
		{
			setResult(Activity.RESULT_CANCELED);
		}
		
		super.onBackPressed();
		// The back animation is set after super.onBackPressed has finished the activity.
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
	
	final class LikeResponseTask extends MessageResponseDeserializerTask {
		
		/**
		 * The state the request asked for; an error reply passes it to errorOnLikeCall, which
		 * undoes exactly that state.
		 */
		boolean liked;
		
		@Override
		protected final void onPostExecute(MessageResponse response) {
	        likeButton.setEnabled(true);

	        // A null reply and a reply that carries an error both count as failure; the server's
	        // error text is shown when there is one.
	        if(response == null || (response != null && response.getError() != null)) {
	        	errorOnLikeCall(response != null ? response.getError() : "Like call error", liked);
	        } else {
	            changed = true;
	        	// The server's copy replaces the local message, so the locally adjusted counts
	        	// give way to the returned ones.
	        	message = response.getMessage();
	        }
	    }
	}
	
	final class FavouriteResponseTask extends MessageResponseDeserializerTask {
		
		/**
		 * The state that was requested; on an error reply, !favourite is the value from before the
		 * click, which errorOnFavoriteCall restores.
		 */
		boolean favourite;
		
		@Override
		protected final void onPostExecute(MessageResponse response) {
	        favouriteButton.setEnabled(true);
	        if(response == null || (response != null && response.getError() != null)) {
	        	errorOnFavoriteCall("Error happend. Please try again.", !favourite);
	        } else {
	            changed = true;
	        	message = response.getMessage();
	        }
	    }
	}
	
	// Reverts the optimistic like change made in onClick
	private void errorOnLikeCall(String errorText, boolean liked) {
		// Here liked is the state the failed request asked for. With liked true and 11 likes, the
		// count goes back to 10 and the flag back to false.
		int likes = message.getLikes();
		if (liked) {
			likes--;
		} else {
			likes++;
		}
		message.setLikes(likes);
		likeCounter.setText(formatCount(message.getTotalLikes()));
		likeButton.setSelected(!liked);
		message.setLiked(!liked);
		Toast.makeText(McdApp.context, errorText, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * previous is the value to restore, both on the button and in the message.
	 */
	protected void errorOnFavoriteCall(String errorText, boolean previous) {
		favouriteButton.setSelected(previous);
		message.setFavourite(previous);
	    Toast.makeText(McdApp.context, errorText, Toast.LENGTH_SHORT).show();
	}
	
	private static String formatCount(int count) {
		// Values above 999999 show one decimal and m, so 2500000 shows as 2.5m. Values above 999
		// use integer thousands, so 15999 shows as 15k; smaller values show as they are.
		return count > 999999 ? String.format("%.1f", count / 1000000f) + "m" : count > 999 ? Integer.toString(count/1000) + "k" : Integer.toString(count);
	}
	    
}
