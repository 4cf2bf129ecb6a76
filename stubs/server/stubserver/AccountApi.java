// Stand-in for the account area of the app's server: users, their sessions, profiles, images and SNS bindings in the shared Store.
package stubserver;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user/* and cover/* endpoints: register, sign in, the profile and its edits, images, SNS bindings,
 * answered from the shared Store.
 */
public class AccountApi {

	/** An endpoint for a signed-in user: the token's user and the request's parameters in, the JSON out. */
	interface UserEndpoint {
		String answer(Store.User user, Map<String, String> params) throws Exception;
	}

	private static final String OK = "{\"status\":200,\"msg\":\"\"}";

	private final Store store;

	AccountApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer api) {
		final AccountApi account = new AccountApi(api.store);
		api.route("user/register.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return account.register(params.get("username"), params.get("password"));
			}
		});
		api.route("user/login.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return account.login(params.get("username"), params.get("password"));
			}
		});
		account.signedIn(api, "user/profile.json", (user, params) -> account.userJson(user, null).toString());
		account.signedIn(api, "user/build_local_account.json",
				(user, params) -> account.buildLocalAccount(user, params.get("username"), params.get("password")));
		api.route("user/find_password.json", params -> account.findPassword(params.get("email")));
		String[][] updates = { { "user/update_nick.json", "nick", "nick" }, { "user/update.json", "mail", "email" },
				{ "user/update_phone.json", "phone", "mobilePhone" }, { "user/update_gender.json", "gender", "gender" },
				{ "user/update_area.json", "area", "area" }, { "user/update_cover.json", "cover", "cover" },
				{ "user/upload_icon.json", "icon", "icon" }, { "user/upload_cover.json", "cover", "cover" } };
		for (final String[] update : updates) {
			account.signedIn(api, update[0], (user, params) -> update[0].contains("upload")
					? account.upload(user, update[1], params.get(update[2])) : account.update(user, update[1], params.get(update[2])));
		}
		account.signedIn(api, "user/update_password.json", (user, params) -> user.password.equals(params.get("oldPassword"))
				? account.update(user, "password", params.get("newPassword")) : ApiServer.error(403, "wrong old password"));
		api.route("cover/list.json", params -> account.covers(Integer.parseInt(params.get("page")), Integer.parseInt(params.get("per"))));
		api.routeBytes("image.jpg", "image/jpeg", params -> account.image(params.get("id")));
		account.snsRoutes(api);
	}

	/** The SNS sign-in and binding calls: the app sends the account (name or token) its SDK gave it. */
	private void snsRoutes(ApiServer api) {
		String[][] logins = { { "user/login_sina.json", "sina", "username" }, { "user/login_sina2.json", "sina", "username" },
				{ "user/login_qq.json", "qq", "username" }, { "user/login_sina_token.json", "sina", "sinaToken" },
				{ "user/login_renren.json", "renren", "username" } };
		for (final String[] login : logins) {
			api.route(login[0], params -> snsLogin(login[1], params.get(login[2]), params.get("expiresIn")));
		}
		String[][] binds = { { "user/bind_sina_token.json", "sina", "sinaToken" }, { "user/bind_sina_account.json", "sina", "username" },
				{ "user/bind_sina.json", "sina", "userToken" }, { "user/bind_qq.json", "qq", "userToken" },
				{ "user/bind_renren.json", "renren", "userToken" } };
		for (final String[] bind : binds) {
			signedIn(api, bind[0], (user, params) -> bind(user, bind[1], params.get(bind[2]), params.get("expiresIn")));
		}
		for (final String service : new String[] { "sina", "qq", "renren" }) {
			signedIn(api, "user/unbind_" + service + ".json", (user, params) -> bind(user, service, null, null));
		}
		api.route("user/check_weibo.json", params -> {
			Store.User user = bySns("sina", params.get("weiboId"));
			return user == null ? ApiServer.error(404, "no user bound to this weibo") : userJson(user, null).toString();
		});
	}

	/** Serves path to the user a session token belongs to, refusing an unknown token. */
	private void signedIn(ApiServer api, String path, final UserEndpoint endpoint) {
		api.route(path, params -> {
			Store.User user = store.byToken(params.get("token"));
			return user == null ? ApiServer.error(401, "unknown token") : endpoint.answer(user, params);
		});
	}

	/* Refusals in the statuses the screens read: 404 a bad or unknown name, 403 a taken name or a wrong password. */
	String register(String name, String password) throws Exception {
		if (name == null || name.length() == 0) {
			return ApiServer.error(404, "name needed");
		}
		if (password == null || password.length() == 0) {
			return ApiServer.error(400, "password needed");
		}
		if (store.byName(name) != null) {
			return ApiServer.error(403, "name taken");
		}
		Store.User user = new Store.User();
		user.suid = store.nextId();
		user.name = name;
		user.password = password;
		user.nick = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
		user.mail = name.contains("@") ? name : "";
		store.users.put(user.suid, user);
		return userJson(user, session(user)).put("isFirstLogin", true).toString();
	}

	String login(String name, String password) throws Exception {
		Store.User user = store.byName(name);
		if (user == null) {
			return ApiServer.error(404, "no such account");
		}
		if (!user.password.equals(password)) {
			return ApiServer.error(403, "wrong password");
		}
		return userJson(user, session(user)).put("isFirstLogin", false).toString();
	}

	/** Gives a user who signed in through an SNS account a name and password of this server. */
	String buildLocalAccount(Store.User user, String name, String password) {
		if (name == null || name.length() == 0 || password == null || password.length() == 0) {
			return ApiServer.error(400, "name and password needed");
		}
		Store.User owner = store.byName(name);
		if (owner != null && owner != user) {
			return ApiServer.error(403, "name taken");
		}
		user.name = name;
		user.password = password;
		return OK;
	}

	String findPassword(String mail) {
		for (Store.User user : store.users.values()) {
			if (mail != null && mail.length() > 0 && mail.equalsIgnoreCase(user.mail)) {
				return OK;
			}
		}
		return ApiServer.error(404, "no account with this mail");
	}

	/** Sets one profile field; answers the new cover for a cover change, as changeUser reads it. */
	String update(Store.User user, String field, String value) throws Exception {
		if (value == null || value.trim().length() == 0) {
			return ApiServer.error(400, field + " needed");
		}
		if (field.equals("nick")) {
			user.nick = value;
		} else if (field.equals("password")) {
			user.password = value;
		} else if (field.equals("mail")) {
			for (Store.User other : store.users.values()) {
				if (other != user && value.equalsIgnoreCase(other.mail)) {
					return ApiServer.error(403, "mail used by another account");
				}
			}
			user.mail = value;
		} else if (field.equals("phone")) {
			user.phone = value;
		} else if (field.equals("gender")) {
			if (!value.equals("0") && !value.equals("1")) {
				return ApiServer.error(400, "gender is 0 or 1");
			}
			user.gender = Integer.parseInt(value);
		} else if (field.equals("area")) {
			user.area = value;
		} else if (field.equals("cover")) {
			if (!store.covers.contains(value)) {
				return ApiServer.error(404, "no such cover");
			}
			user.cover = imageUrl(value);
			return new JSONObject().put("status", 200).put("cover", user.cover).toString();
		}
		return OK;
	}

	/** Stores a base64 JPEG as the user's icon or cover (a cover also joins the covers offered). */
	String upload(Store.User user, String kind, String base64) throws Exception {
		byte[] image;
		try {
			image = Base64.getDecoder().decode(base64 == null ? "" : base64);
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return ApiServer.error(400, "image needed");
		}
		String id = store.nextId();
		store.images.put(id, image);
		if (kind.equals("icon")) {
			user.icon = imageUrl(id);
			return new JSONObject().put("status", 200).put("newIcon", user.icon).toString();
		}
		store.covers.add(0, id);
		user.cover = imageUrl(id);
		return new JSONObject().put("status", 200).put("newCover", user.cover).toString();
	}

	/** One page (from 1) of the covers offered, newest first. */
	String covers(int page, int per) throws Exception {
		JSONArray result = new JSONArray();
		for (int i = Math.max(page - 1, 0) * per; i < store.covers.size() && result.length() < per; i++) {
			String id = store.covers.get(i);
			result.put(new JSONObject().put("id", Integer.parseInt(id)).put("url", imageUrl(id)));
		}
		return new JSONObject().put("status", 200).put("total", store.covers.size()).put("result", result).toString();
	}

	/** An uploaded image, its bytes as the chars of a ISO-8859-1 string, as routeBytes sends them. */
	String image(String id) throws Exception {
		return new String(store.images.get(id), "ISO-8859-1");
	}

	private String imageUrl(String id) {
		return System.getProperty("yixia.api") + "image.jpg?id=" + id;
	}

	Store.User bySns(String service, String account) {
		for (Store.User user : store.users.values()) {
			if (account != null && account.equals(user.bindings.get(service))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Signs in the user bound to an SNS account; the first sign-in of an account no user is bound to makes a user
	 * bound to it (who may not unbind it), answered with isFirstLogin true.
	 */
	String snsLogin(String service, String account, String expiresIn) throws Exception {
		if (account == null || account.length() == 0) {
			return ApiServer.error(404, "no " + service + " account");
		}
		Store.User user = bySns(service, account);
		boolean first = user == null;
		if (first) {
			user = new Store.User();
			user.suid = store.nextId();
			user.nick = account;
			user.password = "";
			user.signedUpWith = service;
			user.bindings.put(service, account);
			store.users.put(user.suid, user);
		}
		if (expiresIn != null) {
			user.sinaExpire = expiry(expiresIn);
		}
		return userJson(user, session(user)).put("isFirstLogin", first).toString();
	}

	/**
	 * Binds (account not null) or unbinds an SNS account, as jsonSinaBindResult and isSuccess read it; a Sina
	 * binding keeps the token's expiry the app sends.
	 */
	String bind(Store.User user, String service, String account, String expiresIn) throws Exception {
		if (account == null) {
			return user.bindings.remove(service) == null ? ApiServer.error(404, "not bound") : OK;
		}
		Store.User owner = bySns(service, account);
		if (owner != null && owner != user) {
			return ApiServer.error(403, "bound to another account");
		}
		user.bindings.put(service, account);
		if (service.equals("sina")) {
			user.sinaExpire = expiry(expiresIn);
		}
		return new JSONObject().put("status", 200).put("weiboNick", account).put("weiboToken", account).toString();
	}

	/** The expiry the app sends with a Sina token (seconds or milliseconds since the epoch), in milliseconds. */
	static long expiry(String expiresIn) {
		long time = expiresIn == null || expiresIn.length() == 0 ? 0 : Long.parseLong(expiresIn);
		return String.valueOf(time).length() <= 10 ? time * 1000 : time;
	}

	private String session(Store.User user) {
		String token = UUID.randomUUID().toString();
		store.sessions.put(token, user.suid);
		return token;
	}

	/**
	 * A user as jsonToUser reads it, at the top level of a 200 answer, with each binding's account (as its nick and
	 * token) under the service's key; token only for a new session.
	 */
	JSONObject userJson(Store.User user, String token) throws Exception {
		JSONObject json = new JSONObject().put("status", 200).put("suid", user.suid).put("loginName", user.name)
				.put("nick", user.nick).put("icon", user.icon).put("cover", user.cover).put("email", user.mail)
				.put("phone", user.phone).put("gender", user.gender).put("area", user.area)
				.put("fansCnt", store.fans(user.suid)).put("followCnt", user.follows.size())
				.put("bindSinaPaike", user.bindings.containsKey("sina")).put("bindQWeibo", user.bindings.containsKey("qq"))
				.put("bindRenWeibo", user.bindings.containsKey("renren")).put("unbindSinaPaike", !"sina".equals(user.signedUpWith))
				.put("unbindQWeibo", !"qq".equals(user.signedUpWith)).put("unbindRenren", !"renren".equals(user.signedUpWith));
		if (user.bindings.containsKey("sina")) {
			json.put("sinaExpire", user.sinaExpire);
		}
		String[][] keys = { { "sina", "sinaPaike" }, { "qq", "qWeibo" }, { "renren", "renWeibo" } };
		for (String[] key : keys) {
			String account = user.bindings.get(key[0]);
			if (account != null) {
				json.put(key[1], new JSONObject().put("weiboNick", account).put("weiboToken", account));
			}
		}
		if (token != null) {
			json.put("token", token);
		}
		return json;
	}
}
