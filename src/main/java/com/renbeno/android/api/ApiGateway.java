/*
 * Wraps the app's HTTP API. Each public request method builds RequestParams through createParams,
 * which adds the stored device and token values, then passes them to sendGet or sendPost with a
 * path under baseUrl. Those two methods check connectivity first. They then start a new thread
 * that puts the user agent and a lazily created persistent cookie store on the one shared
 * AsyncHttpClient and issues the call, so results reach the caller's handler. Device, token and
 * push token are cached in fields and persisted in default SharedPreferences, which ties the
 * instance to McdApp.context. Static helpers strip the server's {"d": ...} wrapper and deserialize
 * JSON with one shared Jackson mapper.
 */
package com.renbeno.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.renbeno.android.McdApp;
import com.renbeno.android.exception.EmptyParamException;
import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.MediaItem;
import com.renbeno.android.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

public class ApiGateway {
	/**
	 * Filled lazily by getInstance; the private constructor leaves preferences and client null, so
	 * instances are only obtained through getInstance.
	 */
	private static ApiGateway instance = null;
	private static final String baseUrl;

	private static final ObjectMapper mapper = new ObjectMapper();
	static {
		// Chosen once at class load from ApplicationModel.IS_RELEASE_SERVER: the release server
		// over https, otherwise the test server over http. Every request path is appended to it.
		baseUrl = ApplicationModel.IS_RELEASE_SERVER ? "https://www.service.example/api/"
				: "http://test.service.example/api/";
	}
	/**
	 * Cached copies of the values stored under the keys "device", "token" and "pushtoken". Null
	 * means not read yet, so each getter loads its value from preferences on first use.
	 */
	private String device, token, pushToken;
	/**
	 * Built on the first send and shared by later requests; resetCookie clears it and sets it to
	 * null so the next send builds a new one.
	 */
	private PersistentCookieStore cookieStore;
	private SharedPreferences preferences;
	/**
	 * The single client for every request. Each send sets its user agent and cookie store just
	 * before calling get or post.
	 */
	private AsyncHttpClient client;

	private ApiGateway() {
	}

	/**
	 * The first call creates the instance and binds it to the default preferences of
	 * McdApp.context, so that context must be set before any request method runs.
	 */
	public static ApiGateway getInstance() {
		if (instance == null) {
			instance = new ApiGateway();
			instance.preferences = PreferenceManager
					.getDefaultSharedPreferences(McdApp.context);
			instance.client = new AsyncHttpClient();
		}
		return instance;
	}

	public static ObjectMapper defaultMapper() {
		return mapper;
	}

	// Strips the {"d": ...} wrapper around the server response
	public static String clearJson(String value) {
		// For {"d":[1,2]}, which is 11 characters long, substring(5, 10) drops the six-character
		// prefix and the closing brace and yields [1,2]. Text without that prefix is returned
		// unchanged. A null value throws NullPointerException here.
		if (value.startsWith("{\"d\":")) {
			value = value.substring(5, value.length() - 1);
		}
		return value;
	}

	/**
	 * Strips the wrapper with clearJson and reads the rest as clazz. Any exception is logged and
	 * swallowed, so callers get null on bad input and must check for it.
	 */
	public static <T> T getObjectFromJson(String json, Class<T> clazz) {
		Object res = null;
		String jsonResult = clearJson(json);
		try {
			long start = System.nanoTime();
			// Unknown server fields are skipped instead of failing the read. This setting stays on
			// the shared mapper for every later caller of defaultMapper.
			defaultMapper().configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			res = defaultMapper().reader(clazz).readValue(jsonResult);
			// The nanosecond difference is turned into seconds: 2,500,000 ns gives 0.0025 s.
			float elapsed = (float) (System.nanoTime() - start) / 1000000000;
			Log.i(McdApp.LOG, "Deserializing time: "
					+ Float.toString(elapsed) + "s");
			Log.i(McdApp.LOG, jsonResult);
		} catch (Exception e) {
			Log.e(McdApp.LOG, "Failed to parse JSON entity "
					+ clazz.getSimpleName());
			Log.e(McdApp.LOG, e.getMessage());
		}
		return (T) res;
	}

