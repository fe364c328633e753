// Stand-in backend: answers login.json, timeline.json, message.json and store.json from the state.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.State.Celeb;
import backend.State.Entry;
import backend.State.Follow;
import backend.State.Link;
import backend.State.Note;
import backend.State.Post;
import backend.State.Session;
import backend.State.User;

class Api {
	static final int DEFAULT_TAKE = 20;

	private final State s;
	private final Backend.Req r;
	private Session session;
	private User user;

	Api(State state, Backend.Req request) {
		s = state;
		r = request;
		session = s.sessions.get(r.get("token"));
		user = session == null ? null : s.users.get(session.login);
		if (session != null && !r.get("pushtoken").isEmpty()) {
			s.pushTokens.put(session.device, r.get("pushtoken"));
		}
	}

	ObjectNode call(String path) throws IOException {
		String action = r.get("action");
		switch (path) {
		case "login.json":
			return login(action);
		case "timeline.json":
			return user == null ? s.error("Login required") : timeline();
		case "message.json":
			return user == null ? s.error("Login required") : message(action);
		case "store.json":
			// The app asks for the category list at start, before anyone has signed in.
			return user == null && !action.equals("categorylist") ? s.error("Login required") : store(action);
		default:
			return s.error("Unknown service " + path);
		}
	}

	// login.json

	private ObjectNode login(String action) throws IOException {
		switch (action) {
		case "login": {
			User u = s.userByEmail(r.get("email"));
			if (u == null || u.password == null || !u.password.equals(r.get("password"))) {
				return s.error("Invalid email or password");
			}
			return signIn(u, action);
		}
		case "guestuser": {
			User u = new User();
			u.login = "g" + (s.users.size() + 1);
			u.status = "guest";
			s.addUser(u);
			return signIn(u, action);
		}
		case "facebook": {
			String accessToken = r.get("accessToken");
			if (accessToken.isEmpty()) {
				return s.error("Facebook login failed");
			}
			User u = null;
			for (User known : s.users.values()) {
				if (accessToken.equals(known.facebookToken)) {
					u = known;
				}
			}
			if (u == null) {
				// A token the server has not seen makes a new account, as a first Facebook login does.
				u = new User();
				u.login = "u" + (s.users.size() + 1);
				u.firstname = "Facebook";
				u.lastname = "User";
				u.facebookToken = accessToken;
				u.facebookUserName = "facebook.user" + s.users.size();
				s.addUser(u);
			}
			return signIn(u, action);
		}
		case "register": {
			String email = r.get("email");
			if (email.isEmpty() || r.get("password").isEmpty() || r.get("firstname").isEmpty()
					|| r.get("lastname").isEmpty()) {
				return s.error("All fields are required");
			}
			if (s.userByEmail(email) != null) {
				return s.error("This e-mail is already registered");
			}
			User u = new User();
			u.login = "u" + (s.users.size() + 1);
			u.email = email;
			u.password = r.get("password");
			u.firstname = r.get("firstname");
			u.lastname = r.get("lastname");
			u.status = "waitforconfirmation";
			s.addUser(u);
			return signIn(u, action);
		}
		case "logout":
			if (session != null) {
				s.sessions.remove(session.token);
				s.pushTokens.remove(session.device);
			}
			return s.reply().put("status", "login");
		case "checkdevice":
			if (session == null || !session.device.equals(r.get("device"))) {
				return s.reply().put("status", "login");
			}
			return loginReply(action);
		}
		if (user == null) {
			return s.reply().put("status", "login").put("error", "Login required");
		}
		switch (action) {
		case "listaccounts":
		case "get":
			return loginReply(action);
		case "update":
			if (!r.get("firstname").isEmpty()) {
				user.firstname = r.get("firstname");
			}
			if (!r.get("lastname").isEmpty()) {
				user.lastname = r.get("lastname");
			}
			if (!r.get("options").isEmpty()) {
				user.options = r.get("options");
			}
			if (!r.get("categories").isEmpty()) {
				user.categories = r.get("categories");
			}
			Backend.Part avatar = r.file("avatar");
			if (avatar != null) {
				if (Images.size(avatar.data) == null) {
					return s.error("The avatar is not a picture");
				}
				user.avatarVersion++;
				s.files.put(State.avatarPath(user), new State.Stored(avatar.data, avatar.type));
			}
			return loginReply(action);
		case "lastread": {
			long now = s.now();
			for (Follow f : user.follows.values()) {
				f.lastRead = now;
			}
			return loginReply(action);
		}
		case "emailsupport": {
			Map<String, String> mail = new LinkedHashMap<>();
			for (String key : new String[] { "subject", "body", "fromname", "fromemail" }) {
				if (r.get(key).isEmpty()) {
					return s.error("All fields are required");
				}
				mail.put(key, r.get(key));
			}
			mail.put("accounttype", r.get("accounttype"));
			mail.put("accountname", r.get("accountname"));
			mail.put("login", user.login);
			s.supportEmails.add(mail);
			return s.reply();
		}
		case "follow": {
			Celeb c = celeb();
			if (c == null) {
				return s.error("Account not found");
			}
			follow(c);
			ObjectNode o = loginReply(action);
			if (c.afterFollowMessage != null) {
				o.put("message", "*" + c.afterFollowMessage);
			}
			return o;
		}
		}
		return s.error("Unknown action " + action);
	}

