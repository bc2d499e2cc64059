/*
 * Every request goes through handle. It serves a stored customer photo straight from its data URL;
 * otherwise it parses the body as a JSON object and passes the method, path segments, query and
 * headers to route. A Refused becomes its own status with a msg body, and any other
 * RuntimeException becomes a 400. Login issues a refresh token, and access_token trades it for an
 * access token, creating the user and its default group on first use. Every later route needs the
 * Authorization header of that uid and access token. All state lives in one instance's maps, and
 * every id comes from one shared counter.
 */
package com.cyraren.baobao.stubs;

import com.cyraren.baobao.CustomerAppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's servers (test scope): the REST server of MainHandle (login, tokens, customers and their
 * photos, groups, notes, policies, birthday setting, festivals) plus the app-config and push-upload hosts, all in
 * memory, on 127.0.0.1 at a free port. It is reached directly and as the HTTP proxy for the fixed hosts, so it routes
 * on the path alone (repeated slashes count as one).
 */
public class StubServer implements HttpHandler {
	private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;
	private static final String[][] FESTIVALS = { { "元旦", "01-01" }, { "情人节", "02-14" }, { "劳动节", "05-01" },
			{ "国庆节", "10-01" }, { "圣诞节", "12-25" } };

	private final HttpServer server;
	private final Map<String, String> refreshTokens = new HashMap<String, String>(); // token -> uid
	private final Map<String, String> accessTokens = new HashMap<String, String>(); // token -> uid
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, JsonObject> devices = new HashMap<String, JsonObject>(); // device token -> query
	private final Map<String, String> photos = new HashMap<String, String>(); // customer id -> the data URL sent
	private long nextId = 1;

	/** One agent's data. */
	private static class User {
		final Map<String, JsonObject> customers = new LinkedHashMap<String, JsonObject>();
		final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		final Map<String, Set<String>> groupsOf = new HashMap<String, Set<String>>(); // customer id -> group ids
		final Map<String, Map<String, JsonObject>> notes = new HashMap<String, Map<String, JsonObject>>();
		final Map<String, Map<String, JsonObject>> policies = new HashMap<String, Map<String, JsonObject>>();
		JsonObject setting;
	}

