// Stand-in for the settings area of the app's server: feedback, and the release files that version.json points at.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONObject;

/** feedback.json stores what is sent in the shared Store; /files/NAME serves a published file's bytes. */
public class SettingsApi {

	static void register(final ApiServer api) {
		api.route("feedback.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feedback(api.store, params);
			}
		});
		api.serve("files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/files/".length());
				byte[] body;
				synchronized (api.store) {
					body = api.store.files.get(name);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
	}

	/** Keeps a feedback: refused without text and ticked boxes, or with a token of no session (none or empty: anonymous). */
	static String feedback(Store store, Map<String, String> params) throws Exception {
		String token = params.get("token");
		Store.User user = store.byToken(token);
		if (token != null && token.length() > 0 && user == null) {
			return ApiServer.error(401, "unknown token");
		}
		Store.Feedback feedback = new Store.Feedback();
		feedback.suid = user == null ? null : user.suid;
		feedback.content = params.containsKey("content") ? params.get("content") : "";
		feedback.checks = params.containsKey("checks") ? params.get("checks") : "";
		feedback.os = params.get("os");
		feedback.model = params.get("model");
		feedback.version = params.get("version");
		if (feedback.content.length() == 0 && feedback.checks.length() == 0) {
			return ApiServer.error(400, "nothing to send");
		}
		store.feedbacks.add(feedback);
		return new JSONObject().put("status", 200).put("msg", "").toString();
	}
}
