/*
 * Serves each request in turn under this object's lock. handle() answers uploads and file
 * downloads itself. Otherwise it splits the path into a two-segment route and a tail (a session
 * hash or a phone), uses up one pending refusal, and lets route() give a JSON reply, or null for
 * 404. All data lives in the fields and is lost on stop().
 */
package com.garlanix.taozhubao.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the shop's server (the address in FinalData.url), for local runs and tests.
 * It keeps its data in memory: users, sessions (hash), profiles and shops, device bindings,
 * SMS codes (a code is "sent" by printing "SMS to PHONE: CODE" on standard output), uploads and
 * orders, and answers the calls of the app in the shapes the app parses. Codes are strings.
 * Settings (port for main(), update.version, update.path) come from stubs/server/shop-server.properties.
 * The mobile/*.html pages are not served. refuse(route) makes the next call to a route fail, for tests.
 */
@SuppressWarnings("unchecked")
public class ShopServer {
	static final String SETTINGS = "stubs/server/shop-server.properties";

	static class User {
		String id, phone, name, password, userType, referrer, device = "", userImg;
		String shopId = "", shopName = "", shopLogo = "", shopDesc = "", shopType = "", isOpen = "0", businessmanType = "";
	}

	private HttpServer http;
	private String base;
	private String appVersion = "2", appPath = "download/taozhubao.apk";
	private final Map<String, User> users = new LinkedHashMap<>();      // userId -> user
	private final Map<String, String> sessions = new HashMap<>();       // hash -> userId
	private final Map<String, String> codes = new HashMap<>();          // phone -> last SMS code
	private final Set<String> verified = new HashSet<>();               // phones whose code was checked
	private final Map<String, byte[]> files = new HashMap<>();          // NAME (served as uploads/NAME) -> content
	private final Map<String, String[]> orders = new LinkedHashMap<>(); // orderNO -> {userId, prepayId, state}
	private final Set<String> refused = new HashSet<>();                // routes whose next call fails
	private final Random random = new Random();
	private int shopCount, fileCount;

	/** Binds 127.0.0.1 on a free port, with fresh, empty data. */
	public static ShopServer start() {
		return start(0);
	}