	private ObjectNode signIn(User u, String action) {
		session = new Session();
		session.device = r.get("device").isEmpty() ? State.newId("d") : r.get("device");
		session.token = State.newId("t");
		session.login = u.login;
		s.sessions.put(session.token, session);
		if (!r.get("pushtoken").isEmpty()) {
			s.pushTokens.put(session.device, r.get("pushtoken"));
		}
		user = u;
		return loginReply(action);
	}

	private ObjectNode loginReply(String action) {
		User u = user;
		ObjectNode o = s.reply().put("device", session.device).put("token", session.token)
				.put("action", action).put("status", u.status).put("login", u.login)
				.put("email", u.email).put("name", State.name(u))
				.put("firstname", u.firstname).put("lastname", u.lastname)
				.put("avatar", State.CDN + State.avatarPath(u))
				.put("options", u.options).put("categories", u.categories)
				.put("isFacebook", u.facebookToken != null)
				.put("FacebookUserName", u.facebookUserName);
		boolean unread = flag("unreadcount");
		o.set("accounts", s.followed(u, unread));
		ArrayNode suggestions = o.putArray("suggestions");
		List<String> interests = new ArrayList<>();
		for (String category : u.categories.split(",")) {
			interests.add(category.trim().toLowerCase());
		}
		for (Celeb c : s.celebs.values()) {
			if (!u.follows.containsKey(c.name)
					&& (u.categories.isEmpty() || interests.contains(c.category.toLowerCase()))) {
				suggestions.add(s.account(c, u, unread));
			}
		}
		return o;
	}

	private boolean flag(String key) {
		return r.get(key).equalsIgnoreCase("Y") || r.get(key).equalsIgnoreCase("true");
	}

	private Celeb celeb() {
		Celeb c = s.celebs.get(r.get("accountname"));
		String type = r.get("accounttype");
		return c == null || (!type.isEmpty() && !type.equalsIgnoreCase(c.type)) ? null : c;
	}

	private void follow(Celeb c) {
		if (!user.follows.containsKey(c.name)) {
			Follow f = new Follow();
			f.lastRead = s.now();
			user.follows.put(c.name, f);
		}
	}

	// timeline.json

