// Stands in for the Calverix backend (every api host the app calls): a JDK HttpServer on
// 127.0.0.1, state in memory, seeded from stubs/seed.json (read relative to the working directory).
// The SMS gateway is stood in for too: codes are printed and kept in SMS_CODES, nothing is sent.
package calverix.stub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CalverixServer {
	/** username (mobile or e-mail) -> the last SMS code "sent" to it */
	public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
	public static volatile String lastSmsCode;
	static final int PAGE = 5;
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAKAAAABQCAMAAACpg44GAAAABlBMVEUAAAAmpppxIOKoAAAAAXRSTlMAQObYZgAAAExJREFUeNrtzjEBAAAMAiDtX9oSO3ZAAtLnIigoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKHhpTAYyAZ4SgKoAAAAASUVORK5CYII=");
	static final byte[] AVATAR = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAMAAADVRocKAAAABlBMVEUAAACNbmNjT0fXAAAAAXRSTlMAQObYZgAAAM1JREFUeNrt2jEOwCAMBEH2/59OnSISAdYI43uAp0zwubXe8EpbGj7iTl9j0BF5/ATBj8jjBwgGYs//ITAce36fAK4ArgCuAK4ArgCuAK4ArgCyYAPgCiALNgCyYAMgCzYAsmADIAvHAyALxwMgCwVsB5BTQAEFFHAHUB+cG4D6ddz6e53mhXP+KzPBSz/BtiXBxstfCibYm/qrZX857q/3/YLCr1j8ksivufyizq8a/bLUr3sDCmu/cg84Ggg4ewg43Ag4PYk4npk8/3kADn4cQYpyTPIAAAAASUVORK5CYII=");
	static final Pattern ID = Pattern.compile("[^/]*\\d[^/]*"); // ids and page numbers hold a digit

	/** The data, seeded from stubs/seed.json; a test may change it. */
	public final JSONObject db;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, String> pending = new HashMap<>(); // mobile -> password until verified
	private final Set<String> verified = new HashSet<>(); // passed an fp verification
	/** The page views the app logged: pageview/start bodies with the viewer's user id. */
	public final List<JSONObject> pageViews = new ArrayList<>();
	private HttpServer http;
	private String base;
	private int seq = 100;

	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** Starts on 127.0.0.1 at the port, or a free one for 0. */
	public static CalverixServer start(int port) throws IOException {
		CalverixServer s = new CalverixServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public String baseUrl() {
		return base;
	}

	/** A session for a seed or registered account, as its login would give. */
	public synchronized String sessionFor(String username) {
		return login(byName(username));
	}

	public static void main(String[] args) throws IOException {
		CalverixServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Calverix stand-in listening on " + s.baseUrl());
	}

	CalverixServer() throws IOException {
		db = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), UTF_8));
		long now = now();
		for (Object list : db.values())
			for (Object o : (JSONArray) list)
				if (o instanceof JSONObject) shift((JSONObject) o, now);
	}

	private static void shift(JSONObject o, long now) { // seed dates are hours from now
		for (String k : o.keySet()) {
			Object v = o.get(k);
			if (k.endsWith("At") || k.endsWith("Date")) o.put(k, now + (long) (o.getDoubleValue(k) * 3600000));
			else if (v instanceof JSONObject) shift((JSONObject) v, now);
			else if (v instanceof JSONArray)
				for (Object e : (JSONArray) v)
					if (e instanceof JSONObject) shift((JSONObject) e, now);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] in = ex.getRequestBody().readAllBytes(), out;
		String type = "application/json";
		if (path.startsWith("/img/")) {
			out = uploads.getOrDefault(path, path.startsWith("/img/avatar/") ? AVATAR : PNG);
			type = "image/png";
		} else if (!path.startsWith("/api/")) {
			out = ("<html><body><h2>Saihu师父</h2><p>" + path + "</p></body></html>").getBytes(UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			JSONObject r;
			try {
				r = api(ex, path.substring(5).replaceAll("/$", ""), in);
			} catch (Fail f) {
				r = status(0, f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = status(0, String.valueOf(e));
			}
			out = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private JSONObject api(HttpExchange ex, String p, byte[] in) {
		Matcher m = ID.matcher(p);
		String arg = m.find() ? m.group() : null, key = ID.matcher(p).replaceAll("*");
		int page = arg != null && arg.matches("\\d+") ? Integer.parseInt(arg) : 1;
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String sid = ex.getRequestHeaders().getFirst("sessionId");
		String me = sid == null ? null : sessions.get(sid);
		JSONObject json = key.equals("img/fileupload") ? null : JSON.parseObject(new String(in, UTF_8));
		JSONObject b = json == null ? new JSONObject() : json;
		String name = b.getString("username");
		switch (key) {
		case "user/email/login": {
			JSONObject u = byName(name);
			if (u == null || !u.getString("password").equals(b.getString("password"))) throw new Fail("用户名或密码错误");
			return loggedIn(u);
		}
		case "qq/login": {
			JSONObject u = all("users").filter(x -> b.getString("openId") != null && b.getString("openId").equals(x.getString("qqOpenId")))
					.findFirst().orElse(null);
			return u == null ? status(1000, "该QQ还没有绑定帐户") : loggedIn(u);
		}
		case "user/register":
			if (byName(name) != null) throw new Fail("该帐号已注册");
			if (name.contains("@")) return loggedIn(newUser(name, b.getString("password")));
			pending.put(name, b.getString("password"));
			return status(1001, "请验证手机号");
		case "user/mobile/send_sms": {
			if ("fp".equals(b.getString("mode")) && byName(name) == null) throw new Fail("该帐号不存在");
			String code = String.format("%06d", new Random().nextInt(1000000));
			SMS_CODES.put(name, code);
			lastSmsCode = code;
			System.out.println("[Calverix stand-in SMS] to " + name + ": 验证码 " + code);
			return ok("batchCode", String.valueOf(++seq));
		}
		case "user/mobile/doVerity": {
			if (!String.valueOf(SMS_CODES.get(name)).equals(b.getString("code"))) throw new Fail("验证码错误");
			if ("fp".equals(b.getString("mode"))) {
				verified.add(name);
				return status(1001, "验证通过");
			}
			JSONObject u = byName(name);
			if (u == null && pending.containsKey(name)) u = newUser(name, pending.remove(name));
			if (u == null) throw new Fail("请先注册");
			return loggedIn(u);
		}
		case "identity/forget_password":
			if (byName(name) == null) throw new Fail("该帐号不存在");
			return status(1001, "请输入验证码");
		case "identity/reset_password":
			if (!verified.remove(name)) throw new Fail("请先完成验证");
			byName(name).put("password", b.getString("password"));
			return ok();
		case "session": {
			JSONObject u = need(me);
			return ok("sessionId", sid, "user", user(u), "responseRate", u.getDoubleValue("responseRate"),
					"rate", (int) Math.round(rate(me)), "serviceItems", some(items(x -> me.equals(x.getString("ownerId")), me)),
					"comments", some(comments(o -> me.equals(owner(o)))));
		}
		case "user/edit": {
			JSONObject pr = need(me).getJSONObject("profile");
			pr.put("name", b.getString("name"));
			pr.put("title", b.getString("title"));
			return ok();
		}
		case "img/fileupload": {
			String path = "/img/upload/" + me + "-" + ++seq + ".png";
			need(me).put("avatar", path);
			String s = new String(in, ISO_8859_1);
			int start = s.indexOf("\r\n\r\n", s.indexOf("filename=")) + 4;
			uploads.put(path, s.substring(start, s.indexOf("\r\n--", start)).getBytes(ISO_8859_1));
			return ok("url", base + path);
		}
		case "pageview/start":
			pageViews.add(obj("userId", me, "itemId", b.get("itemId"), "from", b.get("from"), "deviceId", b.get("deviceId")));
			return ok();
		case "app/share/url/recruit":
			return ok("shareUrl", base + "/mobile/recruit", "shareTitle", "成为Saihu师父", "shareDesc", "分享你的本领，帮助更多的人。",
					"shareIcon", base + "/img/share/recruit.png");
		case "app/share/url/campaign":
			return ok("shareUrl", base + "/mobile/ios/campaign_page", "shareTitle", "Saihu师父限时活动", "shareDesc", "新人预约立减，快来看看。",
					"shareIcon", base + "/img/share/campaign.png");
		case "service_items/*": {
			String k = q.getOrDefault("key", "").toLowerCase(), c = q.get("catagory");
			List<JSONObject> l = items(x -> (c == null || c.equals(x.getString("category")))
					&& (x.getString("subject") + x.getString("descriptionPlan") + user(x.getString("ownerId")).getJSONObject("profile").getString("name"))
							.toLowerCase().contains(k), me);
			return ok("items", page(l, page), "categories", all("categories")
					.map(x -> obj("name", x.get("name"), "title", x.get("title"), "description", x.get("description"),
							"imgUrl", base + "/img/category/" + x.get("name") + ".png")).collect(Collectors.toList()));
		}
		case "service_items/awesome/*":
			need(me);
			return ok("items", page(items(x -> liked(me, x.getString("id")), me), page));
		case "service_item/*":
			return ok("item", item(get("items", arg), me), "comments", some(comments(o -> arg.equals(o.getString("itemId")))));
		case "social/doAwesome/*": {
			need(me);
			get("items", arg);
			boolean was = liked(me, arg);
			if (was) db.getJSONArray("likes").removeIf(x -> me.equals(((JSONObject) x).getString("userId")) && arg.equals(((JSONObject) x).getString("itemId")));
			else db.getJSONArray("likes").add(obj("userId", me, "itemId", arg));
			return obj("status", obj("code", was ? 2 : 1, "message", was ? "已取消" : "已赞"), "awesome", likes(arg));
		}
		case "index/calverix": {
			List<JSONObject> masters = all("users").filter(u -> u.containsKey("calverixId")).collect(Collectors.toList());
			JSONArray saihus = new JSONArray(), top = new JSONArray();
			masters.forEach(u -> saihus.add(calverix(u)));
			masters.sort(Comparator.comparingDouble((JSONObject u) -> rate(u.getString("id"))).reversed());
			masters.forEach(u -> top.add(obj("is", calverix(u))));
			return ok("saihus", saihus, "masters", top);
		}
		case "calverix/*": {
			JSONObject u = all("users").filter(x -> arg.equals(x.getString("calverixId"))).findFirst().orElseThrow(() -> new Fail("找不到这位师父"));
			String id = u.getString("id");
			return ok("calverix", calverix(u), "responseRate", u.getDoubleValue("responseRate"),
					"serviceItems", some(items(x -> id.equals(x.getString("ownerId")), me)), "comments", some(comments(o -> id.equals(owner(o)))));
		}
		case "booking_order/create/*": {
			JSONObject it = get("items", arg);
			if (need(me).getString("id").equals(it.getString("ownerId"))) throw new Fail("不能预约自己的服务");
			Object price = it.get("iceBreakingPrice") != null ? it.get("iceBreakingPrice") : it.get("price");
			JSONObject o = obj("id", "o" + ++seq, "itemId", arg, "buyerId", me, "status", "draft", "question", b.get("question"),
					"reservation", b.get("reservation"), "needToPay", price, "walletPay", 0, "couponPay", 0, "createAt", now(), "updateAt", now());
			db.getJSONArray("orders").add(o);
			return ok("bookingOrderId", o.get("id"));
		}
		case "booking_order/pay/*": {
			JSONObject o = mine(arg, me, "buyer", "draft"), u = need(me);
			double total = o.getDoubleValue("needToPay"), cp = 0;
			String cid = b.getString("couponId");
			JSONObject c = cid == null || cid.isEmpty() ? null : get("coupons", cid);
			if (c != null) {
				if (!me.equals(c.getString("userId")) || !"unused".equals(coupon(c).get("status"))) throw new Fail("优惠券不可用");
				cp = Math.min(total, c.getDoubleValue("price"));
			}
			if (u.getDoubleValue("balance") < total - cp) throw new Fail("余额不足，请先充值");
			if (c != null) {
				c.put("status", "used");
				o.put("couponId", cid);
			}
			u.put("balance", u.getDoubleValue("balance") - (total - cp));
			o.put("couponPay", cp);
			o.put("walletPay", total - cp);
			log(me, o, cp - total, "支付成功");
			return to(o, "wait");
		}
		case "booking_order/*":
			need(me);
			return ok("order", order(get("orders", arg)), "comments", some(comments(o -> arg.equals(o.getString("id")))));
		case "booking_order/cancel/*": {
			JSONObject o = mine(arg, me, "buyer", "draft", "wait");
			if ("wait".equals(o.getString("status"))) refund(o);
			return to(o, "cancel");
		}
		case "booking_order/accept/*": {
			JSONObject o = mine(arg, me, "provider", "wait");
			o.put("acceptResponse", b.getString("acceptResponse"));
			String at = b.getString("appointment");
			if (at != null) o.put("acceptDuration", obj("desc", get("items", o.getString("itemId")).getJSONObject("duration").get("desc"),
					"hStart", at.replace(":00.000+0800", "")));
			return to(o, "accept");
		}
		case "booking_order/reject/*": {
			JSONObject o = mine(arg, me, "provider", "wait");
			o.put("rejectReason", b.getString("rejectReason"));
			refund(o);
			return to(o, "reject");
		}
		case "booking_order/providerConfirm/*": {
			JSONObject o = mine(arg, me, "provider", "accept");
			o.put("providerConfirmAt", now());
			return to(o, "complete");
		}
		case "booking_order/buyerConfirm/*": {
			JSONObject o = mine(arg, me, "buyer", "accept", "complete"), pv = get("users", owner(o));
			double paid = o.getDoubleValue("walletPay") + o.getDoubleValue("couponPay");
			pv.put("balance", pv.getDoubleValue("balance") + paid);
			log(pv.getString("id"), o, paid, "收入");
			return to(o, "confirm");
		}
		case "booking_order/blocked/*": {
			JSONObject o = mine(arg, me, "any", "accept", "complete");
			o.put("appealReason", b.getString("appealReason"));
			return to(o, "blocked");
		}
		case "comment/bookingOrder/*/create": {
			mine(arg, me, "buyer", "confirm");
			int rate = b.getIntValue("rate");
			if (rate < 1 || rate > 5) throw new Fail("请选择1到5颗星");
			if (all("comments").anyMatch(c -> arg.equals(c.getString("orderId")))) throw new Fail("已经评论过了");
			db.getJSONArray("comments").add(obj("orderId", arg, "commenterId", me, "rate", rate, "commentText", b.getString("comment"), "createAt", now()));
			return ok();
		}
		case "orders/my_booking/*":
			need(me);
			return ok("orders", page(orders(o -> me.equals(o.getString("buyerId"))), page));
		case "orders/booking_me/*":
			need(me);
			return ok("orders", page(orders(o -> me.equals(owner(o))), page));
		case "my/conversations": {
			need(me);
			Set<String> peers = new LinkedHashSet<>();
			all("orders").forEach(o -> {
				if (me.equals(o.getString("buyerId"))) peers.add(owner(o));
				else if (me.equals(owner(o))) peers.add(o.getString("buyerId"));
			});
			return ok("conversations", some(peers.stream().map(id -> obj("target", user(id))).collect(Collectors.toList())));
		}
		case "my/wallet/log/*": {
			JSONObject u = need(me);
			return ok("balance", u.getDoubleValue("balance"), "page", listPage(all("logs").filter(l -> me.equals(l.getString("userId")))
					.sorted(Comparator.comparingLong((JSONObject l) -> l.getLongValue("updateAt")).reversed()).map(this::walletLog)
					.collect(Collectors.toList()), page));
		}
		case "my/wallet/create/exchange": {
			JSONObject u = need(me);
			double price = b.getDoubleValue("price");
			if (price <= 0 || price > u.getDoubleValue("balance")) throw new Fail("余额不足");
			u.put("balance", u.getDoubleValue("balance") - price);
			db.getJSONArray("logs").add(obj("userId", me, "orderId", "e" + ++seq, "orderName", "提现", "point", -price, "status", "processing",
					"statusDesc", "处理中", "payMode", "alipay".equals(b.getString("mode")) ? "支付宝" : b.getString("mode"),
					"targetClass", "models.Exchange", "updateAt", now()));
			return ok();
		}
		case "my/coupon/*":
			need(me);
			return ok("page", listPage(all("coupons").filter(c -> me.equals(c.getString("userId"))).map(this::coupon).collect(Collectors.toList()), page));
		case "issue/list/*": {
			Comparator<JSONObject> by = "price".equals(q.get("sort")) ? Comparator.comparingDouble(x -> x.getDoubleValue("price"))
					: Comparator.comparingLong(x -> x.getLongValue("createAt"));
			return ok("page", page(all("issues").sorted(by.reversed()).map(this::issue).collect(Collectors.toList()), page));
		}
		case "issue/info/*": {
			JSONObject is = get("issues", arg);
			is.put("viewCount", is.getIntValue("viewCount") + 1);
			return ok("issue", issue(is), "answers", is.getJSONArray("answers").stream()
					.map(a -> obj("id", ((JSONObject) a).get("id"), "profile", user(((JSONObject) a).getString("userId")).get("profile")))
					.collect(Collectors.toList()));
		}
		case "issue/doEdit": {
			need(me);
			JSONObject is = obj("id", "q" + ++seq, "askerId", me, "title", b.get("title"), "contents", b.get("contents"), "price", b.getDoubleValue("price"),
					"status", "open", "viewCount", 0, "deadLineDate", now() + b.getLongValue("deadLine") * 86400000L, "createAt", now(),
					"answers", new JSONArray());
			db.getJSONArray("issues").add(is);
			return ok("id", is.get("id"));
		}
		case "my/chatroom/issue/list":
			need(me);
			return ok("issueList", all("issues").filter(x -> me.equals(x.getString("askerId")))
					.sorted(Comparator.comparingLong((JSONObject x) -> x.getLongValue("createAt")).reversed()).map(this::issue).collect(Collectors.toList()));
		case "my/chatroom/answer/list": {
			need(me);
			JSONArray rooms = new JSONArray();
			all("issues").forEach(is -> is.getJSONArray("answers").forEach(o -> {
				JSONObject a = (JSONObject) o;
				JSONArray cs = a.getJSONArray("comments");
				JSONObject last = cs.getJSONObject(cs.size() - 1);
				if (me.equals(a.getString("userId"))) rooms.add(obj("id", a.get("id"),
						"answer", obj("id", a.get("id"), "issue", obj("id", is.get("id"), "title", is.get("title"))),
						"newestComment", obj("comment", last.get("comment"), "createAt", text(last.getLongValue("createAt")))));
			}));
			return ok("roomList", rooms);
		}
		default:
			throw new Fail("没有这个接口: " + p);
		}
	}

	// ---- state ----

	private static long now() {
		return System.currentTimeMillis();
	}

	private Stream<JSONObject> all(String list) {
		return db.getJSONArray(list).stream().map(o -> (JSONObject) o);
	}

	private JSONObject get(String list, String id) {
		return all(list).filter(o -> o.getString("id").equals(id)).findFirst().orElseThrow(() -> new Fail("找不到 " + id));
	}

	private JSONObject byName(String name) {
		return all("users").filter(u -> u.getString("username").equals(name) || String.valueOf(name).equals(u.getString("mobile")))
				.findFirst().orElse(null);
	}

	private JSONObject need(String me) {
		if (me == null) throw new Fail("请先登录");
		return get("users", me);
	}

	private String login(JSONObject u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.getString("id"));
		return sid;
	}

	private JSONObject loggedIn(JSONObject u) {
		return ok("sessionId", login(u), "user", user(u));
	}

	private JSONObject newUser(String name, String password) {
		JSONObject u = obj("id", "u" + ++seq, "username", name, "password", password, "balance", 0,
				"profile", obj("name", name.contains("@") ? name.substring(0, name.indexOf('@')) : "用户" + name.substring(Math.max(0, name.length() - 4))));
		db.getJSONArray("users").add(u);
		return u;
	}

	private String owner(JSONObject order) {
		return get("items", order.getString("itemId")).getString("ownerId");
	}

	private boolean liked(String me, String item) {
		return all("likes").anyMatch(l -> l.getString("userId").equals(me) && l.getString("itemId").equals(item));
	}

	private long likes(String item) {
		return all("likes").filter(l -> l.getString("itemId").equals(item)).count();
	}

	/** Average comment rate of a master, or of one service item when an item id is given. */
	private double rate(String id) {
		return all("comments").filter(c -> {
			JSONObject o = get("orders", c.getString("orderId"));
			return id.equals(owner(o)) || id.equals(o.getString("itemId"));
		}).mapToInt(c -> c.getIntValue("rate")).average().orElse(0);
	}

	private JSONObject mine(String id, String me, String role, String... from) {
		need(me);
		JSONObject o = get("orders", id);
		boolean buyer = me.equals(o.getString("buyerId")), provider = me.equals(owner(o));
		if (!(role.equals("buyer") ? buyer : role.equals("provider") ? provider : buyer || provider)) throw new Fail("无权操作此订单");
		if (!Arrays.asList(from).contains(o.getString("status"))) throw new Fail("订单状态已变更，无法操作");
		return o;
	}

	private JSONObject to(JSONObject order, String status) {
		order.put("status", status);
		order.put("updateAt", now());
		return ok();
	}

	private void refund(JSONObject o) {
		JSONObject u = get("users", o.getString("buyerId"));
		u.put("balance", u.getDoubleValue("balance") + o.getDoubleValue("walletPay"));
		if (o.getString("couponId") != null) get("coupons", o.getString("couponId")).put("status", "unused");
		log(u.getString("id"), o, o.getDoubleValue("walletPay"), "退款");
	}

	private void log(String user, JSONObject o, double point, String desc) {
		db.getJSONArray("logs").add(obj("userId", user, "orderId", o.get("id"), "orderName", get("items", o.getString("itemId")).get("subject"),
				"point", point, "status", "success", "statusDesc", desc, "payMode", "钱包", "targetClass", "models.BookingOrder", "updateAt", now()));
	}

	// ---- answers, in the shapes the app reads ----

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** An empty list is sent as no key at all: the screens test for null. */
	private static <T> List<T> some(List<T> l) {
		return l.isEmpty() ? null : l;
	}

	private static JSONObject status(int code, String message) {
		return obj("status", obj("code", code, "message", message));
	}

	private static JSONObject ok(Object... kv) {
		JSONObject o = obj(kv);
		o.putAll(status(1, "成功"));
		return o;
	}

	/** The wallet log and coupon screens take currents as a list: their empty page has []. */
	private JSONObject listPage(List<JSONObject> l, int p) {
		JSONObject o = page(l, p);
		o.putIfAbsent("currents", new ArrayList<>());
		return o;
	}

	private JSONObject page(List<JSONObject> l, int p) {
		int total = Math.max(1, (l.size() + PAGE - 1) / PAGE);
		return obj("page", p, "totalPages", total, "totalElements", l.size(), "hasNext", p < total,
				"currents", some(new ArrayList<>(l.subList(Math.min(l.size(), (p - 1) * PAGE), Math.min(l.size(), p * PAGE)))));
	}

	private JSONObject imgSet(String url) {
		return obj("largeUrl", url, "mediumUrl", url, "smallUrl", url, "iconUrl", url);
	}

	private JSONObject user(String id) {
		return user(get("users", id));
	}

	private JSONObject user(JSONObject u) {
		JSONObject pr = new JSONObject(new HashMap<>(u.getJSONObject("profile")));
		String img = base + (u.containsKey("avatar") ? u.getString("avatar") : "/img/avatar/" + u.getString("id") + ".png");
		pr.put("avatarURL", img);
		pr.put("avatarImageSet", imgSet(img));
		return obj("id", u.get("id"), "calverixId", u.get("calverixId"), "tags", u.get("tags"), "profile", pr);
	}

	private JSONObject calverix(JSONObject u) {
		return obj("id", u.get("calverixId"), "user", user(u), "rate", Math.round(rate(u.getString("id")) * 10) / 10.0);
	}

	private JSONObject item(JSONObject it, String me) {
		String id = it.getString("id");
		return obj("id", id, "subject", it.get("subject"), "description", it.get("description"), "descriptionPlan", it.get("descriptionPlan"),
				"itemType", it.get("itemType"), "duration", it.get("duration"), "price", it.get("price"), "iceBreakingPrice", it.get("iceBreakingPrice"),
				"owner", user(it.getString("ownerId")), "imgSet", imgSet(base + "/img/item/" + id + ".png"),
				"rate", (int) Math.round(rate(id)), "awesome", me != null && liked(me, id), "awesomeCount", likes(id));
	}

	private List<JSONObject> items(java.util.function.Predicate<JSONObject> which, String me) {
		return all("items").filter(which).map(it -> item(it, me)).collect(Collectors.toList());
	}

	private JSONObject order(JSONObject o) {
		JSONObject r = obj("serviceItem", item(get("items", o.getString("itemId")), null), "serviceProvider", user(owner(o)),
				"buyer", user(o.getString("buyerId")));
		for (String k : new String[] { "id", "status", "question", "reservation", "acceptResponse", "rejectReason", "acceptDuration",
				"needToPay", "walletPay", "couponPay", "createAt", "updateAt", "providerConfirmAt" })
			if (o.get(k) != null) r.put(k, o.get(k));
		return r;
	}

	private List<JSONObject> orders(java.util.function.Predicate<JSONObject> which) {
		return all("orders").filter(which).sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createAt")).reversed())
				.map(this::order).collect(Collectors.toList());
	}

	/** Comments on the orders that match, newest first. */
	private List<JSONObject> comments(java.util.function.Predicate<JSONObject> order) {
		return all("comments").filter(c -> order.test(get("orders", c.getString("orderId"))))
				.sorted(Comparator.comparingLong((JSONObject c) -> c.getLongValue("createAt")).reversed())
				.map(c -> obj("commenter", user(c.getString("commenterId")), "commentText", c.get("commentText"), "rate", c.get("rate"),
						"createAt", c.get("createAt")))
				.collect(Collectors.toList());
	}

	private JSONObject coupon(JSONObject c) {
		boolean over = "unused".equals(c.getString("status")) && c.getLongValue("invalidDate") < now();
		return obj("id", c.get("id"), "name", c.get("name"), "price", c.get("price"), "status", over ? "expired" : c.get("status"),
				"invalidDate", c.get("invalidDate"));
	}

	private JSONObject walletLog(JSONObject l) {
		JSONObject r = obj("orderId", l.get("orderId"), "orderName", l.get("orderName"), "point", l.get("point"), "status", l.get("status"),
				"statusDesc", l.get("statusDesc"), "payMode", l.get("payMode"), "targetClass", l.get("targetClass"), "updateAt", l.get("updateAt"));
		if ("models.BookingOrder".equals(l.getString("targetClass"))) {
			JSONObject o = get("orders", l.getString("orderId"));
			String peer = l.getString("userId").equals(o.getString("buyerId")) ? owner(o) : o.getString("buyerId");
			JSONObject pr = user(peer).getJSONObject("profile");
			r.put("userName", pr.get("name"));
			r.put("userImg", pr.get("avatarURL"));
			r.put("itemImg", base + "/img/item/" + o.get("itemId") + ".png");
		}
		return r;
	}

	private static String text(long millis) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis));
	}

	private JSONObject issue(JSONObject is) {
		return obj("id", is.get("id"), "title", is.get("title"), "contents", is.get("contents"), "price", is.get("price"),
				"deadLineDate", is.get("deadLineDate"), "answerCount", is.getJSONArray("answers").size(), "viewCount", is.get("viewCount"),
				"createAt", text(is.getLongValue("createAt")), "status", is.get("status"), "asker", user(is.getString("askerId")));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return q;
	}
}
