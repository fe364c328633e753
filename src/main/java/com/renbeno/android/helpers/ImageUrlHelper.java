/*
 * Builds image URLs: resized thumbnails and web-page previews from a thumb service, fixed-size
 * variants and profile pictures from a CDN. Each host pair is picked once, when the class is
 * initialised, from ApplicationModel.IS_RELEASE_SERVER. Source URLs are URL-encoded with
 * escapeDataString, and the methods return "" when their input cannot yield a URL.
 */
package com.renbeno.android.helpers;

import android.util.Log;

import com.renbeno.android.api.model.Link;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageUrlHelper {

	// Thumb extension base url
	public static String BASE_URL_RELEASE = "http://appsite.example/thumb/";
	public static String BASE_URL_TEST = "http://test.appsite.example/thumb/";
	/**
	 * Evaluated once, during static initialisation.
	 */
	public static String BASE_URL = (ApplicationModel.IS_RELEASE_SERVER) 
			? BASE_URL_RELEASE : BASE_URL_TEST;
	
	private static String releaseWebPreviewUrl = "http://img.appsite.example/Thumbs/WebPreview/";
	private static String testWebPreviewUrl = "http://test.appsite.example/Thumbs/WebPreview/";
	private static String webPreviewUrl = (ApplicationModel.IS_RELEASE_SERVER)
			? releaseWebPreviewUrl : testWebPreviewUrl;
	
	private static String cdnTestUrl = "http://cdntest.appsite.example/";
	private static String cdnReleaseUrl = "http://cdn.appsite.example/";
	private static String cdnUrl = (ApplicationModel.IS_RELEASE_SERVER) 
			? cdnReleaseUrl : cdnTestUrl;
	
	// Size limits for choosing the cached image variant
	private static int smallSizeLimit = 223;
	/**
	 * A size of 223 or less uses the small suffix, up to 540 uses medium, and anything larger uses
	 * large.
	 */
	private static int mediumSizeLimit = 540;
	
	// Image cache file suffixes
	private static String squareSuffix = "_sq.jpg";
	private static String smallSuffix  = "_s.jpg";
	private static String mediumSuffix = "_m.jpg";
	private static String largeSuffix  = "_l.jpg";
	private static String jpegExtension = ".jpg";     
	
	
	public static String getWebThumb(String url, int dimension) {
		
		String img = "";
		if (url != null && dimension > 0) {
			// Example: dimension 300 gives webPreviewUrl + "300/?url=" + the encoded URL.
			img = webPreviewUrl + Integer.toString(dimension) + "/?url=" + escapeDataString(url);
		}
		return img;		
	}


	// Use when aspect ratio doesn't matter
	public static String getThumbUrl(String url, int sideLength) {

		String img = "";
		if (url != null && sideLength > 0) {
			// Example: sideLength 100 gives BASE_URL + "100x.jpg?" + the encoded URL. The encoded
			// source is appended directly after the "?".
			img = BASE_URL + Integer.toString(sideLength) + "x" + ".jpg" + "?" + escapeDataString(url);
		}
		
		return img;
	}


	// Use when aspect ratio matters
	public static String getThumbUrl(String url, int width, int height)
	{
		String img = "";
		if (url != null && width > 0 && height > 0) {
			img = BASE_URL + Integer.toString(width) + "x" + Integer.toString(height) + ".jpg" + "?" + escapeDataString(url);
		}

		return img;
	}
	
	
	public static String getServerSquareCachedImage(Link link) {
		String img = "";
		// Needs a non-empty link id; otherwise the result is "".
		if (link != null && !StringUtil.isNullOrEmpty(link.getId()))
			img = cdnUrl + link.getId() + squareSuffix;
		
		return img;
	}
	
	
	// Return appropriate image
	public static String getServerCachedImage(Link link, int size) {
		
		String imgUrl = "";

		// The link must be non-null because it is dereferenced right away. With an id, the CDN
		// variant is picked by size; for example, 300 gives id + "_m.jpg".
		if (!StringUtil.isNullOrEmpty(link.getId())) {

			if (size <= smallSizeLimit) {
				imgUrl = cdnUrl + link.getId() + smallSuffix;
			}
			else if (size <= mediumSizeLimit) {
	            imgUrl = cdnUrl + link.getId() + mediumSuffix;
			}				
			else {
		        imgUrl = cdnUrl + link.getId() + largeSuffix;
			}
		}
		// For Web thumbs from unknown source, use thumb service
		else if (link.getType().equals("link")) {			
			// First, use href for web preview thumb
			if (!StringUtil.isNullOrEmpty(link.getHref())) {
				imgUrl = getWebThumb(link.getHref(), size);		
			}
			// Second, use url for web preview thumb
			else if (!StringUtil.isNullOrEmpty(link.getUrl())) {
				imgUrl = getWebThumb(link.getUrl(), size);												
			}
		}
		else {
			// First, use image url for rendering image
			if (!StringUtil.isNullOrEmpty(link.getUrl())) {
				imgUrl = getThumbUrl(link.getUrl(), size);									
			}
			// Second, use href for rendering image
			else if (!StringUtil.isNullOrEmpty(link.getHref())) {
				imgUrl = getThumbUrl(link.getHref(), size);								
			}
		}
		return imgUrl;
	}
	
	
	public static String getServerCachedProfileImage(String account, int profileSize) {

		// The size is clamped to 20..200 and then made even. For example, 201 gives 200, 15 gives
		// 20, and 75 gives 74.
		int size = 200;
		int minProfileSize = 20;
		
		if (profileSize <= size)
			size = profileSize;

		if (size < minProfileSize)
			size = minProfileSize;
		
		// Use an even size
		if (size % 2 == 1) 
			--size;
			
		String url = "";
		// Example: account "Name" with size 74 gives cdnUrl + "account/name_74.jpg".
		if (!StringUtil.isNullOrEmpty(account)) {
			
			// Append cdn path for profiles
			url = cdnUrl + "account/";
			
			// Append account name
			url += account.toLowerCase() + "_";
				
			// Append size
			url += Integer.toString(size);
			
			// Append jpeg extension
			url += jpegExtension;
		}
		
		return url;
	}
	
	
	public static String escapeDataString(String url) {
		
		// Encode as UTF-8
    	String adaptedUrl = null;
    	
    	try {
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run. If it did, null would be returned. URLEncoder encodes spaces as '+'.
			adaptedUrl = URLEncoder.encode(url, "UTF-8");		
	    }
		catch (UnsupportedEncodingException uee) {
	    	Log.e("MCD - ImageUrlHelper", "error unsupported enconding url: " + url);	    			
	    }
		
		return adaptedUrl;
	}
}
