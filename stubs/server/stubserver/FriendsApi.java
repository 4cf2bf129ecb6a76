// Stand-in for the friends area of the app's server: follows between the users of the shared Store.
package stubserver;

import java.util.Map;

import org.json.JSONObject;

/** The friendship/* endpoints, answered from the shared Store. */
public class FriendsApi {

	private final Store store;

	FriendsApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer api) {
		final FriendsApi friends = new FriendsApi(api.store);
		api.route("friendship/create.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return friends.follow(params.get("token"), params.get("suid"), true);
			}
		});
		api.route("friendship/destroy.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return friends.follow(params.get("token"), params.get("suid"), false);
			}
		});
	}

	/** Follows or unfollows; type is the relation afterwards: 0 none, 1 following, 2 each other. */
	synchronized String follow(String token, String suid, boolean on) throws Exception {
		Store.User user = store.byToken(token);
		Store.User other = suid == null ? null : store.users.get(suid);
		if (user == null || other == null || other == user) {
			return ApiServer.error(user == null ? 401 : 404, "cannot follow");
		}
		if (on) {
			user.follows.add(suid);
		} else {
			user.follows.remove(suid);
		}
		int type = !on ? 0 : other.follows.contains(user.suid) ? 2 : 1;
		return new JSONObject().put("status", 200).put("type", type).toString();
	}
}
