// Stand-in for the restaurant's POS server (the one that commands the printers), on 127.0.0.1:
// port 8080 serves the menu files of a data dir (stubs/pos), port 5001 answers the POS methods the
// app posts (login, AskTableInfo, MobileOpenTable, MobileOrderMessage, ServiceCall, billCall) and
// port 8082 the waiter calls of CallFragment. Open tables and their orders are kept in memory.
package stubs;

import static stubs.Http.form;
import static stubs.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosStandIn {
	/** The order key under which takeaway orders (orderId "-1") are kept. */
	public static final int TAKEAWAY = -1;

	/** One accepted call for staff: ServiceCall, billCall, waiterCall, waiterWater or endCall. */
	public record Call(String method, int tableId, JsonObject content) {}

	/** The order of an open table. */
	public static class Order {
		public final String id;
		public final String code;
		public final int people;
		final String startTime;
		String orderTime;
		final List<JsonObject> lines = new ArrayList<>();
		final Set<String> paySigns = new HashSet<>();
		final Set<String> lineSigns = new HashSet<>();
		final List<JsonObject> tickets = new ArrayList<>();

		Order(String id, String code, int people) {
			this.id = id;
			this.code = code;
			this.people = people;
			this.startTime = now();
			this.orderTime = startTime;
		}
	}

	private final File dataDir;
	private final List<HttpServer> servers = new ArrayList<>();
	private final Map<Integer, Order> orders = new HashMap<>();
	private final Map<String, Integer> toldVersion = new HashMap<>();
	private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
	private final Set<Integer> soldOut = ConcurrentHashMap.newKeySet();
	private final List<Call> calls = new CopyOnWriteArrayList<>();
	private int version;
	private int nextOrder = 1001;
	private int nextNum = 200000;

	private PosStandIn(File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.version = setting("Menuversion.html").get("version").getAsInt();
	}

	/** The address it listens on: 127.0.0.1 unless the system property pos.host names another. */
	public static final String HOST = System.getProperty("pos.host", "127.0.0.1");

	/** Starts the stand-in on HOST ports 8080, 5001 and 8082, serving dataDir (stubs/pos). */
	public static PosStandIn start(File dataDir) throws IOException {
		PosStandIn pos = new PosStandIn(dataDir);
		try {
			pos.listen(8080, pos::files);
			pos.listen(5001, ex -> pos.post(ex, false));
			pos.listen(8082, ex -> pos.post(ex, true));
		} catch (IOException e) {
			pos.stop();
			throw e;
		}
		return pos;
	}

	public void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
	}

	// ---- hooks for tests ----

	/** Opens a table as MobileOpenTable does (people 2); returns the new order id. */
	public synchronized String openTable(int tableId, String code) {
		Order o = new Order(String.valueOf(nextOrder++), code, 2);
		orders.put(tableId, o);
		return o.id;
	}

	/** Closes a table (paid or cancelled at the POS): its order is gone. */
	public synchronized void closeTable(int tableId) {
		orders.remove(tableId);
	}

	/** The open order of a table (TAKEAWAY for takeaway orders), or null when the table is closed. */
	public synchronized Order order(int tableId) {
		return orders.get(tableId);
	}

	/** The lines stored on a table's open order (with num, seq and status -1); empty when closed. */
	public synchronized List<JsonObject> orderLines(int tableId) {
		Order o = orders.get(tableId);
		return o == null ? new ArrayList<>() : new ArrayList<>(o.lines);
	}

	/** The kitchen tickets (cookdish) the POS took with a table's orders, each with its printer_id. */
	public synchronized List<JsonObject> tickets(int tableId) {
		Order o = orders.get(tableId);
		return o == null ? new ArrayList<>() : new ArrayList<>(o.tickets);
	}

	/** The calls accepted for open tables, in order. */
	public List<Call> serviceCalls() {
		return calls;
	}

	/** The dish ids held as sold out (login's soldoutDishIds); tests may change it. */
	public Set<Integer> soldOut() {
		return soldOut;
	}

	/** The device ids that have logged in; tests may clear it (then the POS answers 1032). */
	public Set<String> loggedIn() {
		return loggedIn;
	}

	/** Publishes a newer menu: Menuversion.html and login answer the new version. */
	public synchronized int bumpMenuVersion() {
		return ++version;
	}

	// ---- port 8080: the menu files ----

	private void files(HttpExchange ex) throws IOException {
		String name = URLDecoder.decode(ex.getRequestURI().getPath(), StandardCharsets.UTF_8).substring(1);
		File f = new File(dataDir, name);
		if (!f.isFile() || !f.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
			send(ex, 404, "text/plain; charset=utf-8", "Not found");
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		if (name.equals("Menuversion.html")) {
			JsonObject mv = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			synchronized (this) {
				mv.getAsJsonArray("setting").get(0).getAsJsonObject().addProperty("version", version);
			}
			body = mv.toString().getBytes(StandardCharsets.UTF_8);
		}
		send(ex, 200, name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", body);
	}

	// ---- ports 5001 and 8082: form posts of method + content ----

	private void post(HttpExchange ex, boolean waiter) throws IOException {
		Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String method = String.valueOf(form.get("method"));
		String content = form.get("content");
		JsonObject in = content == null || content.isEmpty() ? new JsonObject() : JsonParser.parseString(content).getAsJsonObject();
		JsonObject reply;
		synchronized (this) {
			reply = waiter ? waiterCall(method, in) : answer(method, in);
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString());
	}

	private JsonObject answer(String method, JsonObject in) throws IOException {
		switch (method) {
			case "login": return login(in);
			case "AskTableInfo": return askTableInfo(in);
			case "MobileOpenTable": return mobileOpenTable(in);
			case "MobileOrderMessage": return orderMessage(in);
			case "ServiceCall": return call(method, num(in, "table_id"), in);
			case "billCall": return call(method, num(in, "table_id"), in);
			default: return reply(1, "unknown method " + method, new JsonObject());
		}
	}

	private JsonObject login(JsonObject in) throws IOException {
		String device = str(in, "device_id");
		loggedIn.add(device);
		Integer told = toldVersion.put(device, version);
		JsonObject mv = setting("Menuversion.html");
		int force = 0;
		for (JsonElement e : json("FixCost.html").getAsJsonArray("data")) {
			force = Math.max(force, e.getAsJsonObject().get("is_force").getAsInt());
		}
		StringBuilder ids = new StringBuilder();
		for (int id : soldOut) {
			ids.append(ids.length() > 0 ? "," : "").append(id);
		}
		JsonObject data = new JsonObject();
		data.addProperty("version", version);
		data.addProperty("auto_update", mv.get("auto_update").getAsInt());
		data.addProperty("is_updated", told == null || told < version ? 1 : 0);
		data.addProperty("auto_upgrade_app", mv.has("auto_upgrade_app") ? mv.get("auto_upgrade_app").getAsInt() : 0);
		data.addProperty("soldoutDishIds", ids.toString());
		data.addProperty("is_force_fixcost", force);
		return reply(0, "Successes", data);
	}

	private JsonObject askTableInfo(JsonObject in) {
		boolean byCode = in.has("order_code");
		if (!byCode && !loggedIn.contains(str(in, "device_id"))) {
			return notLoggedIn(new JsonObject());
		}
		int tableId = num(in, "tableId");
		Order o = orders.get(tableId);
		JsonObject data = new JsonObject();
		if (o == null || byCode && !o.code.equals(str(in, "order_code"))) {
			data.addProperty("msg", "table not open");
			data.addProperty("table_is_open", 0);
			data.addProperty("order", "{}");
			return reply(0, "Successes", data);
		}
		JsonArray detail = new JsonArray();
		o.lines.forEach(detail::add);
		JsonObject order = new JsonObject();
		order.addProperty("deviceid", tableId);
		order.addProperty("tableId", tableId);
		order.addProperty("number", o.people);
		order.addProperty("status", 2);
		order.addProperty("orderstatus", 0);
		order.addProperty("orderid", o.id);
		order.addProperty("code", o.code);
		order.addProperty("starttime", o.startTime);
		order.addProperty("ordertime", o.orderTime);
		order.addProperty("detail", detail.toString());
		data.addProperty("msg", "");
		data.addProperty("table_is_open", 1);
		data.addProperty("order", order.toString());
		return reply(0, "Successes", data);
	}

	private JsonObject mobileOpenTable(JsonObject in) throws IOException {
		int tableId = num(in, "table_id");
		String name = null;
		for (JsonElement e : json("Tables.html").getAsJsonArray("table")) {
			if (e.getAsJsonObject().get("id").getAsInt() == tableId) {
				name = str(e.getAsJsonObject(), "table_name");
			}
		}
		Order o = orders.get(tableId);
		JsonObject data = new JsonObject();
		data.addProperty("md5_sign", str(in, "md5_sign"));
		data.addProperty("device_id", str(in, "device_id"));
		data.addProperty("activecode", o != null ? o.code : str(in, "activecode"));
		data.addProperty("table_id", tableId);
		data.addProperty("table_name", name == null ? "" : name);
		if (name == null) {
			return reply(1, "no such table", data);
		}
		if (o != null) {
			return reply(102, "table is open already", data);
		}
		orders.put(tableId, new Order(String.valueOf(nextOrder++), str(in, "activecode"), num(in, "personnum")));
		return reply(0, "Successes", data);
	}

	private JsonObject orderMessage(JsonObject in) {
		String sign = str(in, "orderPay_md5sign");
		JsonObject data = new JsonObject();
		data.addProperty("orderPay_md5sign", sign);
		if (!loggedIn.contains(str(in, "device_id"))) {
			return notLoggedIn(data);
		}
		boolean takeaway = str(in, "orderId").equals("-1");
		Order o = takeaway ? orders.computeIfAbsent(TAKEAWAY, k -> new Order(String.valueOf(nextOrder++), "", 0))
				: orders.get(num(in, "table_id"));
		String orderCode = str(in, "order_code");
		if (o != null && !takeaway && !orderCode.isEmpty() && !orderCode.equals(o.code)) {
			return reply(122, "order code does not match", data);
		}
		if (o == null) {
			data.addProperty("table_is_open", 0);
			return reply(1, "table not open", data);
		}
		if (o.paySigns.add(sign)) {
			for (JsonElement e : JsonParser.parseString(str(in, "detail")).getAsJsonArray()) {
				JsonObject line = e.getAsJsonObject().deepCopy();
				String lineSign = str(line, "md5_sign");
				if (!lineSign.isEmpty() && !o.lineSigns.add(lineSign)) {
					continue;
				}
				line.addProperty("orderid", o.id);
				line.addProperty("num", nextNum++);
				line.addProperty("seq", o.lines.size() + 1);
				line.addProperty("status", -1);
				o.lines.add(line);
			}
			for (JsonElement e : JsonParser.parseString(str(in, "cookdish")).getAsJsonArray()) {
				o.tickets.add(e.getAsJsonObject());
			}
			o.orderTime = now();
		}
		data.addProperty("table_is_open", 1);
		return reply(0, "Successes", data);
	}

	private JsonObject call(String method, int tableId, JsonObject in) {
		JsonObject data = new JsonObject();
		if (!orders.containsKey(tableId)) {
			data.addProperty("msg", "table not open");
			return reply(1, "table not open", data);
		}
		calls.add(new Call(method, tableId, in));
		data.addProperty("msg", "");
		return reply(0, "Successes", data);
	}

	/** CallFragment's calls (deviceid, orderid, callway for endCall): the table is the one with that order. */
	private JsonObject waiterCall(String method, JsonObject in) {
		String orderId = str(in, "orderid");
		int tableId = 0;
		for (Map.Entry<Integer, Order> e : orders.entrySet()) {
			if (!orderId.isEmpty() && e.getValue().id.equals(orderId)) {
				tableId = e.getKey();
			}
		}
		int callway = method.equals("waiterWater") ? 7 : method.equals("waiterCall") ? 1 : num(in, "callway");
		String prefix = method.equals("waiterWater") ? "onWaiterWater" : method.equals("waiterCall") ? "onWaiter" : "onEndCall";
		JsonObject r = call(method, tableId, in);
		JsonObject data = JsonParser.parseString(r.get("data").getAsString()).getAsJsonObject();
		data.addProperty("callway", callway);
		r.addProperty("data", data.toString());
		r.addProperty("method", prefix + (r.get("error_code").getAsInt() == 0 ? "Success" : "Failed"));
		return r;
	}

	// ---- helpers ----

	private static JsonObject notLoggedIn(JsonObject data) {
		data.addProperty("msg", "device not logged in");
		return reply(1032, "device not logged in", data);
	}

	/** The envelope the app reads: data goes as JSON text, which org.json and Gson readers both take. */
	private static JsonObject reply(int code, String msg, JsonObject data) {
		JsonObject r = new JsonObject();
		r.addProperty("error_code", code);
		r.addProperty("error_msg", msg);
		r.addProperty("data", data.toString());
		return r;
	}

	private JsonObject json(String name) throws IOException {
		return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath())).getAsJsonObject();
	}

	private JsonObject setting(String name) throws IOException {
		return json(name).getAsJsonArray("setting").get(0).getAsJsonObject();
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private void listen(int port, HttpHandler handler) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		s.createContext("/", ex -> {
			try {
				handler.handle(ex);
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
			}
		});
		s.start();
		servers.add(s);
	}
}
