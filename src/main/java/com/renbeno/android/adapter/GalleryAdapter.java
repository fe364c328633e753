/*
 * Shows each link of one message as a zoomable page in a view pager, loads its image from a URL
 * sized for the screen, and opens the link's target on tap. instantiateItem inflates a page and
 * wires a click handler that picks a player or a web wrapper from the link's type and host. It
 * then starts an asynchronous image load that shows a play overlay for videos once the bitmap
 * arrives. The message set through setMessage is read only by the Facebook branch of that handler,
 * so it must be set before such a page is tapped. setPrimaryItem raises a one-way flag that the
 * caller reads through getIsNotified.
 */
package com.renbeno.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renbeno.android.PlayerYoutube;
import com.renbeno.android.R;
import com.renbeno.android.WebWrapperActivity;
import com.renbeno.android.api.model.Link;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.helpers.ImageUrlHelper;
import com.renbeno.android.helpers.MessageUrlHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;
import com.polites.android.GestureImageView;

import java.util.List;

/**
 * Adapter for view pager gallery feed message.
 */
public class GalleryAdapter extends PagerAdapter {

	/**
	 * Holds message links
	 */
	private List<Link> links;
	/**
	 * Read only when a tapped video link points at Facebook; it stays null until setMessage is
	 * called.
	 */
	private Message message;
	
	private Activity activity;
	private AQuery query;
	
	/**
	 * Once true, this class never sets it back to false; it comes from the constructor or is
	 * raised by setPrimaryItem.
	 */
	private boolean isNotified = false;
	
	public GalleryAdapter(Activity activity, List<Link> links)
	{
		this(activity, links, false);
	}
	
	public GalleryAdapter(Activity activity, List<Link> links, boolean isNotified) {
		this.activity = activity;
		this.links = links;
		this.isNotified = isNotified;
		query = new AQuery(activity);
	}
	
	public boolean getIsNotified(){
		return isNotified;
	}
	
	public Message getMessage(){
		return message;
	}
	
	public void setMessage(Message message){
		this.message = message;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final Link link = links.get(position);
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.picture_view, null, false);

        String imageUrl = null;
        final boolean isVideo = link.getType().equals("video");
        
        // The image URL is sized for the current screen width, so every page requests the same
        // width whatever the link type.
        imageUrl = ImageUrlHelper.getServerCachedImage(link, ApplicationModel.getInstance().getScreenWidth());
        
        
        final ImageView previewVideo = (ImageView) viewLayout.findViewById(R.id.photoVideoPreview);
        // Kept hidden until the bitmap callback fires, so the play overlay never shows over an
        // empty page.
        previewVideo.setVisibility(View.INVISIBLE);
        
        RelativeLayout photoLayoutHolder = (RelativeLayout) viewLayout.findViewById(R.id.photoLayoutHolder);
        ProgressBar progressBar = (ProgressBar)photoLayoutHolder.findViewById(R.id.photoLoader);
        
        GestureImageView imageView = (GestureImageView)photoLayoutHolder.findViewById(R.id.photoView);
        imageView.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
    		public void onClick(View v) {
    			if(link != null && link.getType().equals("video"))
            	{
                	String originalLinkAddress;
                	if(!link.getUrl().contains("http://") && !link.getUrl().contains("https://"))
                	{
                		originalLinkAddress = "http://" + link.getUrl();
                	}
                	else
                	{
                		originalLinkAddress = link.getUrl();
                	}
                	
                	String linkHref = link.getHref();
                	
                	// Hosts are matched by substring on the whole address, checked in the order
                	// YouTube, Facebook, Instagram, then anything else.
                	if(originalLinkAddress.contains("youtube.com"))
                	{
                		Intent playYoutubeVideo = new Intent(activity, PlayerYoutube.class);
                		playYoutubeVideo.putExtra("youtubeUrl", originalLinkAddress);
                		activity.startActivity(playYoutubeVideo);
                	}
                	else
                	{
                		if(originalLinkAddress.contains("facebook.com"))
                		{
                			// With no message, or an empty Facebook link, the tap does nothing.
                			if(message != null)
                			{
                				String facebookLink = MessageUrlHelper.getFacebookLink(getMessage());
                            	if(!StringUtil.isNullOrEmpty(facebookLink))
                            	{
                            		openInWebWrapper(facebookLink);
                            	}
                			}
                		}
                		else if(originalLinkAddress.contains("instagram.com"))
                		{
                			// Prefers the link's href and falls back to the scheme-prefixed URL
                			// when the href is null or empty.
                			openInWebWrapper(!StringUtil.isNullOrEmpty(linkHref) ? linkHref : originalLinkAddress);
                		}
                		else
                		{
                			openInWebWrapper(originalLinkAddress);
                		}
                	}
            	}
                else if(link != null && link.getType()!=null && link.getType().equals("image") && !StringUtil.isNullOrEmpty(link.getHref()))
                {
                	openInWebWrapper(link.getHref());
                }
                else if(link != null && link.getType()!=null && link.getType().equals("link") && !StringUtil.isNullOrEmpty(link.getUrl()))
                {
                	openInWebWrapper(link.getUrl());
                }
        		
    		}
        	
        	
        });
        
        // Loads with the memory cache off and the file cache on; AQuery drives the progress bar
        // while the request runs.
        query.id(imageView)
		.progress(progressBar)
		.image(imageUrl, false, true, 0, 0, new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				// The parent callback puts the bitmap into the view before the overlay is toggled.
				super.callback(url, iv, bm, status);
				previewVideo.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
			}

		});
       
        // The inflated view itself is the page key returned to the pager, which is why
        // isViewFromObject compares by identity and destroyItem casts it back to a View.
        container.addView(viewLayout, 0);
        return viewLayout;
	}

	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Link link = links.get(position);
		// Only a page of type "link" with a non-null URL sets the flag, and only the first time
		// such a page becomes primary.
		if((link.getUrl() != null && link.getType() != null) && (link.getType().equals("link") && !isNotified))
		{
		    isNotified = true;
		}
		super.setPrimaryItem(container, position, object);
	}
	
	private void openInWebWrapper(String url)
	{
		Intent activityIntent = new Intent(activity, WebWrapperActivity.class);
		// NO_HISTORY keeps the web wrapper out of the back stack once the user leaves it, and
		// REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activityIntent.putExtra("url", url);
		activity.startActivity(activityIntent);
		// Must follow startActivity so that the slide animations replace the default transition.
		activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
}