	private ObjectNode timeline() {
		ObjectNode o = s.reply();
		List<Post> list = new ArrayList<>();
		String name = r.get("accountName");
		long readAt = 0;
		if (r.get("account").equals("favorites")) {
			for (Post p : s.posts.values()) {
				if (p.favouritedBy.contains(user.login)) {
					list.add(p);
				}
			}
			list.sort(State.NEWEST_FIRST);
		} else if (r.get("accountType").isEmpty() && name.contains("-")) {
			// A promotion names one message instead of an account.
			Post p = s.posts.get(name);
			if (p == null) {
				return s.error("Message not found");
			}
			list.add(p);
			o.set("account", s.account(s.celebs.get(p.account), user, true));
		} else {
			Celeb c = celeb();
			if (c == null) {
				return s.error("Account not found");
			}
			list = s.timeline(c, user);
			Follow f = user.follows.get(c.name);
			boolean firstPage = r.get("newerThan").isEmpty() && r.get("olderThan").isEmpty()
					&& r.get("filter").isEmpty() && r.get("skip").isEmpty();
			o.set("account", s.account(c, user, true));
			// Reading the first page marks the account read, after this reply's IsNew flags.
			if (firstPage && f != null) {
				readAt = s.now();
			}
		}
		int take = DEFAULT_TAKE;
		if (!r.get("newerThan").isEmpty()) {
			Long since = timeOf(r.get("newerThan"));
			if (since == null) {
				return s.error("Message not found");
			}
			list.removeIf(p -> p.time <= since);
			take = Integer.MAX_VALUE;
		}
		String older = r.get("olderThan").isEmpty() ? r.get("filter") : r.get("olderThan");
		if (!older.isEmpty()) {
			Long before = timeOf(older);
			if (before == null) {
				return s.error("Message not found");
			}
			list.removeIf(p -> p.time >= before);
		}
		int skip = r.get("skip").isEmpty() ? 0 : Integer.parseInt(r.get("skip"));
		if (!r.get("take").isEmpty()) {
			take = Integer.parseInt(r.get("take"));
		}
		ArrayNode entries = o.putArray("entries");
		for (int i = skip; i < list.size() && i - skip < take; i++) {
			entries.add(s.message(list.get(i), user));
		}
		if (readAt > 0) {
			user.follows.get(name).lastRead = readAt;
		}
		return o;
	}

	/** The time of a message id, or of a date as the app formats dates. */
	private Long timeOf(String cursor) {
		Post p = s.posts.get(cursor);
		if (p != null) {
			return p.time;
		}
		try {
			return State.parseDate(cursor);
		} catch (RuntimeException e) {
			return null;
		}
	}

	// message.json

	private ObjectNode message(String action) throws IOException {
		Post p = s.posts.get(r.get("id"));
		if (p != null && p.pending && !s.timeline(s.celebs.get(p.account), user).contains(p)) {
			p = null;
		}
		switch (action) {
		case "get":
		case "like":
		case "unlike":
		case "favourite":
		case "unfavourite":
			if (p == null) {
				return s.error("Message not found");
			}
			Set<String> marks = action.endsWith("like") ? p.likedBy : p.favouritedBy;
			if (action.startsWith("un")) {
				marks.remove(user.login);
			} else if (!action.equals("get")) {
				marks.add(user.login);
			}
			return messageReply(p, action.equals("get"));
		case "comment": {
			Celeb c = s.celebs.get(r.get("id"));
			if (p == null && c == null) {
				return s.error("Message not found");
			}
			if (r.get("text").trim().isEmpty()) {
				return s.error("The comment is empty");
			}
			Note n = new Note();
			n.id = State.newId("c");
			n.target = r.get("id");
			n.by = user.login;
			n.text = r.get("text");
			n.time = s.now();
			s.notes.add(n);
			if (p != null) {
				return messageReply(p, true);
			}
			ObjectNode o = s.reply();
			addComments(o, c.name);
			o.set("account", s.account(c, user, false));
			return o;
		}
		case "favourites":
		case "likes": {
			ObjectNode o = s.reply();
			ArrayNode favourites = o.putArray("favourites");
			ArrayNode likes = o.putArray("likes");
			for (Post each : s.posts.values()) {
				if (each.favouritedBy.contains(user.login)) {
					favourites.add(each.id);
				}
				if (each.likedBy.contains(user.login)) {
					likes.add(each.id);
				}
			}
			return o;
		}
		}
		Celeb c = celeb();
		if (c == null) {
			return s.error("Account not found");
		}
		Follow f = user.follows.get(c.name);
		if (!State.canPost(f)) {
			return s.error("You may not post to this account");
		}
		switch (action) {
		case "upload": {
			if (r.files.isEmpty()) {
				return s.error("No file received");
			}
			ObjectNode o = s.reply();
			ArrayNode library = o.putArray("library");
			for (Backend.Part part : r.files) {
				library.add(s.entry(store(c, part, r.get("description"))));
			}
			return o;
		}
		case "library": {
			ObjectNode o = s.reply();
			ArrayNode library = o.putArray("library");
			List<Entry> list = new ArrayList<>(s.library.values());
			list.sort((a, b) -> Long.compare(b.time, a.time));
			for (Entry e : list) {
				if (e.account.equals(c.name) && (e.publishedToMCD == 0
						|| !r.get("option").equalsIgnoreCase("unpublishedToMCD"))) {
					library.add(s.entry(e));
				}
			}
			return o;
		}
		case "submit": {
			Set<Entry> attachments = new LinkedHashSet<>();
			for (String key : r.get("attachmentids").split(",")) {
				if (!key.trim().isEmpty()) {
					Entry e = s.library.get(key.trim());
					if (e == null || !e.account.equals(c.name)) {
						return s.error("Attachment not found: " + key);
					}
					attachments.add(e);
				}
			}
			for (Backend.Part part : r.files) {
				attachments.add(store(c, part, null));
			}
			if (r.get("text").trim().isEmpty() && attachments.isEmpty()) {
				return s.error("The message is empty");
			}
			Post m = new Post();
			m.id = State.newId("m");
			m.account = c.name;
			m.text = r.get("text");
			m.by = user.login;
			m.pending = !State.isPublisher(f);
			m.time = s.now();
			for (String network : r.get("publishTo").split(",")) {
				if (!network.trim().isEmpty()) {
					m.publishTo.add(network.trim());
				}
			}
			for (Entry e : attachments) {
				Link l = new Link();
				l.id = e.rowKey;
				l.type = e.type;
				l.url = State.CDN + e.file;
				l.width = e.width;
				l.height = e.height;
				m.links.add(l);
				e.messageId = m.id;
				e.publishedToMCD = m.time;
				e.publishedToTwitter = m.publishTo.contains("twitter") ? m.time : 0;
				e.publishedToFacebook = m.publishTo.contains("facebook") ? m.time : 0;
			}
			s.posts.put(m.id, m);
			ObjectNode o = s.reply();
			o.set("message", s.message(m, user));
			o.set("account", s.account(c, user, false));
			return o;
		}
		}
		return s.error("Unknown action " + action);
	}