	static ShopServer start(int port) {
		ShopServer s = new ShopServer();
		Properties p = settings();
		s.appVersion = p.getProperty("update.version", s.appVersion);
		s.appPath = p.getProperty("update.path", s.appPath);
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
		// The default user and shop pictures are generated one-colour squares of 96 pixels, not
		// stored images.
		s.files.put("user.png", png(96, 0x4a90d9));
		s.files.put("shop.png", png(96, 0xe8743b));
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public String url() {
		return base;
	}

	/** The last code "sent" to that phone, or null. */
	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	/** Adds a member with a shop of its own; returns the userId. */
	public synchronized String addUser(String phone, String password, String userType) {
		User u = newUser(phone, password, userType, "");
		openShop(u, "店铺" + phone.substring(Math.max(0, phone.length() - 4)), "1");
		return u.id;
	}

	/** Signs in as the app does; returns the hash, "" when name or password is wrong. */
	public synchronized String login(String phone, String password) {
		for (User u : users.values())
			if ((phone.equals(u.phone) || phone.equals(u.name)) && u.password.equals(password)) {
				String hash = UUID.randomUUID().toString().replace("-", "");
				sessions.put(hash, u.id);
				return hash;
			}
		return "";
	}

	/** The version that utils/appUpdate offers from now on. */
	public synchronized void setAppVersion(String version) {
		appVersion = version;
	}

	/** The next call to the route (as "Member/insertM") fails with status 500, as a failing server would. */
	public synchronized void refuse(String route) {
		refused.add(route);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		int port = Integer.parseInt(args.length > 0 ? args[0] : settings().getProperty("port", "8080"));
		System.out.println("Shop server stand-in on " + start(port).url());
	}

	private static Properties settings() {
		Properties p = new Properties();
		File f = new File(SETTINGS);
		if (f.isFile())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		return p;
	}

	// ---- the data

	private User newUser(String phone, String password, String userType, String referrer) {
		User u = new User();
		u.id = UUID.randomUUID().toString();
		u.phone = u.name = phone;
		u.password = password;
		u.userType = userType;
		u.referrer = referrer;
		u.userImg = base + "uploads/user.png";
		users.put(u.id, u);
		return u;
	}

	private void openShop(User u, String name, String isOpen) {
		u.shopId = String.valueOf(++shopCount);
		u.shopName = name;
		u.shopLogo = base + "uploads/shop.png";
		u.shopDesc = name;
		u.shopType = "1";
		u.isOpen = isOpen;
		u.businessmanType = "1";
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private boolean shopNameTaken(String name) {
		for (User u : users.values())
			if (u.shopName.equals(name))
				return true;
		return false;
	}

	private String profile(User u) {
		int toPay = 0;
		for (String[] o : orders.values())
			if (o[0].equals(u.id) && o[2].equals("toPay"))
				toPay++;
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("userId", u.id);
		p.put("userName", u.name);
		p.put("userType", u.userType);
		p.put("userImg", u.userImg);
		p.put("shortName", u.shopName);
		p.put("shopID", u.shopId);
		p.put("shopLogo", u.shopLogo);
		p.put("shopDesc", u.shopDesc);
		p.put("shopType", u.shopType);
		p.put("isOpen", u.isOpen);
		p.put("businessmanType", u.businessmanType);
		p.put("qty_toPay", String.valueOf(toPay));
		// Every order count except qty_toPay is a fixed "0". Only WXPay orders exist here, and
		// qty_toPay counts those of this user.
		for (String k : new String[] { "qty_toSend", "qty_toAccept", "qty_toBack", "qty_toCart", "qty_toSumDay", "qty_toCountDay" })
			p.put(k, "0");
		return json(p);
	}

	// ---- the endpoints

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (path.equals("utils/uploadfile")) {
				String name = upload(body, type);
				send(ex, 200, "application/json", name == null ? "[]" : "[" + json(Map.of("fileName", name)) + "]");
				return;
			}
			if (path.startsWith("uploads/") || path.equals(appPath)) {
				// The download at appPath is one text line with the version, not an installable
				// package, though it is sent with the package content type.
				byte[] file = path.equals(appPath) ? ("taozhubao " + appVersion + "\n").getBytes(StandardCharsets.UTF_8)
						: files.get(path.substring(8));
				if (file == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
							: path.endsWith(".png") ? "image/png" : "image/jpeg", file);
				return;
			}
			Map<String, Object> p = params(ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));
			String[] seg = path.split("/", 3);
			String route = seg.length > 1 ? seg[0] + "/" + seg[1] : path, tail = seg.length > 2 ? seg[2] : "";
			if (refused.remove(route)) {
				send(ex, 500, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String reply = route(route, tail, p);
			if (reply == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json", reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String route(String route, String tail, Map<String, Object> p) {
		switch (route) {
		case "user/Loginselect":
			return json(Map.of("hash", login(str(p, "id"), str(p, "name"))));
		case "weChatUser/appLogin": // no WeChat account is linked to a user here
			return json(Map.of("hash", ""));
		case "userCenter/myDefault": {
			User u = users.get(sessions.get(tail));
			return u == null ? code("0", "未登录") : json(Map.of("code", "1", "data", profile(u)));
		}
		case "user/deleteSysSession":
			return code(sessions.remove(tail) != null ? "1" : "0", "");
		case "userDevice/bind": {
			User u = users.get(str(p, "usrID"));
			if (u == null || str(p, "clientID").isEmpty())
				return code("0", "绑定失败");
			u.device = str(p, "clientID");
			return code("1", "");
		}
		case "user/checkUserLoginApp": {
			User u = users.get(str(p, "userID"));
			if (u == null || u.device.isEmpty() || u.device.equals(str(p, "deviceID")))
				return code("0", "");
			return json(Map.of("code", "1", "data", Map.of("title", "下线通知", "text", "您的账号已在另一台设备上登录，如非本人操作，请尽快修改密码")));
		}
		case "utils/appUpdate":
			return str(p, "name").equals("apk") ? json(Map.of("version", appVersion, "url", base + appPath)) : code("0", "");
		case "Member/verificationMetel":
			return code(byPhone(str(p, "condition")) != null ? "102" : "101", "");
		case "user/checkUsr":
			return code(byPhone(tail) == null ? "1" : "0", "");
		case "Member/verificationMemberprofilf":
			return code(byPhone(str(p, "condition")) == null ? "102" : "1", "");
		case "Member/getCode": {
			String phone = str(p, "toTel");
			if (!phone.matches("1\\d{10}"))
				return code("0", "手机号码格式不对");
			// No SMS leaves this process: the six-digit code only appears on standard output and
			// through smsCode().
			String c = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, c);
			verified.remove(phone);
			System.out.println("SMS to " + phone + ": " + c);
			return code("1", "");
		}
		case "Member/verificationCode":
			return checkCode(str(p, "condition"), str(p, "id"));
		case "shop/AddShopYZ":
			return checkCode(str(p, "name"), str(p, "id"));
		case "Member/insertM": {
			String phone = str(p, "metel"), ref = str(p, "mereference"), pwd = str(p, "password");
			if (phone.isEmpty() || pwd.isEmpty())
				return code("110", "参数不全");
			if (byPhone(phone) != null)
				return code("102", "手机号已注册");
			if (!ref.isEmpty() && byPhone(ref) == null)
				return code("103", "推荐人不存在");
			if (!verified.remove(phone))
				return code("104", "验证码未验证");
			codes.remove(phone);
			newUser(phone, pwd, "1", ref);
			return json(Map.of("code", "1", "hash", login(phone, pwd)));
		}
		case "Member/resetPassword": { // forgot password: a registered phone whose code was checked
			User u = byPhone(str(p, "metel"));
			String pwd = str(p, "password");
			if (u == null || pwd.isEmpty() || !verified.remove(u.phone))
				return "";
			codes.remove(u.phone);
			u.password = pwd;
			return json(Map.of("code", "1", "hash", login(u.phone, pwd)));
		}
		case "shop/AppSaveShop": {
			String name = str(p, "shoName"), phone = str(p, "shoCode"), pwd = str(p, "remark");
			if (name.isEmpty() || shopNameTaken(name))
				return code("0", "店铺名已被注册");
			if (byPhone(phone) != null)
				return code("102", "手机号已注册");
			if (pwd.isEmpty() || !verified.remove(phone))
				return code("104", "验证码未验证");
			codes.remove(phone);
			openShop(newUser(phone, pwd, "5", ""), name, "0");
			return code("1", "");
		}
		case "mobileOrder/WXPay": {
			User u = users.get(sessions.get(str(p, "hash")));
			Object params = p.get("params");
			String no = params instanceof Map ? str((Map<String, Object>) params, "orderNO") : "";
			if (u == null)
				return code("0", "未登录");
			if (no.isEmpty())
				return code("110", "缺少订单号");
			String[] o = orders.get(no);
			if (o == null)
				orders.put(no, o = new String[] { u.id, "wx" + UUID.randomUUID().toString().replace("-", ""), "toPay" });
			return json(Map.of("code", "1", "data", o[1]));
		}
		}
		return null;
	}

	private String checkCode(String phone, String c) {
		if (c.isEmpty() || !c.equals(codes.get(phone)))
			return code("104", "验证码错误");
		verified.add(phone);
		return code("1", "");
	}

	/** Stores the file part of a multipart body; returns its new name, or null. */
	private String upload(byte[] body, String type) {
		int b = type.indexOf("boundary=");
		if (b < 0)
			return null;
		String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// Only the first part that has a filename is stored; other form fields in the body are
		// ignored.
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end);
			int f = head.indexOf("filename=\"");
			if (f < 0)
				continue;
			String original = head.substring(f + 10, head.indexOf('"', f + 10));
			String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
			String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2)); // drops the closing CRLF
			String name = "upload" + (++fileCount) + ext;
			files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			return name;
		}
		return null;
	}

	// ---- HTTP, JSON and PNG helpers

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Query parameters, then the body: a JSON object (a trailing ";" is accepted) or a form. */
	private static Map<String, Object> params(String query, String body) {
		Map<String, Object> p = new HashMap<>();
		form(query, p);
		String b = body.trim();
		if (b.endsWith(";"))
			b = b.substring(0, b.length() - 1);
		if (b.startsWith("{")) {
			try {
				p.putAll((Map<String, Object>) new Json(b).value());
			} catch (RuntimeException e) {
				System.out.println("bad JSON body: " + body);
			}
		} else
			form(b, p);
		return p;
	}

	private static void form(String s, Map<String, Object> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static String str(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v == null ? "" : v.toString();
	}

	private static String code(String code, String msg) {
		return json(Map.of("code", code, "msg", msg));
	}

	static String json(Object v) {
		if (v instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (v == null)
			return "null";
		StringBuilder sb = new StringBuilder("\"");
		for (char c : v.toString().toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	/** A small JSON reader: objects become maps, arrays lists, everything else its text (null stays null). */
	static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				for (i++; next() != '}'; ) {
					String k = (String) value();
					next();
					i++; // ':'
					m.put(k, value());
					if (next() == ',')
						i++;
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new java.util.ArrayList<>();
				for (i++; next() != ']'; ) {
					l.add(value());
					if (next() == ',')
						i++;
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; ) {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else
							c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
					}
					sb.append(c);
				}
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			return word.equals("null") ? null : word;
		}

		private char next() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			return s.charAt(i);
		}
	}

	/** A square PNG of one colour, for the default pictures. */
	static byte[] png(int size, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < size; y++) {
					z.write(0);
					for (int x = 0; x < size; x++)
						z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(d, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 }); // size < 256, RGB
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