	/** An answer other than 200. */
	private static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
	}

	/** Starts a new server with empty state. */
	public static StubServer start() throws IOException {
		StubServer stub = new StubServer();
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JsonElement out;
		try {
			// a relative "//customers/..." would parse as an authority: take the text before the query instead
			URI uri = ex.getRequestURI();
			String path = uri.getScheme() == null ? uri.toString().replaceFirst("[?#].*", "") : uri.getRawPath();
			List<String> seg = new ArrayList<String>();
			for (String s : path.split("/")) {
				if (!s.isEmpty()) {
					seg.add(s);
				}
			}
			if (ex.getRequestMethod().equals("GET") && seg.size() == 2 && seg.get(0).equals("photos")
					&& photos.containsKey(seg.get(1))) {
				String dataUrl = photos.get(seg.get(1)); // data:<type>;base64,<image>
				byte[] image = Base64.getMimeDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1));
				ex.getResponseHeaders().set("Content-Type", dataUrl.substring(5, dataUrl.indexOf(';')));
				ex.sendResponseHeaders(200, image.length);
				ex.getResponseBody().write(image);
				ex.close();
				return;
			}
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
			if (!body.isJsonObject()) {
				throw new Refused(400, "body is not a JSON object");
			}
			out = route(ex.getRequestMethod(), seg, body.getAsJsonObject(), query(uri.getRawQuery()),
					ex.getRequestHeaders());
		} catch (Refused e) {
			status = e.status;
			out = message(e.getMessage());
		} catch (RuntimeException e) { // malformed JSON or a field of the wrong kind
			status = 400;
			out = message(String.valueOf(e.getMessage()));
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private JsonElement route(String m, List<String> s, JsonObject body, Map<String, String> q, Headers headers) {
		if (at(m, s, "POST login")) {
			return login(body);
		} else if (at(m, s, "POST access_token")) {
			return accessToken(body);
		} else if (at(m, s, "POST api appconfig")) {
			return appConfig();
		} else if (at(m, s, "GET notification apppush")) {
			return pushUpload(q);
		}
		User u = authorized(headers);
		if (at(m, s, "POST * customer")) {
			return saveCustomer(u, newId(), body);
		} else if (at(m, s, "GET * customers")) {
			JsonArray list = new JsonArray();
			for (JsonObject c : u.customers.values()) {
				list.add(withGroups(u, c));
			}
			return object("customers", list);
		} else if (at(m, s, "PUT * customers")) { // batch import
			JsonArray added = new JsonArray();
			for (JsonElement c : body.getAsJsonArray("importCustomers")) {
				added.add(saveCustomer(u, newId(), c.getAsJsonObject()));
			}
			return object("customers", added);
		} else if (at(m, s, "PUT * customers group") || at(m, s, "POST * customers group")) {
			return putInGroups(u, body, m.equals("PUT"));
		} else if (at(m, s, "GET * customers *")) {
			return withGroups(u, customer(u, s.get(2)));
		} else if (at(m, s, "PUT * customers *")) {
			customer(u, s.get(2));
			return saveCustomer(u, s.get(2), body);
		} else if (at(m, s, "DELETE * customers *")) {
			customer(u, s.get(2));
			u.customers.remove(s.get(2));
			photos.remove(s.get(2));
			u.groupsOf.remove(s.get(2));
			u.notes.remove(s.get(2));
			u.policies.remove(s.get(2));
			return success();
		} else if (at(m, s, "GET * groups")) {
			JsonArray list = new JsonArray();
			for (JsonObject g : u.groups.values()) {
				list.add(g);
			}
			return list;
		} else if (at(m, s, "POST * groups")) {
			return nameGroup(u, new JsonObject(), body);
		} else if (at(m, s, "PUT * groups *")) {
			return nameGroup(u, group(u, s.get(2)), body);
		} else if (at(m, s, "DELETE * groups *")) {
			u.groups.remove(group(u, s.get(2)).get("id").getAsString());
			for (Set<String> ids : u.groupsOf.values()) {
				ids.remove(s.get(2));
			}
			return success();
		} else if (s.size() >= 3 && s.size() <= 4 && s.get(0).equals("customers")
				&& (s.get(2).equals("notes") || s.get(2).equals("ipolicys"))) {
			return customerItems(u, m, s, body);
		} else if (at(m, s, "GET festivals")) {
			return festivals();
		} else if (at(m, s, "GET festival * setting")) {
			if (u.setting == null) {
				throw new Refused(404, "no birthday setting yet");
			}
			return u.setting;
		} else if (at(m, s, "POST festival * setting")) {
			int days = Integer.parseInt(string(body, "alarmBirthdayDays"));
			if (u.setting == null) {
				u.setting = object("id", newId());
			}
			u.setting.addProperty("alarmBirthdayDays", days);
			return object("id", u.setting.get("id").getAsString());
		} else if (at(m, s, "PUT festival * setting")) {
			if (u.setting == null || !u.setting.get("id").getAsString().equals(s.get(1))) {
				throw new Refused(404, "no such setting");
			}
			u.setting.addProperty("alarmBirthdayDays", Integer.parseInt(string(body, "alarmBirthdayDays")));
			return u.setting;
		}
		throw new Refused(404, "no such resource");
	}

	/** True when the method and the path segments fit the pattern "METHOD seg seg..." ("*" fits any segment). */
	private static boolean at(String method, List<String> seg, String pattern) {
		String[] p = pattern.split(" ");
		if (!p[0].equals(method) || p.length - 1 != seg.size()) {
			return false;
		}
		for (int i = 1; i < p.length; i++) {
			if (!p[i].equals("*") && !p[i].equals(seg.get(i - 1))) {
				return false;
			}
		}
		return true;
	}

	private JsonObject login(JsonObject body) {
		String uid = string(body, "uid");
		if (uid.isEmpty() || string(body, "sessionId").isEmpty()) {
			throw new Refused(400, "uid and sessionId are required");
		}
		String refreshToken = UUID.randomUUID().toString();
		refreshTokens.put(refreshToken, uid);
		JsonObject out = object("userId", uid);
		out.addProperty("refresh_token", refreshToken);
		out.addProperty("expiration", String.valueOf(System.currentTimeMillis() + TOKEN_LIFE_MS));
		return out;
	}

	private JsonObject accessToken(JsonObject body) {
		String refreshToken = string(body, "refresh_token");
		String uid = refreshTokens.get(refreshToken);
		if (uid == null) {
			throw new Refused(401, "unknown refresh token");
		}
		String accessToken = UUID.randomUUID().toString();
		accessTokens.put(accessToken, uid);
		if (!users.containsKey(uid)) {
			User u = new User();
			// the group the web portal opens by name (personalcontactgroup); it cannot be edited in the app
			JsonObject g = object("id", newId());
			g.addProperty("name", "默认分组");
			g.addProperty("isDefault", "true");
			u.groups.put(g.get("id").getAsString(), g);
			users.put(uid, u);
		}
		JsonObject out = object("userId", uid);
		out.addProperty("refresh_token", refreshToken);
		out.addProperty("expiration", String.valueOf(System.currentTimeMillis() + TOKEN_LIFE_MS));
		out.addProperty("access_token", accessToken);
		return out;
	}

	/** The user of the Authorization header base64("uid:accessToken") (no scheme). */
	private User authorized(Headers headers) {
		String value = headers.getFirst("Authorization");
		if (value == null) {
			throw new Refused(401, "Authorization required");
		}
		String[] pair;
		try {
			pair = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8).split(":", 2);
		} catch (IllegalArgumentException e) {
			throw new Refused(401, "bad Authorization");
		}
		if (pair.length < 2 || !pair[0].equals(accessTokens.get(pair[1]))) {
			throw new Refused(401, "bad Authorization");
		}
		return users.get(pair[0]);
	}

	/**
	 * Stores a customer from the sent body (keeping id, creation time and the photo of an earlier version). A sent
	 * photo (a data URL) is kept as its image and answered as a link to it.
	 */
	private JsonObject saveCustomer(User u, String id, JsonObject body) {
		JsonObject old = u.customers.get(id);
		JsonObject c = body.deepCopy();
		c.remove("headImgDataUrl");
		c.remove("groups");
		if (body.has("headImgDataUrl")) {
			photos.put(id, string(body, "headImgDataUrl"));
			c.addProperty("headImgUrl", "http://127.0.0.1:" + getPort() + "/photos/" + id);
		} else if (old != null && old.has("headImgUrl")) {
			c.add("headImgUrl", old.get("headImgUrl"));
		}
		c.addProperty("id", id);
		c.addProperty("createTime", old == null ? System.currentTimeMillis() : old.get("createTime").getAsLong());
		u.customers.put(id, c);
		if (!u.groupsOf.containsKey(id)) {
			u.groupsOf.put(id, new LinkedHashSet<String>());
		}
		return withGroups(u, c);
	}

	private JsonObject withGroups(User u, JsonObject c) {
		JsonObject out = c.deepCopy();
		JsonArray groups = new JsonArray();
		for (String gid : u.groupsOf.get(c.get("id").getAsString())) {
			groups.add(u.groups.get(gid));
		}
		out.add("groups", groups);
		return out;
	}

	private static JsonObject customer(User u, String id) {
		JsonObject c = u.customers.get(id);
		if (c == null) {
			throw new Refused(404, "no such customer");
		}
		return c;
	}

	private static JsonObject group(User u, String id) {
		JsonObject g = u.groups.get(id);
		if (g == null) {
			throw new Refused(404, "no such group");
		}
		return g;
	}

	/** Adds (g empty) or renames a group; a name another group has is a conflict. */
	private JsonObject nameGroup(User u, JsonObject g, JsonObject body) {
		String name = string(body, "groupName");
		if (name.isEmpty()) {
			throw new Refused(400, "groupName is required");
		}
		for (JsonObject other : u.groups.values()) {
			if (other != g && other.get("name").getAsString().equals(name)) {
				throw new Refused(409, "group exists");
			}
		}
		if (!g.has("id")) {
			g.addProperty("id", newId());
			g.addProperty("isDefault", "false");
			u.groups.put(g.get("id").getAsString(), g);
		}
		g.addProperty("name", name);
		return g;
	}

	/** PUT replaces the listed customers' groups with the listed groups; POST adds them. */
	private static JsonObject putInGroups(User u, JsonObject body, boolean replace) {
		List<String> gids = new ArrayList<String>();
		for (JsonElement gid : body.getAsJsonArray("groupIds")) {
			gids.add(group(u, gid.getAsString()).get("id").getAsString());
		}
		for (JsonElement cid : body.getAsJsonArray("customerIds")) {
			customer(u, cid.getAsString());
		}
		for (JsonElement cid : body.getAsJsonArray("customerIds")) {
			Set<String> ids = u.groupsOf.get(cid.getAsString());
			if (replace) {
				ids.clear();
			}
			ids.addAll(gids);
		}
		return success();
	}

	/** Notes and insurance policies of one customer: /customers/{cid}/notes|ipolicys[/{id}]. */
	private JsonObject customerItems(User u, String m, List<String> s, JsonObject body) {
		String cid = s.get(1);
		customer(u, cid);
		boolean notes = s.get(2).equals("notes");
		Map<String, Map<String, JsonObject>> all = notes ? u.notes : u.policies;
		if (!all.containsKey(cid)) {
			all.put(cid, new LinkedHashMap<String, JsonObject>());
		}
		Map<String, JsonObject> items = all.get(cid);
		if (s.size() == 3 && m.equals("GET")) {
			JsonArray list = new JsonArray();
			BigDecimal total = BigDecimal.ZERO;
			for (JsonObject item : items.values()) {
				list.add(item);
				if (!notes) {
					total = total.add(new BigDecimal(string(item, "premium")));
				}
			}
			JsonObject out = object(notes ? "customerNotes" : "insurancePolicys", list);
			if (!notes) {
				out.addProperty("insuranceFree", total.stripTrailingZeros().toPlainString());
			}
			return out;
		}
		if (!notes && !m.equals("DELETE")) {
			new BigDecimal(string(body, "premium")); // a premium that is no number is refused (400)
		}
		if (s.size() == 3 && m.equals("POST")) {
			JsonObject item = body.deepCopy();
			item.addProperty("id", newId());
			if (notes) {
				item.addProperty("createTime", System.currentTimeMillis());
			}
			items.put(item.get("id").getAsString(), item);
			return item;
		}
		JsonObject old = s.size() == 4 ? items.get(s.get(3)) : null;
		if (old == null) {
			throw new Refused(404, "no such item");
		}
		if (m.equals("PUT")) {
			for (Map.Entry<String, JsonElement> e : body.entrySet()) {
				if (!e.getKey().equals("id") && !e.getKey().equals("createTime")) {
					old.add(e.getKey(), e.getValue());
				}
			}
			return old;
		} else if (m.equals("DELETE")) {
			items.remove(s.get(3));
			return success();
		}
		throw new Refused(404, "no such resource");
	}

	/** Fixed-date holidays, each with its next date from today (today included) as yyyy-MM-dd. */
	private static JsonObject festivals() {
		LocalDate today = LocalDate.now();
		JsonArray list = new JsonArray();
		for (int i = 0; i < FESTIVALS.length; i++) {
			LocalDate date = MonthDay.parse("--" + FESTIVALS[i][1]).atYear(today.getYear());
			if (date.isBefore(today)) {
				date = date.plusYears(1);
			}
			JsonObject f = object("id", String.valueOf(i + 1));
			f.addProperty("name", FESTIVALS[i][0]);
			f.addProperty("blessingUrl", CustomerAppConstants.Zhufu);
			f.addProperty("time", date.toString());
			list.add(f);
		}
		return object("festivals", list);
	}

	/** The ConfigInfo answer (keys = its field names); its REST host is this server. */
	private JsonObject appConfig() {
		JsonObject bt = object("baoTongRestApiHost", "http://127.0.0.1:" + getPort() + "/");
		// MainTabActivity fills the user id in for the {} of "btUserId={}"
		String[] urls = { CustomerAppConstants.Home, CustomerAppConstants.Zhufu, CustomerAppConstants.ZhanYe,
				CustomerAppConstants.Team + "&btUserId={}", CustomerAppConstants.Attention + "&btUserId={}" };
		String[] names = { "首页", "祝福", "客户", "团队", "关注" }; // tab 3 is the app's own customer page
		JsonObject tabItem = new JsonObject();
		for (int i = 0; i < 5; i++) {
			bt.addProperty("tab" + (i + 1) + "AccessUrl", urls[i]);
			JsonObject btn = object("name", names[i]);
			btn.addProperty("iconPath", ""); // no remote icons: the app shows its own tab drawables
			tabItem.add("btn" + (i + 1), btn);
		}
		bt.add("tabItem", tabItem);
		bt.addProperty("blessingUrl", CustomerAppConstants.Zhufu);
		bt.addProperty("birthdayUrl", CustomerAppConstants.BirthdayUrl);
		JsonObject conf = object("configVersion", "1");
		conf.addProperty("id", 1);
		conf.addProperty("homePage", CustomerAppConstants.Home);
		conf.addProperty("appPushUpload", CustomerAppConstants.APP_PUSH_UPLOAD);
		conf.addProperty("tradePayStatus", CustomerAppConstants.BAOBAO_PROD + "/trade/status.html?orderId={orderId}&res=app");
		conf.add("baotongConfig", bt);
		return conf;
	}

	/** Keeps a device token for push (query app_code, device_toke, device_type, user_uuid). */
	private JsonObject pushUpload(Map<String, String> q) {
		String token = q.get("device_toke");
		if (token == null || token.isEmpty()) {
			throw new Refused(400, "device_toke is required");
		}
		JsonObject device = new JsonObject();
		for (Map.Entry<String, String> e : q.entrySet()) {
			device.addProperty(e.getKey(), e.getValue());
		}
		devices.put(token, device);
		JsonObject out = object("ret", "000000");
		out.addProperty("user_uuid", q.get("user_uuid"));
		return out;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private static String string(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject object(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	private static JsonObject object(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private static JsonObject message(String msg) {
		return object("msg", msg);
	}

	private static JsonObject success() {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		return o;
	}
}