	private ObjectNode messageReply(Post p, boolean comments) {
		ObjectNode o = s.reply();
		o.set("message", s.message(p, user));
		if (comments) {
			addComments(o, p.id);
		}
		o.set("account", s.account(s.celebs.get(p.account), user, false));
		return o;
	}

	private void addComments(ObjectNode o, String target) {
		ArrayNode list = o.putArray("Comments");
		for (Note n : s.notesOn(target)) {
			list.add(s.comment(n));
		}
	}

	/** Keeps an uploaded file as a library entry of the account. */
	private Entry store(Celeb c, Backend.Part part, String description) throws IOException {
		Entry e = new Entry();
		e.rowKey = State.newId("lib");
		e.account = c.name;
		String type = part.type.startsWith("image/") || part.type.startsWith("video/") ? part.type
				: Backend.typeOf(part.filename);
		e.type = type.startsWith("video") ? "video" : "image";
		e.name = part.filename;
		e.description = description == null || description.isEmpty() ? null : description;
		e.by = user.login;
		e.time = s.now();
		int[] size = Images.size(part.data);
		e.file = "media/" + e.rowKey + ".jpg";
		if (size == null) {
			// Not a picture (a video): its bytes are kept beside a drawn poster picture.
			s.files.put(e.file, Images.draw(640, 360, e.rowKey));
			e.file = "media/" + e.rowKey + "." + Backend.extension(part.filename);
			size = new int[] { 640, 360 };
		}
		s.files.put(e.file, new State.Stored(part.data, type));
		e.width = size[0];
		e.height = size[1];
		s.library.put(e.rowKey, e);
		return e;
	}

	// store.json

