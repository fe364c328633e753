/*
 * Holds app-wide state in one eager singleton: server URLs and paging constants, shared typefaces
 * and brand colours, screen metrics, the login session, server time, billing state and the upload
 * history. init must run before anything that reads the context, preferences or metrics. The two
 * prompt flags and the upload history are mirrored into private SharedPreferences, the history as
 * JSON through a shared ObjectMapper. Fields set from other threads are volatile, and the purchase
 * map is only written under the instance lock.
 */
package com.renbeno.android.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.util.Inventory;
import com.renbeno.android.util.SkuDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ApplicationModel - process-wide state: server choice and constants, fonts and colours, screen
 * metrics, the session, billing, the prompt flags and the upload history. McdApp.onCreate calls
 * init before any screen runs; the history and the prompt flags are kept in preferences.
 */
public class ApplicationModel {

	/**
	 * Chooses which server MCD_URL, and so faqURL, points to.
	 */
	public static final boolean IS_RELEASE_SERVER = false;

	/**
	 * Items requested per page of a list.
	 */
	public static final int ITEMS_PER_PAGE = 20;
	public static final int LIST_THRESHOLD = 3;
	public static final int COMMENTS_ALLOWED = 0;

	public static final String WIZARD_STATE = "wizardState";
	public static final String WIZARD_STATE_IN_PROGRESS = "inProgress";
	public static final String WIZARD_STATE_COMPLETED = "completed";

	public static final String MCD_URL = IS_RELEASE_SERVER ? "http://appsite.example" : "http://test.appsite.example";
	public static final String faqURL = MCD_URL + "/faq";
	public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

	public static Typeface regularFont;
	public static Typeface boldFont;

	/**
	 * ARGB values with full alpha; mcdColor is replaced from resources in init.
	 */
	public static int twitterColor = 0xFF1DA1F2;
	public static int facebookColor = 0xFF3B5998;
	public static int youtubeColor = 0xFFCC181E;
	public static int mcdColor = 0xFFE65100;

	private static final String PREFERENCES = "ApplicationModel";
	private static final String UPLOAD_HISTORY = "uploadHistory";
	private static final String SHOW_GALLERY_DIALOG = "showPickFromGalleryDialog";
	private static final String SHOW_VIDEO_DIALOG = "showVideoDialog";

	private static final ApplicationModel instance = new ApplicationModel();

	/**
	 * One mapper serves both loadHistory and saveHistory.
	 */
	private final ObjectMapper mapper = new ObjectMapper();
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Volatile so values written on one thread are seen on others without locking.
	 */
	private volatile String phoneData;

	private volatile Login loginData;
	private volatile Boolean facebookLogin;
	private volatile long serverTime;
	private Date cameraStart;
	private boolean showPickFromGalleryDialog = true;
	private boolean showVideoDialog = true;
	private volatile boolean billingAvailable;
	private volatile Inventory inventory;
	/**
	 * Written only inside the synchronized addPurchase.
	 */
	private final Map<String, SkuDetails> purchases = new HashMap<String, SkuDetails>();
	/**
	 * Replaced by loadHistory, so callers should not keep an old reference across init.
	 */
	private ArrayList<FileItem> uploadHistory = new ArrayList<FileItem>();

	private ApplicationModel() {
	}

	public static ApplicationModel getInstance() {
		return instance;
	}

	/**
	 * Sets up fonts, colours and phone data and loads the kept values. Called again (a new
	 * process), it reloads them.
	 */
	public void init(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Roboto is the platform's sans-serif family, so no font files are needed.
		regularFont = Typeface.create("sans-serif", Typeface.NORMAL);
		boldFont = Typeface.create("sans-serif", Typeface.BOLD);
		// Overwrites the default mcdColor with the R.color.mcd resource.
		mcdColor = context.getResources().getColor(R.color.mcd);
		phoneData = "MCD Android (" + Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
		// Both flags default to true when nothing was stored yet.
		showPickFromGalleryDialog = preferences.getBoolean(SHOW_GALLERY_DIALOG, true);
		showVideoDialog = preferences.getBoolean(SHOW_VIDEO_DIALOG, true);
		loadHistory();
	}

	/**
	 * Reads the context from init; calling any metric getter before init fails.
	 */
	private DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public float getDensity() {
		return getMetrics().density;
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	public int getScreenWidthDP() {
		// Pixels over density, rounded, e.g. 1080 px at density 3.0 gives 360 dp.
		return Math.round(getMetrics().widthPixels / getMetrics().density);
	}

	/**
	 * Sent as the User-Agent of every API call.
	 */
	public String getPhoneData() {
		return phoneData;
	}

	public Login getLoginData() {
		return loginData;
	}

	public void setLoginData(Login loginData) {
		this.loginData = loginData;
	}

	public boolean isGuestLogin() {
		// Copies the volatile field once so the null check and the call see the same object.
		Login login = loginData;
		return login != null && login.isStatusGuest();
	}

	/**
	 * Null while unknown.
	 */
	public Boolean getFacebookLogin() {
		return facebookLogin;
	}

	public void setFacebookLogin(Boolean facebookLogin) {
		this.facebookLogin = facebookLogin;
	}

	/**
	 * The server's clock (ms) from the last reply; 0 means none yet.
	 */
	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public void setCameraStart(Date cameraStart) {
		this.cameraStart = cameraStart;
	}

	public boolean isShowPickFromGalleryDialog() {
		return showPickFromGalleryDialog;
	}

	public void setShowPickFromGalleryDialog(boolean show) {
		showPickFromGalleryDialog = show;
		// commit writes synchronously, so the flag is stored once the call returns.
		preferences.edit().putBoolean(SHOW_GALLERY_DIALOG, show).commit();
	}

	public boolean isShowVideoDialog() {
		return showVideoDialog;
	}

	public void setShowVideoDialog(boolean show) {
		showVideoDialog = show;
		preferences.edit().putBoolean(SHOW_VIDEO_DIALOG, show).commit();
	}

	public boolean isBillingAvailable() {
		return billingAvailable;
	}

	public void setBillingAvailable(boolean billingAvailable) {
		this.billingAvailable = billingAvailable;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public synchronized void addPurchase(String sku, SkuDetails details) {
		purchases.put(sku, details);
	}

	/**
	 * Finished uploads, newest first; never null.
	 */
	public List<FileItem> getUploadHistory() {
		// Returns the live list rather than a copy; changes callers make need saveHistory to
		// persist.
		return uploadHistory;
	}

	/**
	 * Writes the history as HistoryItem JSON to the preferences.
	 */
	public void saveHistory() {
		// The list is wrapped in HistoryItem so it is stored as one JSON object.
		HistoryItem history = new HistoryItem();
		history.setUploadHistory(uploadHistory);
		try {
			preferences.edit().putString(UPLOAD_HISTORY, mapper.writeValueAsString(history)).commit();
		} catch (Exception e) {
			Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
		}
	}

	public void clearHistory() {
		uploadHistory.clear();
		// Saving right away stores an empty history as well.
		saveHistory();
	}

	private void loadHistory() {
		// Reset first, so a missing key, bad JSON or a null list all leave an empty history.
		uploadHistory = new ArrayList<FileItem>();
		String json = preferences.getString(UPLOAD_HISTORY, null);
		if (json != null) {
			try {
				HistoryItem history = mapper.readValue(json, HistoryItem.class);
				if (history.getUploadHistory() != null) {
					uploadHistory = history.getUploadHistory();
				}
			} catch (Exception e) {
				Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
			}
		}
	}
}