	/**
	 * Does nothing when no request has created a store yet. Otherwise it empties the persisted
	 * cookies and unhooks the store from the client.
	 */
	public void resetCookie() {
		if (cookieStore != null) {
			cookieStore.clear();
			cookieStore = null;
			if (client != null) {
				client.setCookieStore(null);
			}
		}
	}

	public String getToken() {
		// Read once from preferences with "" as the default. After setToken(null) the field is
		// null again, so the next call re-reads preferences and, with the key removed, returns "".
		if (token == null && preferences != null) {
			token = preferences.getString("token", "");
		}
		return token;
	}

	/**
	 * Updates the cache and the stored copy together. A null value removes the key instead of
	 * storing it.
	 */
	public void setToken(String value) {
		token = value;
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (value != null) {
				editor.putString("token", token);
			} else {
				editor.remove("token");
			}
			// commit writes synchronously on the calling thread before returning.
			editor.commit();
		}
	}

	public String getPushToken() {
		// Same lazy load as getToken, under the key "pushtoken". It returns null only if
		// preferences has not been set.
		if (pushToken == null && preferences != null) {
			pushToken = preferences.getString("pushtoken", "");
		}
		return pushToken;
	}

	/**
	 * Mirrors setToken for the push token. Every login and logout request sends this value as
	 * pushtoken.
	 */
	public void setPushtoken(String value) {
		pushToken = value;
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (value != null) {
				editor.putString("pushtoken", pushToken);
			} else {
				editor.remove("pushtoken");
			}
			editor.commit();
		}
	}

	public String getDevice() {
		if (device == null && preferences != null) {
			device = preferences.getString("device", "");
		}
		return device;
	}

	/**
	 * Unlike the token setters, this one has no null branch and always calls putString.
	 */
	public void setDevice(String value) {
		device = value;
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("device", device);
			editor.commit();
		}
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Asks login.json, by GET, for the device state together with the account list and unread
	 * counts. The current push token is sent with it.
	 */
	public void checkDevice(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "checkdevice");
		params.put("listaccounts", "Y");
		params.put("unreadcount", "Y");
		params.put("pushtype", "gcm");
		params.put("pushtoken", getPushToken());
		sendGet(ApiGateway.baseUrl + "login.json", params, handler);
	}

	public void guestLogin(AsyncHttpResponseHandler handler) {
		login(null, null, handler);
	}

	public void login(String email, String password,
			AsyncHttpResponseHandler handler) {
		login(email, password, handler, true, true);
	}

	/**
	 * Both email and password null means a guest login. If only one of them is null, a normal
	 * login is sent carrying that null value.
	 */
	public void login(String email, String password,
			AsyncHttpResponseHandler handler, boolean listAccounts,
			boolean unreadCount) {
		RequestParams params = createParams();
		if (email == null && password == null) {
			params.put("action", "guestuser");
			// The guest request leaves out the token that createParams added, so the server sees
			// only the device value.
			params.remove("token");
		} else {
			params.put("action", "login");
			params.put("email", email);
			params.put("password", password);
		}
		params.put("listaccounts", listAccounts ? "Y" : "N");
		params.put("unreadcount", unreadCount ? "Y" : "N");
		params.put("pushtype", "gcm");
		params.put("pushtoken", getPushToken());
		// Passes reportOffline as true, so when offline the handler gets onFailure instead of no
		// callback.
		sendPost(ApiGateway.baseUrl + "login.json", params, handler, true);
	}

	public void facebookLogin(String accessToken, String expiresIn,
			AsyncHttpResponseHandler handler) {
		facebookLogin(accessToken, expiresIn, handler, true);
	}

	/**
	 * Sent as GET to login.json. Here listaccounts is sent as "true", where the other login calls
	 * send "Y" or "N".
	 */
	public void facebookLogin(String accessToken, String expiresIn,
			AsyncHttpResponseHandler handler, boolean unreadCount) {
		RequestParams params = createParams();
		params.put("action", "facebook");
		params.put("accessToken", accessToken);
		params.put("expiresIn", expiresIn);
		params.put("unreadcount", unreadCount ? "Y" : "N");
		params.put("pushtype", "gcm");
		params.put("pushtoken", getPushToken());
		params.put("listaccounts", "true");
		sendGet(ApiGateway.baseUrl + "login.json", params, handler);
	}

	/**
	 * Builds the same parameters and request as logout.
	 */
	public void facebookLogout(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "logout");
		params.put("pushtype", "gcm");
		params.put("pushtoken", getPushToken());
		sendGet(ApiGateway.baseUrl + "login.json", params, handler);
	}

	public void logout(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "logout");
		params.put("pushtype", "gcm");
		params.put("pushtoken", getPushToken());
		sendGet(ApiGateway.baseUrl + "login.json", params, handler);
	}

	/**
	 * Posted with reportOffline set, so an offline registration reaches the handler as a failure.
	 */
	public void register(String email, String firstName, String lastName,
			String password, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "register");
		params.put("email", email);
		params.put("firstname", firstName);
		params.put("lastname", lastName);
		params.put("password", password);
		params.put("listaccounts", "true");
		sendPost(ApiGateway.baseUrl + "login.json", params, handler, true);
	}

	public void listAccounts(boolean unreadCount,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "listaccounts");
		params.put("unreadcount", unreadCount ? "Y" : "N");
		params.put("pushtype", "gcm");
		params.put("pushtoken", getPushToken());
		sendGet(ApiGateway.baseUrl + "login.json", params, handler);
	}

	public void userGet(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "get");
		sendGet(ApiGateway.baseUrl + "login.json", params, handler);
	}

	/**
	 * Only non-empty fields are sent, so passing null or "" keeps the server's current value for
	 * that field.
	 */
	public void userUpdateAccount(String firstName, String lastName,
			String options, String categories, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "update");
		if (!StringUtil.isNullOrEmpty(firstName)) {
			params.put("firstname", firstName);
		}
		if (!StringUtil.isNullOrEmpty(lastName)) {
			params.put("lastname", lastName);
		}
		if (!StringUtil.isNullOrEmpty(options)) {
			params.put("options", options);
		}
		if (!StringUtil.isNullOrEmpty(categories)) {
			params.put("categories", categories);
		}
		// Uses the two-argument sendPost, so when offline the handler is never called and only the
		// toast from hasConnection is shown.
		sendPost(ApiGateway.baseUrl + "login.json", params, handler);
	}

	public void clearCounters(AsyncHttpResponseHandler handler) {
		clearCounters(false, handler);
	}

	/**
	 * Posts action lastread. The one-argument overload asks for no unread count.
	 */
	public void clearCounters(boolean unreadCount,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "lastread");
		params.put("unreadcount", unreadCount ? "Y" : "N");
		sendPost(ApiGateway.baseUrl + "login.json", params, handler);
	}

	public void emailSupport(String subject, String body, String fromName,
			String fromEmail, String accountType, String accountName,
			AsyncHttpResponseHandler handler) throws EmptyParamException {
		// All four checks run before any request is built. An empty subject, body, sender name or
		// sender email throws, while accountType and accountName may be empty.
		if (StringUtil.isNullOrEmpty(subject) || StringUtil.isNullOrEmpty(body)
				|| StringUtil.isNullOrEmpty(fromName)
				|| StringUtil.isNullOrEmpty(fromEmail)) {
			throw new EmptyParamException();
		}
		RequestParams params = createParams();
		params.put("action", "emailsupport");
		params.put("subject", subject);
		params.put("body", body);
		params.put("fromname", fromName);
		params.put("fromemail", fromEmail);
		params.put("accounttype", accountType);
		params.put("accountname", accountName);
		sendGet(ApiGateway.baseUrl + "login.json", params, handler);
	}

	/**
	 * Pages through timeline.json with filter, take and skip, each sent only when set. For example
	 * pageSize 20 and count 40 give take=20 and skip=40, while 0 and 0 send neither.
	 */
	public void getFavorites(AsyncHttpResponseHandler handler, String nextStart,
			int pageSize, int count) {
		RequestParams params = createParams();
		params.put("account", "favorites");
		if (!StringUtil.isNullOrEmpty(nextStart)) {
			params.put("filter", nextStart);
		}
		if (pageSize > 0) {
			params.put("take", Integer.toString(pageSize));
		}
		if (count > 0) {
			params.put("skip", Integer.toString(count));
		}
		sendGet(ApiGateway.baseUrl + "timeline.json", params, handler);
	}

	public void fetchNewFeeds(String accountType, String accountName,
			String date, int pageCount, AsyncHttpResponseHandler handler) {
		fetchFeeds(accountType, accountName, date, "newerThan", pageCount,
				handler);
	}

	public void fetchOlderFeeds(String accountType, String accountName,
			String date, int pageCount, AsyncHttpResponseHandler handler) {
		fetchFeeds(accountType, accountName, date, "olderThan", pageCount,
				handler);
	}

	/**
	 * The param argument is the name of the date key. fetchNewFeeds sends newerThan=date and
	 * fetchOlderFeeds sends olderThan=date.
	 */
	private void fetchFeeds(String accountType, String accountName,
			String date, String param, int pageCount,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("accountType", accountType);
		params.put("accountName", accountName);
		// With an empty date no bound is sent, and the request returns the newest page.
		if (!StringUtil.isNullOrEmpty(date) && !StringUtil.isNullOrEmpty(param)) {
			params.put(param, date);
		}
		if (pageCount > 0) {
			params.put("take", Integer.toString(pageCount));
		}
		sendGet(ApiGateway.baseUrl + "timeline.json", params, handler);
	}

	public void fetchTimeline(String accountType, String accountName,
			AsyncHttpResponseHandler handler) {
		fetchTimeline(accountType, accountName, handler, null);
	}

	public void fetchTimeline(String accountType, String accountName,
			AsyncHttpResponseHandler handler, String nextStart) {
		fetchTimeline(accountType, accountName, handler, nextStart, 0, 0);
	}

	/**
	 * The shorter overloads pass null, 0 and 0, so a plain fetchTimeline sends no filter, take or
	 * skip.
	 */
	public void fetchTimeline(String accountType, String accountName,
			AsyncHttpResponseHandler handler, String nextStart, int pageSize,
			int count) {
		RequestParams params = createParams();
		params.put("accountType", accountType);
		params.put("accountName", accountName);
		if (!StringUtil.isNullOrEmpty(nextStart)) {
			params.put("filter", nextStart);
		}
		if (pageSize > 0) {
			params.put("take", Integer.toString(pageSize));
		}
		if (count > 0) {
			params.put("skip", Integer.toString(count));
		}
		sendGet(ApiGateway.baseUrl + "timeline.json", params, handler);
	}

	public void fetchMessage(String id, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "get");
		params.put("id", id);
		sendGet(ApiGateway.baseUrl + "message.json", params, handler);
	}

	/**
	 * One endpoint serves both directions: true sends action like and false sends unlike.
	 */
	public void like(boolean isLiked, String id,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", isLiked ? "like" : "unlike");
		params.put("id", id);
		sendGet(ApiGateway.baseUrl + "message.json", params, handler);
	}

	public void comment(String id, String text,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "comment");
		params.put("id", id);
		params.put("text", text);
		sendGet(ApiGateway.baseUrl + "message.json", params, handler);
	}

	public void messageSubmit(String accountType, String accountName,
			String text, String attachmentIds, AsyncHttpResponseHandler handler) {
		// Fills in "mcd" as the publishTo target.
		messageSubmit(accountType, accountName, "mcd", text, attachmentIds,
				handler);
	}

	public void messageSubmit(String accountType, String accountName,
			String publishTo, String text, String attachmentIds,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("accounttype", accountType);
		params.put("accountname", accountName);
		params.put("publishTo", publishTo);
		params.put("text", text);
		if (!StringUtil.isNullOrEmpty(attachmentIds)) {
			params.put("attachmentids", attachmentIds);
		}
		params.put("action", "submit");
		sendPost(ApiGateway.baseUrl + "message.json", params, handler);
	}

	/**
	 * Unlike the overload above, this one also attaches media files to the same multipart post.
	 */
	public void messageSubmit(String accountType, String accountName,
			String publishTo, String text, String attachmentIds,
			List<MediaItem> list, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "submit");
		params.put("accounttype", accountType);
		params.put("accountname", accountName);
		params.put("publishTo", publishTo);
		params.put("text", text);
		if (!StringUtil.isNullOrEmpty(attachmentIds)) {
			params.put("attachmentids", attachmentIds);
		}
		if (list != null && list.size() > 0) {
			for (MediaItem item : list) {
				// Items that are null, that have no path, or whose file is missing are skipped,
				// and the message is still sent without them.
				if (item != null && !StringUtil.isNullOrEmpty(item.getPath())) {
					File file = new File(item.getPath());
					if (file.exists()) {
						try {
							// Each file gets a random UUID as its part name, so several
							// attachments never clash, and each is sent with the content type
							// "file".
							params.put(UUID.randomUUID().toString(), file,
									"file");
						} catch (FileNotFoundException e) {
							Log.e(McdApp.LOG,
									"File not found: " + item.getPath());
						}
					}
				}
			}
		}
		sendPost(ApiGateway.baseUrl + "message.json", params, handler);
	}

	public void favourite(boolean isFavourite, String id,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", isFavourite ? "favourite" : "unfavourite");
		params.put("id", id);
		sendGet(ApiGateway.baseUrl + "message.json", params, handler);
	}

	public void getFavorites(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "favourites");
		sendGet(ApiGateway.baseUrl + "message.json", params, handler);
	}

	public void getLikes(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "likes");
		sendGet(ApiGateway.baseUrl + "message.json", params, handler);
	}

	/**
	 * Any exception while building or sending is logged and reported to the handler's onFailure,
	 * so the caller gets one failure callback instead of an exception.
	 */
	public void libraryUpload(String accountType, String accountName, File file,
			String fileType, AsyncHttpResponseHandler handler) {
		// Any exception here is logged and reported to the handler as a failure.
		try {
			RequestParams params = createParams();
			params.put("action", "upload");
			params.put("accounttype", accountType);
			params.put("accountname", accountName);
			// The file part has a random UUID as its name and uses fileType as its content type.
			params.put(UUID.randomUUID().toString(), file, fileType);
			sendPost(ApiGateway.baseUrl + "message.json", params, handler);
		} catch (Exception ex) {
			Log.e("MCD - APIGateway", "error uploading file");
			handler.onFailure(new Throwable("error uploading file", ex), "error uploading file");
		}
	}

	public void libraryUpload(String accountType, String accountName,
			MediaItem item, AsyncHttpResponseHandler handler) {
		try {
			// A null item throws here, and the catch below reports that to the handler as an
			// upload failure.
			File file = new File(item.getPath());
			// If the file does not exist nothing is sent and the handler gets a failure.
			if (file.exists()) {
				RequestParams params = createParams();
				params.put("action", "upload");
				params.put("accounttype", accountType);
				params.put("accountname", accountName);
				params.put("description", item.getDescription());
				// The item's own type becomes the content type, and its description goes in a
				// separate field.
				params.put(UUID.randomUUID().toString(), file, item.getType());
				sendPost(ApiGateway.baseUrl + "message.json", params, handler);
			} else {
				handler.onFailure(new Throwable("error uploading file"), "error uploading file");
			}
		} catch (Exception ex) {
			Log.e("MCD - APIGateway", "error uploading file");
			handler.onFailure(new Throwable("error uploading file", ex), "error uploading file");
		}
	}

	/**
	 * Lists the library for one account, filtered by option, through message.json.
	 */
	public void getLibraryItems(String accountType, String accountName,
			String option, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("accounttype", accountType);
		params.put("accountname", accountName);
		params.put("action", "library");
		params.put("option", option);
		sendGet(ApiGateway.baseUrl + "message.json", params, handler);
	}

	public void getAllAccounts(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "allaccounts");
		sendGet(ApiGateway.baseUrl + "store.json", params, handler);
	}

	/**
	 * Copies the account onto the StoreHandler before sending, so its callback can tell which
	 * account the result belongs to. The search keys here are capitalized, unlike in search().
	 */
	public void searchAccount(String accountType, String accountName,
			CelebritiesFragment.StoreHandler handler) {
		RequestParams params = createParams();
		params.put("action", "search");
		params.put("AccountType", accountType);
		params.put("AccountName", accountName);
		handler.accountName = accountName;
		handler.accountType = accountType;
		sendPost(ApiGateway.baseUrl + "store.json", params, handler);
	}

	public void getCategories(AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "categorylist");
		sendPost(ApiGateway.baseUrl + "store.json", params, handler);
	}

	public void getCategoryCelebrities(String category,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "search");
		params.put("Category", category);
		sendPost(ApiGateway.baseUrl + "store.json", params, handler);
	}

	public void unfollow(String accountName, String accountType,
			AsyncHttpResponseHandler handler) {
		// The argument order is accountName then accountType, the reverse of most other methods,
		// and sendStoreAction keeps the same order.
		sendStoreAction("unsubscribe", accountName, accountType, handler);
	}

	public void follow(String accountName, String accountType,
			AsyncHttpResponseHandler handler) {
		sendStoreAction("follow", accountName, accountType, handler);
	}

	private void sendStoreAction(String action, String accountName,
			String accountType, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", action);
		params.put("accounttype", accountType);
		params.put("accountname", accountName);
		sendPost(ApiGateway.baseUrl + "store.json", params, handler);
	}

	/**
	 * Sends the purchase data as a receipt of type google with action subscribe, so the server can
	 * check it before granting the subscription.
	 */
	public void validateProduct(String purchase, String accountName,
			String accountType, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "subscribe");
		params.put("accounttype", accountType);
		params.put("accountname", accountName);
		params.put("receipttype", "google");
		params.put("receipt", purchase);
		sendPost(ApiGateway.baseUrl + "store.json", params, handler);
	}

	public void getVideoList(String accountName,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "videoplaylist");
		// An empty accountName is only logged, and the playlist request is still sent without that
		// key.
		if (!StringUtil.isNullOrEmpty(accountName)) {
			params.put("accountname", accountName);
		} else {
			Log.e(McdApp.LOG, "Account name can not be null");
		}
		sendGet(ApiGateway.baseUrl + "store.json", params, handler);
	}

	public void getRecentComments(String accountName, String accountType,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "recentcomments");
		// Each missing value is logged on its own and simply left out. The request is sent either
		// way.
		if (!StringUtil.isNullOrEmpty(accountName)) {
			params.put("accountname", accountName);
		} else {
			Log.e(McdApp.LOG, "Account name can not be null");
		}
		if (!StringUtil.isNullOrEmpty(accountType)) {
			params.put("accounttype", accountType);
		} else {
			Log.e(McdApp.LOG, "AccountType name can not be null");
		}
		sendGet(ApiGateway.baseUrl + "store.json", params, handler);
	}

	/**
	 * Posts action follow to login.json, whereas follow() posts the same action to store.json.
	 */
	public void trial(String accountType, String accountName,
			AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "follow");
		params.put("accounttype", accountType);
		params.put("accountname", accountName);
		sendPost(ApiGateway.baseUrl + "login.json", params, handler);
	}

	public void uploadAvatar(File file, AsyncHttpResponseHandler handler) {
		RequestParams params = createParams();
		params.put("action", "update");
		// If the file cannot be opened, the error is logged and the update is still posted without
		// an avatar part.
		try {
			params.put("avatar", file);
		} catch (FileNotFoundException e) {
			Log.e(McdApp.LOG, "File is not found", e);
		}
		sendPost(ApiGateway.baseUrl + "login.json", params, handler);
	}

	public void search(AsyncHttpResponseHandler handler) {
		search(null, null, null, null, null, handler);
	}

	/**
	 * The name is sent as the q parameter. The no-argument overload sends only action search.
	 */
	public void search(String accountType, String accountName, String name,
			AsyncHttpResponseHandler handler) {
		search(accountType, accountName, null, null, name, handler);
	}

	public void search(String accountType, String accountName, String category,
			String subcategory, String name, AsyncHttpResponseHandler handler) {
		// Each filter is added only when non-empty, so unset fields widen the search.
		RequestParams params = createParams();
		params.put("action", "search");
		if (!StringUtil.isNullOrEmpty(accountType)) {
			params.put("accounttype", accountType);
		}
		if (!StringUtil.isNullOrEmpty(accountName)) {
			params.put("accountname", accountName);
		}
		if (!StringUtil.isNullOrEmpty(category)) {
			params.put("category", category);
		}
		if (!StringUtil.isNullOrEmpty(subcategory)) {
			params.put("subcategory", subcategory);
		}
		if (!StringUtil.isNullOrEmpty(name)) {
			params.put("q", name);
		}
		sendPost(ApiGateway.baseUrl + "store.json", params, handler);
	}

	/**
	 * Every request starts from these two values. A value not yet read is loaded lazily from
	 * preferences, and after a guest login the token is the "" default.
	 */
	private RequestParams createParams() {
		RequestParams params = new RequestParams();
		params.put("device", getDevice());
		params.put("token", getToken());
		return params;
	}

	private void sendGet(final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		// Connectivity is checked on the caller's thread. When offline, the handler's onFailure
		// runs at once on that thread, and the toast from hasConnection is queued as well.
		if (hasConnection()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// This check runs on the worker thread, so a null handler throws there and not
					// in the caller.
					if (handler == null) {
						throw new NullPointerException(
								"handler can not be null");
					}

					// The cookie store is created on first use and then reused by all later GETs
					// and POSTs, until resetCookie drops it.
					if (cookieStore == null) {
						cookieStore = new PersistentCookieStore(
								McdApp.context);
					}

					String agent = ApplicationModel.getInstance()
							.getPhoneData();

					// Both settings go on the shared client right before the call, so each request
					// uses the current phone data and cookie store.
					client.setUserAgent(agent);
					client.setCookieStore(cookieStore);
					client.get(url, params, handler);
				}
			};

			// Each request starts its own thread, which only sets up the client and hands the call
			// to it.
			new Thread(runnable).start();
		} else {
			handler.onFailure(new Throwable("No Internet Connection"),
					"No Internet Connection");
		}
	}

	private void sendPost(final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		sendPost(url, params, handler, false);
	}

	/**
	 * Works like sendGet but posts the parameters, which is how file parts are sent as multipart.
	 */
	private void sendPost(final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler, boolean reportOffline) {
		if (hasConnection()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (handler == null) {
						throw new NullPointerException(
								"handler can not be null");
					}

					if (cookieStore == null) {
						cookieStore = new PersistentCookieStore(
								McdApp.context);
					}

					String agent = ApplicationModel.getInstance()
							.getPhoneData();

					client.setUserAgent(agent);
					client.setCookieStore(cookieStore);
					client.post(url, params, handler);
				}
			};

			new Thread(runnable).start();
		} else if (reportOffline) {
			handler.onFailure(new Throwable("No Internet Connection"),
					"No Internet Connection");
		}
	}

	public Boolean hasConnection() {
		return hasConnection(false);
	}

	/**
	 * Checks the active network from ConnectivityManager. No active network, or one that is not
	 * connected, counts as offline.
	 */
	public Boolean hasConnection(boolean silent) {
		Boolean result = false;
		ConnectivityManager connMgr = (ConnectivityManager) McdApp.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
		result = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		// silent true suppresses the toast. The result is returned either way, also when posting
		// the toast fails.
		if (!result && !silent) {
			try {
				// Toast needs a looper, so it is shown on the main one
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(McdApp.context, "No Internet connection",
								Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
		return result;
	}

}
