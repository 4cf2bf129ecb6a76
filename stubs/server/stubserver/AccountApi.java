// Stand-in for the account area of the app's server: users and their sessions in the shared Store.
package stubserver;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/** The user/* endpoints: register, sign in and the profile, answered from the shared Store. */
public class AccountApi {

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
		api.route("user/profile.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				Store.User user = account.store.byToken(params.get("token"));
				return user == null ? ApiServer.error(401, "unknown token") : account.userJson(user, null).toString();
			}
		});
	}

	synchronized String register(String name, String password) throws Exception {
		if (name == null || name.length() == 0 || password == null || password.length() == 0) {
			return ApiServer.error(400, "name and password needed");
		}
		if (store.byName(name) != null) {
			return ApiServer.error(409, "name taken");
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

	synchronized String login(String name, String password) throws Exception {
		Store.User user = store.byName(name);
		if (user == null || !user.password.equals(password)) {
			return ApiServer.error(403, "wrong name or password");
		}
		return userJson(user, session(user)).put("isFirstLogin", false).toString();
	}

	private String session(Store.User user) {
		String token = UUID.randomUUID().toString();
		store.sessions.put(token, user.suid);
		return token;
	}

	/** A user as jsonToUser reads it, at the top level of a 200 answer; token only for a new session. */
	JSONObject userJson(Store.User user, String token) throws Exception {
		JSONObject json = new JSONObject().put("status", 200).put("suid", user.suid).put("loginName", user.name)
				.put("nick", user.nick).put("icon", user.icon).put("cover", user.cover).put("email", user.mail)
				.put("phone", user.phone).put("gender", user.gender).put("area", user.area)
				.put("fansCnt", store.fans(user.suid)).put("followCnt", user.follows.size())
				.put("bindSinaPaike", user.bindings.containsKey("sina")).put("bindQWeibo", user.bindings.containsKey("qq"))
				.put("bindRenWeibo", user.bindings.containsKey("renren"));
		if (token != null) {
			json.put("token", token);
		}
		return json;
	}
}
