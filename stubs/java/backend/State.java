// Stand-in backend: the in-memory state of the stub server, loaded from backend/seed.json, and its JSON views.
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class State {
	static final String CDN = "http://cdntest.appsite.example/";
	static final ObjectMapper JSON = new ObjectMapper()
			.configure(JsonNodeFeature.WRITE_NULL_PROPERTIES, false);
	private static final DateTimeFormatter DATE = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	public static class User {
		public String login, email, password, firstname, lastname, facebookToken,
				facebookUserName, status = "confirmed", options = "", categories = "";
		public Map<String, Follow> follows = new LinkedHashMap<>();
		int avatarVersion;
	}

	public static class Follow {
		public String authType = "follow";
		public long readMinutesAgo;
		long lastRead, subscribedUntil;
		String receiptType;
	}

	public static class Celeb {
		public String type = "mcd", name, title, subTitle, blurb, category, subCategory,
				introVideoUrl, googlePlayId, paypalButtonType, afterFollowMessage;
		public List<Track> videos = new ArrayList<>();
		/** The networks a publisher's posts may also go to. */
		public List<String> networks = List.of("twitter", "facebook");
	}

	public static class Track {
		public String id, title, description;
		public long viewcount;
		public int duration;
	}

	public static class Post {
		public String id, account, type = "mcd", text, by;
		public long minutesAgo;
		public boolean exclusive, pending;
		public List<Link> links = new ArrayList<>();
		public Set<String> likedBy = new HashSet<>(), favouritedBy = new HashSet<>();
		List<String> publishTo = new ArrayList<>();
		long time;
	}

	public static class Link {
		public String id, type, url, href, text;
		public int width, height;
	}

	public static class Note {
		public String id, target, by, text;
		public long minutesAgo;
		long time;
	}

	public static class Entry {
		public String rowKey, account, type, name, description, by;
		public long minutesAgo;
		long time, publishedToMCD, publishedToTwitter, publishedToFacebook;
		String messageId, file;
		int width, height;
	}

	public static class Session {
		public String device, token, login;
	}

	public static class Seed {
		public List<String> categories;
		public List<Celeb> accounts;
		public List<User> users;
		public List<Session> sessions;
		public List<Post> posts;
		public List<Note> comments;
		public List<Entry> library;
	}

	static class Stored {
		final byte[] data;
		final String type;

		Stored(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	final List<String> categories;
	final Map<String, Celeb> celebs = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, String> pushTokens = new HashMap<>();
	final Map<String, Post> posts = new LinkedHashMap<>();
	final List<Note> notes = new ArrayList<>();
	final Map<String, Entry> library = new LinkedHashMap<>();
	final Map<String, Stored> files = new HashMap<>();
	final List<Map<String, String>> supportEmails = new ArrayList<>();
	private long lastTime;

	State() throws IOException {
		Seed seed;
		try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
			seed = JSON.readValue(in, Seed.class);
		}
		long start = now();
		categories = seed.categories;
		for (Celeb c : seed.accounts) {
			celebs.put(c.name, c);
			files.put("account/" + c.name.toLowerCase() + ".jpg", Images.draw(200, 200, c.name));
			for (Track t : c.videos) {
				files.put("media/yt-" + t.id + ".jpg", Images.draw(320, 180, t.id));
			}
		}
		for (User u : seed.users) {
			addUser(u);
			for (Follow f : u.follows.values()) {
				f.lastRead = start - f.readMinutesAgo * 60000;
			}
		}
		for (Session s : seed.sessions) {
			sessions.put(s.token, s);
		}
		for (Post p : seed.posts) {
			p.time = start - p.minutesAgo * 60000;
			for (Link l : p.links) {
				if (l.id != null) {
					l.url = CDN + "media/" + l.id + ".jpg";
					l.width = 640;
					l.height = 480;
					files.put("media/" + l.id + ".jpg", Images.draw(l.width, l.height, l.id));
				}
			}
			posts.put(p.id, p);
		}
		for (Note n : seed.comments) {
			n.time = start - n.minutesAgo * 60000;
			notes.add(n);
		}
		for (Entry e : seed.library) {
			e.time = start - e.minutesAgo * 60000;
			e.width = 640;
			e.height = 480;
			e.file = "media/" + e.rowKey + ".jpg";
			files.put(e.file, Images.draw(e.width, e.height, e.rowKey));
			library.put(e.rowKey, e);
		}
	}

	/** Milliseconds, strictly increasing, so every new item has its own place in a timeline. */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	static String newId(String prefix) {
		return prefix + "-" + UUID.randomUUID();
	}

	static String date(long ms) {
		return ms > 0 ? DATE.format(Instant.ofEpochMilli(ms)) : null;
	}

	static long parseDate(String value) {
		try {
			return Instant.from(DATE.parse(value)).toEpochMilli();
		} catch (Exception e) {
			return Long.parseLong(value);
		}
	}

	ObjectNode reply() {
		ObjectNode o = JSON.createObjectNode();
		o.put("UnixTime", now());
		return o;
	}

	ObjectNode error(String text) {
		return reply().put("error", text);
	}

	void addUser(User u) {
		users.put(u.login, u);
		files.put(avatarPath(u), Images.draw(96, 96, u.login));
	}

	static String avatarPath(User u) {
		return "media/avatar/" + u.login + "-" + u.avatarVersion + ".jpg";
	}

	User userByEmail(String email) {
		for (User u : users.values()) {
			if (email.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	static String name(User u) {
		if ("guest".equals(u.status)) {
			return "Guest";
		}
		return ((u.firstname == null ? "" : u.firstname) + " "
				+ (u.lastname == null ? "" : u.lastname)).trim();
	}

	static boolean isPublisher(Follow f) {
		return f != null && (f.authType.equals("admin") || f.authType.equals("publish"));
	}

	static boolean canPost(Follow f) {
		return isPublisher(f) || (f != null && f.authType.equals("submit"));
	}

	static boolean isSubscriber(Follow f) {
		return canPost(f) || (f != null && f.authType.equals("subscribe"));
	}

	/** The account's messages this user may see, newest first. */
	List<Post> timeline(Celeb c, User u) {
		Follow f = u.follows.get(c.name);
		List<Post> list = new ArrayList<>();
		for (Post p : posts.values()) {
			if (p.account.equals(c.name)
					&& (!p.pending || isPublisher(f) || u.login.equals(p.by))) {
				list.add(p);
			}
		}
		list.sort(NEWEST_FIRST);
		return list;
	}

	static final Comparator<Post> NEWEST_FIRST = (a, b) -> Long.compare(b.time, a.time);

	List<Note> notesOn(String target) {
		List<Note> list = new ArrayList<>();
		for (Note n : notes) {
			if (n.target.equals(target)) {
				list.add(n);
			}
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		return list;
	}

	ObjectNode account(Celeb c, User u, boolean unread) {
		Follow f = u.follows.get(c.name);
		List<Post> list = timeline(c, u);
		ObjectNode o = JSON.createObjectNode()
				.put("AccountType", c.type).put("AccountName", c.name)
				.put("Title", c.title).put("SubTitle", c.subTitle).put("Blurb", c.blurb)
				.put("Category", c.category).put("SubCategory", c.subCategory)
				.put("IntroVideoUrl", c.introVideoUrl)
				.put("HasVideoPlaylist", !c.videos.isEmpty())
				.put("GooglePlayId", c.googlePlayId)
				.put("PaypalButtonType", c.paypalButtonType)
				.put("MessageCount", list.size());
		if (f != null) {
			o.put("AuthType", f.authType)
					.put("Actions", isPublisher(f) ? "upload,submit" + (c.networks.isEmpty() ? ""
							: ",publishto" + String.join(",publishto", c.networks))
							: canPost(f) ? "upload" : null)
					.put("LastRead", date(f.lastRead))
					.put("SubscribedUntil", date(f.subscribedUntil))
					.put("ReceiptType", f.receiptType);
			int count = 0;
			for (Post p : list) {
				if (p.time > f.lastRead) {
					count++;
				}
			}
			o.put("UnreadCount", unread ? count : 0);
		}
		if (!list.isEmpty()) {
			Post p = list.get(0);
			o.putObject("LatestMessage").put("MessageId", p.id).put("MessageType", p.type)
					.put("AccountType", c.type).put("AccountName", c.name)
					.put("MessageText", p.text).put("Timestamp", date(p.time))
					.put("UnixTime", p.time);
		}
		return o;
	}

	ArrayNode followed(User u, boolean unread) {
		ArrayNode a = JSON.createArrayNode();
		for (String name : u.follows.keySet()) {
			a.add(account(celebs.get(name), u, unread));
		}
		return a;
	}

	ObjectNode message(Post p, User u) {
		Celeb c = celebs.get(p.account);
		Follow f = u.follows.get(c.name);
		String status = p.pending ? "submitted"
				: p.exclusive && !isSubscriber(f) ? "locked" : "public";
		User submitter = p.by == null ? null : users.get(p.by);
		ObjectNode o = JSON.createObjectNode()
				.put("MessageId", p.id).put("MessageType", p.type)
				.put("AccountType", c.type).put("AccountName", c.name).put("ScreenName", c.name)
				.put("Title", c.title).put("By", submitter == null ? c.title : name(submitter))
				.put("SubmitterName", submitter == null ? null : name(submitter))
				.put("Status", status).put("MessageText", p.text)
				.put("Timestamp", date(p.time)).put("UnixTime", p.time)
				.put("Published", p.pending ? null : date(p.time))
				.put("Likes", p.likedBy.size()).put("Liked", p.likedBy.contains(u.login))
				.put("Favourites", p.favouritedBy.size())
				.put("Favourite", p.favouritedBy.contains(u.login))
				.put("Comments", notesOn(p.id).size()).put("NoComments", 0)
				.put("AuthType", f == null ? null : f.authType)
				.put("IsNew", f != null && p.time > f.lastRead);
		ArrayNode actions = o.putArray("Actions");
		if (status.equals("public")) {
			actions.add("share");
		}
		ArrayNode links = o.putArray("Links");
		for (Link l : p.links) {
			links.addObject().put("Id", l.id).put("Type", l.type).put("Url", l.url)
					.put("Href", l.href).put("Text", l.text)
					.put("ImageWidth", l.width).put("ImageHeight", l.height);
			if (l.type.equals("video") && l.url.contains("youtube.com/watch?v=")) {
				o.put("YouTubeId", l.url.substring(l.url.indexOf("v=") + 2));
			}
		}
		return o;
	}

	ObjectNode comment(Note n) {
		User u = users.get(n.by);
		return JSON.createObjectNode().put("Id", n.id).put("MessageId", n.target)
				.put("CreatedDate", date(n.time)).put("UnixTime", n.time)
				.put("By", name(u)).put("Avatar", CDN + avatarPath(u))
				.put("MessageText", n.text).put("Likes", 0).put("Liked", false)
				.put("Indent", 0);
	}

	ObjectNode entry(Entry e) {
		User u = users.get(e.by);
		return JSON.createObjectNode().put("PartitionKey", e.account).put("RowKey", e.rowKey)
				.put("Type", e.type).put("Name", e.name)
				.put("ImageUrl", CDN + "media/" + e.rowKey + ".jpg")
				.put("ImageWidth", e.width).put("ImageHeight", e.height)
				.put("ThumbUrl", CDN + e.rowKey + "_s.jpg")
				.put("Timestamp", date(e.time)).put("Description", e.description)
				.put("IsDeleted", "N").put("UploadedByLogin", e.by)
				.put("UploadedByName", name(u)).put("UploadedByAvatar", CDN + avatarPath(u))
				.put("PublishedToMCD", date(e.publishedToMCD))
				.put("PublishedToTwitter", date(e.publishedToTwitter))
				.put("PublishedToFacebook", date(e.publishedToFacebook))
				.put("PublishedMessageId", e.messageId);
	}
}