	private ObjectNode store(String action) {
		ObjectNode o = s.reply();
		switch (action) {
		case "allaccounts": {
			ArrayNode all = o.putArray("allaccounts");
			for (Celeb c : s.celebs.values()) {
				all.add(s.account(c, user, false));
			}
			return o;
		}
		case "search": {
			ArrayNode accounts = o.putArray("accounts");
			ArrayNode details = o.putArray("details");
			String q = r.get("q").toLowerCase();
			for (Celeb c : s.celebs.values()) {
				if (matches(r.get("accounttype"), c.type) && matches(r.get("accountname"), c.name)
						&& matches(r.get("category"), c.category)
						&& matches(r.get("subcategory"), c.subCategory)
						&& (c.name.toLowerCase().contains(q) || c.title.toLowerCase().contains(q)
								|| (c.subTitle != null && c.subTitle.toLowerCase().contains(q)))) {
					accounts.add(s.account(c, user, true));
					if (!r.get("accountname").isEmpty()) {
						int followers = 0;
						for (User u : s.users.values()) {
							followers += u.follows.containsKey(c.name) ? 1 : 0;
						}
						details.addObject().put("AccountType", c.type).put("AccountName", c.name)
								.put("Title", c.title).put("SubTitle", c.subTitle)
								.put("Blurb", c.blurb).put("Category", c.category)
								.put("IntroVideoUrl", c.introVideoUrl)
								.put("GooglePlayId", c.googlePlayId)
								.put("AfterFollowMessage", c.afterFollowMessage)
								.put("Followers", followers);
					}
				}
			}
			return o;
		}
		case "categorylist": {
			ArrayNode categories = o.putArray("categories");
			for (String name : s.categories) {
				Map<String, Integer> subs = new LinkedHashMap<>();
				int count = 0;
				for (Celeb c : s.celebs.values()) {
					if (name.equalsIgnoreCase(c.category)) {
						count++;
						if (c.subCategory != null) {
							subs.merge(c.subCategory, 1, Integer::sum);
						}
					}
				}
				ObjectNode category = categories.addObject().put("Name", name).put("Count", count);
				ArrayNode list = category.putArray("SubCategories");
				subs.forEach((sub, n) -> list.addObject().put("Name", sub).put("Count", n)
						.putArray("SubCategories"));
			}
			return o;
		}
		case "videoplaylist": {
			Celeb c = s.celebs.get(r.get("accountname"));
			if (c == null) {
				return s.error("Account not found");
			}
			ArrayNode list = o.putArray("videoplaylist");
			for (State.Track t : c.videos) {
				list.addObject().put("id", t.id).put("title", t.title)
						.put("description", t.description).put("viewcount", t.viewcount)
						.put("thumbnail", State.CDN + "media/yt-" + t.id + ".jpg")
						.put("duration", t.duration);
			}
			return o;
		}
		case "recentcomments": {
			Celeb c = celeb();
			if (c == null) {
				return s.error("Account not found");
			}
			List<Note> list = new ArrayList<>();
			for (Note n : s.notes) {
				Post p = s.posts.get(n.target);
				if (n.target.equals(c.name) || (p != null && p.account.equals(c.name)
						&& s.timeline(c, user).contains(p))) {
					list.add(n);
				}
			}
			list.sort((a, b) -> Long.compare(b.time, a.time));
			ArrayNode recent = o.putArray("recentcomments");
			for (Note n : list.subList(0, Math.min(20, list.size()))) {
				ObjectNode comment = s.comment(n);
				Post p = s.posts.get(n.target);
				ObjectNode rc = recent.addObject().put("Id", n.id).put("Date", State.date(n.time))
						.put("UnixTime", n.time).put("By", comment.get("By").asText())
						.put("Avatar", comment.get("Avatar").asText()).put("Text", n.text)
						.put("MessageId", n.target);
				if (p != null) {
					rc.put("MessageText", p.text).put("MessageType", p.type)
							.put("MessageCommentCount", s.notesOn(p.id).size());
					for (Link l : p.links) {
						if (l.id != null) {
							rc.put("MessageThumb", State.CDN + l.id + "_s.jpg");
							break;
						}
					}
				}
			}
			return o;
		}
		}
		Celeb c = celeb();
		if (c == null) {
			return s.error("Account not found");
		}
		switch (action) {
		case "follow":
			follow(c);
			o.set("accounts", s.followed(user, true));
			return o;
		case "unsubscribe":
			if (user.follows.remove(c.name) == null) {
				return s.error("You do not follow this account");
			}
			o.set("accounts", s.followed(user, true));
			return o;
		case "subscribe": {
			String receipt = r.get("receipt");
			if (c.googlePlayId == null || !r.get("receipttype").equals("google")
					|| !receipt.contains(c.googlePlayId)) {
				return s.error("Receipt rejected");
			}
			follow(c);
			Follow f = user.follows.get(c.name);
			if (!State.canPost(f)) {
				f.authType = "subscribe";
			}
			f.receiptType = "google";
			f.subscribedUntil = s.now() + 30L * 24 * 3600 * 1000;
			o.put("message", "Subscription activated");
			o.putArray("accounts").add(s.account(c, user, true));
			return o;
		}
		}
		return s.error("Unknown action " + action);
	}

	private static boolean matches(String wanted, String value) {
		return wanted.isEmpty() || wanted.equalsIgnoreCase(value);
	}
}
