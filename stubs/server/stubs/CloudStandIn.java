// Stand-in for the maker's cloud service (sign-in, purchase check, ads, feedback, log upload and
// language packages) that the app reaches by host name (see stubs/hosts). The purchase check
// always refuses: nothing makes get_menu_host.php or get_auth_ver3.php answer "bought".
package stubs;

import static stubs.Http.form;
import static stubs.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudStandIn {
	/** The user id the refusals carry (the sample account's id). */
	public static final int USER_ID = 1;

	private final File dataDir;
	private final HttpServer server;
	private final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
	private final List<String> feedbackUserIds = new CopyOnWriteArrayList<>();
	private final List<byte[]> uploads = new CopyOnWriteArrayList<>();
	private final List<String> uploadUserIds = new CopyOnWriteArrayList<>();

	private CloudStandIn(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
	}

	/** Starts the stand-in on 127.0.0.1:80, reading its data from dataDir (stubs/cloud). */
	public static CloudStandIn start(File dataDir) throws IOException {
		CloudStandIn cloud = new CloudStandIn(dataDir);
		cloud.server.start();
		return cloud;
	}

	public void stop() {
		server.stop(0);
	}

	/** Feedbacks accepted by feedback.php: the posted `data` objects, in order. */
	public List<JsonObject> feedbacks() {
		return feedbacks;
	}

	/** The `user_id` posted with each accepted feedback, same order as feedbacks(). */
	public List<String> feedbackUserIds() {
		return feedbackUserIds;
	}

	/** Bodies (log zips) posted to upload_log.php, in order. */
	public List<byte[]> uploads() {
		return uploads;
	}

	/** The `user_id` query value of each upload, same order as uploads(). */
	public List<String> uploadUserIds() {
		return uploadUserIds;
	}

	/** The hash salt get_hash_ver_1.php gives for a user value. */
	public static String hashKey(String user) {
		return md5("cloud-stand-in:" + user).substring(0, 8);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.contains("/ads/")) {
				serveAd(ex, name);
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			if (name.equals("upload_log.php")) {
				Map<String, String> q = form(ex.getRequestURI().getRawQuery());
				uploads.add(body);
				uploadUserIds.add(String.valueOf(q.get("user_id")));
				send(ex, 200, "text/plain; charset=UTF-8", "OK");
				return;
			}
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			JsonObject reply;
			switch (name) {
				case "get_menu_host.php": reply = menuHost(); break;
				case "get_hash_ver_1.php": reply = hashVer(p.get("user")); break;
				case "get_auth_ver3.php": reply = auth(p.get("user"), p.get("pwd")); break;
				case "get_advert.php": reply = advert(ex.getRequestHeaders().getFirst("Host")); break;
				case "feedback.php": reply = feedback(p.get("data"), p.get("user_id")); break;
				case "get_language_package.php": reply = languagePackages(); break;
				default:
					send(ex, 404, "text/plain; charset=UTF-8", "Not found");
					return;
			}
			send(ex, 200, "application/json; charset=UTF-8", reply.toString());
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		}
	}

	/** The purchase check, for firstInitData (user_id, has_menu, www_ip, ip) and check_auth (User_id, Menu). */
	private JsonObject menuHost() {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", USER_ID);
		o.addProperty("User_id", USER_ID);
		o.addProperty("has_menu", 0);
		o.addProperty("Menu", 0);
		o.addProperty("www_ip", "127.0.0.1");
		o.addProperty("ip", "127.0.0.1");
		return o;
	}

	private JsonObject hashVer(String user) {
		JsonObject o = new JsonObject();
		if (user == null || user.isEmpty()) {
			o.addProperty("code", 1);
			o.addProperty("msg", "user missing");
		} else {
			o.addProperty("code", 0);
			o.addProperty("msg", hashKey(user));
		}
		return o;
	}

	/**
	 * Sign-in and purchase check. accounts.json is keyed by the `user` value as it arrives (the
	 * app's MCrypt hex of the typed id); the "*" entry stands for any other user value.
	 * A right pwd (md5(password + hashKey(user))) gives User_id n, but Menu is always 0.
	 */
	private JsonObject auth(String user, String pwd) {
		JsonObject o = new JsonObject();
		o.addProperty("User_id", 0);
		o.addProperty("Menu", 0);
		if (user == null || user.isEmpty() || pwd == null) {
			return o;
		}
		JsonObject accounts = readJson("accounts.json");
		JsonElement account = accounts.has(user) ? accounts.get(user) : accounts.get("*");
		if (account != null && account.isJsonObject()) {
			JsonObject a = account.getAsJsonObject();
			if (pwd.equals(md5(a.get("password").getAsString() + hashKey(user)))) {
				o.addProperty("User_id", a.get("user_id").getAsInt());
			}
		}
		return o;
	}

	private JsonObject advert(String host) {
		JsonArray urls = new JsonArray();
		for (String f : adFiles()) {
			urls.add("http://" + host + "/ads/" + f);
		}
		JsonObject o = new JsonObject();
		o.addProperty("error_code", 0);
		o.addProperty("advertising", urls.size() == 0 ? 0 : 1);
		o.add("pic_path", urls);
		return o;
	}

	private String[] adFiles() {
		String[] files = new File(dataDir, "ads").list((dir, n) -> n.matches("(?i).+\\.(png|jpe?g|gif|bmp|webp)"));
		if (files == null) {
			return new String[0];
		}
		Arrays.sort(files);
		return files;
	}

	private void serveAd(HttpExchange ex, String name) throws IOException {
		File f = new File(new File(dataDir, "ads"), name);
		if (!Arrays.asList(adFiles()).contains(name)) {
			send(ex, 404, "text/plain; charset=UTF-8", "Not found");
			return;
		}
		String type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	/** Stores a feedback whose `data` has a name, an email and a content; otherwise error_code 1. */
	private JsonObject feedback(String data, String userId) {
		JsonObject o = new JsonObject();
		JsonObject fb = null;
		try {
			fb = JsonParser.parseString(data).getAsJsonObject();
		} catch (RuntimeException e) {
			// no data, or not a JSON object: refused below
		}
		if (fb == null || !has(fb, "name") || !has(fb, "email") || !has(fb, "content")) {
			o.addProperty("error_code", 1);
			o.addProperty("error_msg", "name, email and content are required");
			return o;
		}
		feedbacks.add(fb);
		feedbackUserIds.add(String.valueOf(userId));
		o.addProperty("error_code", 0);
		o.addProperty("error_msg", "Successes");
		return o;
	}

	private static boolean has(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() && !o.get(key).getAsString().isEmpty();
	}

	/**
	 * language_package.json maps a language code to {UPPERCASE key: text}. The reply is what
	 * ParserUtil.parseLanguagePackage reads: `data` is JSON text of {index: JSON text of
	 * {code, content}}, content being JSON text of the key map (strings at every level).
	 */
	private JsonObject languagePackages() {
		JsonObject packages = new JsonObject();
		int i = 1;
		for (Map.Entry<String, JsonElement> e : readJson("language_package.json").entrySet()) {
			if (e.getKey().startsWith("_")) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("code", e.getKey());
			item.addProperty("content", e.getValue().toString());
			packages.addProperty(String.valueOf(i++), item.toString());
		}
		JsonObject o = new JsonObject();
		o.addProperty("error_code", 0);
		o.addProperty("data", packages.toString());
		return o;
	}

	private JsonObject readJson(String file) {
		try {
			String text = new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (IOException e) {
			return new JsonObject();
		}
	}

	/** Lowercase hex MD5 of the UTF-8 bytes (PHP md5()). */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
