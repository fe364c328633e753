/*
 * Tests how JSON replies become model objects, both through ApiGateway.getObjectFromJson and
 * through the deserializer tasks. A reply must parse the same whether it is bare or wrapped as the
 * value of a "d" member. UTC timestamp strings must become Dates with the matching epoch
 * milliseconds. Each task also writes the reply's top-level UnixTime into the shared
 * ApplicationModel singleton, so every server-time assertion checks the value left by the task
 * just run. The last test checks that User keeps separate read ranges with the newest first.
 */
package com.renbeno.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.DateRange;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.api.model.MessageResponse;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;
import com.renbeno.android.api.model.User;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.tasks.MessageResponseDeserializerTask;
import com.renbeno.android.tasks.StoreDeserializerTask;
import com.renbeno.android.tasks.TimelineResponseDeserializerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiGatewayParsingTest {

	// 2014-07-01T09:30:00Z = 1404207000000, 2014-06-30T18:00:00Z = 1404151200000
	private static final String LOGIN = "{\"UnixTime\":1404208800000,\"device\":\"d-1\",\"token\":\"t-1\","
			+ "\"accounts\":[{\"AccountType\":\"mcd\",\"AccountName\":\"popstar\",\"AuthType\":\"follow\","
			+ "\"UnreadCount\":\"2\",\"LastRead\":\"2014-06-30T18:00:00Z\",\"HasVideoPlaylist\":true,"
			+ "\"LatestMessage\":{\"MessageId\":\"m-1\",\"UnixTime\":1404207000000}}]}";

	@Test
	public void wrappedAndPlainRepliesParseAlike() {
		// The second reply is the same JSON wrapped in a "d" object with a trailing newline, so
		// every assertion below must hold for both forms.
		for (String reply : new String[] { LOGIN, "{\"d\": " + LOGIN + "}\n" }) {
			Login login = ApiGateway.getObjectFromJson(reply, Login.class);
			assertEquals("t-1", login.getToken());
			assertNull(login.getError());
			assertEquals(1404208800000L, login.getUnixTime());
			Account account = login.getAccounts().get(0);
			// UnreadCount arrives as the JSON string "2" but must be read as the int 2.
			assertEquals(2, account.getUnreadCount());
			assertEquals(true, account.hasVideoPlaylist());
			assertEquals(1404151200000L, account.getLastRead().getTime());
			assertEquals(1404207000000L, account.getLatestMessage().getUnixTime());
		}
	}

	@Test
	public void tasksReadUtcDatesAndTakeTheServerTime() throws Exception {
		// get() blocks until the task has produced its result, so the assertions below never run
		// against an unfinished parse.
		TimelineResponse timeline = new TimelineResponseDeserializerTask().execute(
				"{\"UnixTime\":1404209100000,\"entries\":[{\"MessageId\":\"m-1\",\"Status\":\"public\","
						+ "\"Timestamp\":\"2014-07-01T09:30:00Z\",\"Actions\":[\"share\"],"
						+ "\"Links\":[{\"Id\":\"img-1\",\"Type\":\"image\"}]}]}").get();
		assertEquals(1404207000000L, timeline.getEntries().get(0).getTimestamp().getTime());
		assertEquals("img-1", timeline.getEntries().get(0).getLinks().get(0).getId());
		// The server time comes from the reply's own UnixTime, not from the entry's Timestamp.
		assertEquals(1404209100000L, ApplicationModel.getInstance().getServerTime());

		MessageResponse message = new MessageResponseDeserializerTask().execute(
				"{\"UnixTime\":1404209200000,\"Comments\":[{\"Id\":\"c-1\",\"MessageId\":\"m-1\","
						+ "\"CreatedDate\":\"2014-07-01T09:30:00Z\"}],\"library\":[{\"RowKey\":\"lib-1\","
						+ "\"Timestamp\":\"2014-06-30T18:00:00Z\"}]}").get();
		assertEquals(1404207000000L, message.getComments().get(0).getCreatedDate().getTime());
		assertEquals(1404151200000L, message.getLibrary().get(0).getTimestamp().getTime());
		assertEquals(1404209200000L, ApplicationModel.getInstance().getServerTime());

		Store store = new StoreDeserializerTask().execute(
				"{\"UnixTime\":1404209300000,\"recentcomments\":[{\"Id\":\"c-1\","
						+ "\"Date\":\"2014-07-01T09:30:00Z\",\"UnixTime\":1404207000000}]}").get();
		assertEquals(1404207000000L, store.getRecentComments().get(0).getDate().getTime());
		assertEquals(1404209300000L, ApplicationModel.getInstance().getServerTime());

		Login login = new LoginDeserializerTask().execute(LOGIN).get();
		assertEquals(1404151200000L, login.getAccounts().get(0).getLastRead().getTime());
		// The login reply's UnixTime is lower than the store reply's 1404209300000, yet it still
		// replaces it, so the model keeps the latest reply's value even when that value goes
		// backwards.
		assertEquals(1404208800000L, ApplicationModel.getInstance().getServerTime());
	}

	/**
	 * The test fails if hasRead and getRead have not returned within 20000 ms.
	 */
	@Test(timeout = 20000)
	public void readRangesApartAreKeptNewestFirst() {
		User user = new User();
		user.hasRead(range("2014-07-01T09:00:00Z", "2014-07-01T10:00:00Z"));
		user.hasRead(range("2014-07-02T09:00:00Z", "2014-07-02T10:00:00Z"));
		assertEquals(2, user.getRead().size());
		// The ranges are one day apart and stay separate. The second range starts at 1404205200000
		// + 86400000 = 1404291600000 and sits at index 0, so the later range comes first.
		assertEquals(1404291600000L, user.getRead().get(0).getFromDate().getTime());
	}

	/**
	 * Builds the range through the same JSON parser, so From and To are read as UTC exactly as in
	 * a server reply.
	 */
	private static DateRange range(String from, String to) {
		return ApiGateway.getObjectFromJson("{\"From\":\"" + from + "\",\"To\":\"" + to + "\"}", DateRange.class);
	}
}
