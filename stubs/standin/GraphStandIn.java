// Stands in for Facebook's servers (Graph API, picture and photo hosts), which can't be reached here.
package standin;

/*
Seed (JSON): {"app_id": "...",
 "user": {"id", "name", "first_name", "last_name", "username", "birthday", "email", "gender",
   "location": {"id", "name"}},
 "friends": [{"id", "name", "first_name", "username" (optional), "devices": [{"os": "Android"|"iOS"}]}],
 "albums": [{"id", "name", "photos": [{"id", "created_time" (unix seconds), "picture", "source",
   "images": [{"source", "width", "height"}, ...]}]}],
 "friend_albums": {"<friendId>": [albums as above]}}
State adds "posts", "apprequests", "actions" (arrays) and "likes" ({postId: [userIds]}).
*/

import com.facebook.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GraphStandIn {
	public static GraphStandIn current;
	final JSONObject s;
	final Set<String> tokens = new HashSet<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	byte[] png;
	long n = 900000000;
	HttpsServer https;
	HttpServer http;

	GraphStandIn(JSONObject seed) throws Exception {
		s = seed;
		for (String k : "posts,apprequests,actions,albums".split(",")) if (!s.has(k)) s.put(k, new JSONArray());
		for (String k : "likes,friend_albums".split(",")) if (!s.has(k)) s.put(k, new JSONObject());
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) im.setRGB(i % 64, i / 64, 0x3b5998 + i % 64 * 2);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		png = o.toByteArray();
	}

	public static GraphStandIn start(InputStream seedJson) throws Exception {
		GraphStandIn g = new GraphStandIn(new JSONObject(new String(seedJson.readAllBytes(), UTF_8)));
		char[] pw = "stand-in".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stand-in.keystore"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		g.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		g.https.setHttpsConfigurator(new HttpsConfigurator(tls));
		g.https.createContext("/", g::graph);
		g.https.start();
		g.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every plain-HTTP request reaches this server through the proxy properties set below. It
		// serves an upload's stored bytes by path, or else the fixed 64×64 PNG. The query is
		// ignored, so every ?w= size of an upload returns the same unresized bytes.
		g.http.createContext("/", x -> send(x, 200, "image/png", g.uploads.getOrDefault(x.getRequestURI().getPath(), g.png)));
		g.http.start();
		Settings.setFacebookDomain("localhost:" + g.https.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + g.http.getAddress().getPort());
		return current = g;
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
		current = null;
	}

	public JSONObject state() {
		return s;
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	void graph(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		// Any picture edge gets the same generated PNG with status 200, whatever size is asked
		// for, whereas the Graph API answers with a redirect to a sized image.
		if (path.endsWith("/picture")) {
			send(x, 200, "image/png", png);
			return;
		}
		Map<String, String> p = new HashMap<>();
		Object r;
		int code = 200;
		try {
			form(x.getRequestURI().getRawQuery(), p);
			byte[] b = x.getRequestBody().readAllBytes();
			if (b.length > 0 && "gzip".equals(x.getRequestHeaders().getFirst("Content-Encoding"))) b = new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
			String body = new String(b, ISO_8859_1), ct = "" + x.getRequestHeaders().getFirst("Content-Type");
			if (!ct.contains("boundary=")) form(body, p);
			else for (String part : body.split("--" + Pattern.quote(ct.split("boundary=")[1]))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (i < 0 || !m.find() || m.start() > i) continue;
				String v = part.substring(i + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
				if (part.substring(0, i).contains("filename=")) p.put("@file", v);
				else p.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
			}
			if (p.containsKey("batch")) {
				JSONArray out = new JSONArray();
				for (JSONObject q : objs(new JSONArray(p.remove("batch")))) {
					Map<String, String> bp = new HashMap<>(p);
					String[] u = q.getString("relative_url").split("\\?", 2);
					form(u.length > 1 ? u[1] : null, bp);
					form(q.optString("body", null), bp);
					Object a;
					try {
						a = answer(q.optString("method", "GET"), u[0], bp);
					} catch (Exception e) {
						a = Fail.of(e).json();
					}
					// Batch results carry only a code and a body, with no headers, and any error
					// body is marked 400.
					out.put(new JSONObject().put("code", a instanceof JSONObject && ((JSONObject) a).has("error") ? 400 : 200).put("body", "" + a));
				}
				r = out;
			} else r = answer(x.getRequestMethod(), path, p);
		} catch (Exception e) {
			r = Fail.of(e).json();
			code = 400;
		}
		send(x, code, "application/json", ("" + r).getBytes(UTF_8));
	}

	static void form(String q, Map<String, String> p) {
		if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
			String[] a = kv.split("=", 2);
			p.put(URLDecoder.decode(a[0], UTF_8), a.length > 1 ? URLDecoder.decode(a[1], UTF_8) : "");
		}
	}

	static List<JSONObject> objs(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static JSONArray ids(String s) {
		JSONArray a = new JSONArray();
		if (s != null) for (String i : s.split(",")) if (!i.trim().isEmpty()) a.put(i.trim());
		return a;
	}

	String next() {
		return "" + ++n;
	}

	JSONObject person(String id) throws Exception {
		for (JSONObject f : objs(s.getJSONArray("friends"))) if (f.getString("id").equals(id)) return f;
		return s.getJSONObject("user").getString("id").equals(id) ? s.getJSONObject("user") : null;
	}

	static JSONObject pick(JSONObject o, String fields) throws Exception {
		if (fields == null || fields.isEmpty()) return o;
		JSONObject r = new JSONObject().put("id", o.get("id"));
		for (String f : fields.split(",")) {
			if (o.has(f.trim())) r.put(f.trim(), o.get(f.trim()));
			else if (f.trim().startsWith("picture")) {
				String q = "";
				for (String k : new String[] {"type", "width", "height"}) {
					Matcher m = Pattern.compile(k + "\\((\\w+)\\)").matcher(f);
					if (m.find()) q += "&" + k + "=" + m.group(1);
				}
				String url = "http://graph.facebook.com/" + o.get("id") + "/picture" + q.replaceFirst("&", "?");
				r.put("picture", new JSONObject().put("data", new JSONObject().put("url", url).put("is_silhouette", false)));
			}
		}
		return r;
	}

	static JSONObject data(List<?> l) throws Exception {
		return new JSONObject().put("data", new JSONArray(l));
	}

	synchronized Object answer(String method, String path, Map<String, String> p) throws Exception {
		String[] a = path.replaceAll("^/*(v\\d+\\.\\d+)?/*|/+$", "").split("/");
		String node = a[0], edge = a.length > 1 ? a[1] : "", app = s.getString("app_id"), t = p.getOrDefault("access_token", "");
		for (String x : "access_token,format,sdk,migration_bundle".split(",")) p.remove(x);
		JSONObject user = s.getJSONObject("user");
		String uid = user.getString("id"), k = method + " " + edge;
		if (node.equals(app) && edge.equals("accounts")) {
			if (!method.equals("POST")) return data(List.of());
			// Each POST to the app's accounts edge mints a fresh token for the one seeded user
			// instead of creating a new test user. It also replaces the granted permissions with
			// public_profile plus those requested.
			tokens.add(t = "stand-in-" + next());
			s.put("permissions", ids("public_profile," + p.getOrDefault("permissions", "")));
			return new JSONObject().put("id", uid).put("access_token", t);
		}
		if (node.equals(app) && k.equals("GET ")) return new JSONObject().put("id", app);
		if (node.equals(app) && edge.equals("activities")) return true;
		// A token is accepted if this server issued it or if it merely begins with the app id and
		// a bar; no secret is checked.
		if (!tokens.contains(t) && !t.startsWith(app + "|")) throw new Fail("OAuthException", 190, "Invalid OAuth access token.");
		if (node.equals("me")) node = uid;
		JSONObject who = person(node);
		// A DELETE on a node answers true and removes nothing from the state.
		if (k.equals("DELETE ")) return true;
		if (edge.equals("likes")) {
			JSONArray l = s.getJSONObject("likes").optJSONArray(node);
			List<Object> ls = new ArrayList<>(), page = new ArrayList<>();
			for (int i = 0; l != null && i < l.length(); i++) ls.add(l.get(i));
			if (!method.equals("GET")) {
				ls.remove(uid);
				if (method.equals("POST")) ls.add(uid);
				s.getJSONObject("likes").put(node, new JSONArray(ls));
				return true;
			}
			int from = ls.indexOf(p.get("after")) + 1, to = Math.min(ls.size(), from + Integer.parseInt(p.getOrDefault("limit", "25")));
			for (Object id : ls.subList(from, to)) page.add(new JSONObject().put("id", id).put("name", person("" + id) == null ? "" : person("" + id).get("name")));
			JSONObject r = data(page);
			if (to > from) r.put("paging", new JSONObject().put("cursors", new JSONObject().put("before", ls.get(from)).put("after", ls.get(to - 1))));
			return r;
		}
		if (method.equals("POST") && (node.equals("apprequests") || edge.equals("apprequests"))) {
			JSONArray to = ids(edge.isEmpty() ? p.get("ids") : node);
			if (to.length() == 0) throw new Fail("(#100) No recipients");
			for (int i = 0; i < to.length(); i++) if (person(to.getString(i)) == null || to.getString(i).equals(uid)) throw new Fail("(#100) Unknown friend id " + to.get(i));
			String id = next();
			s.getJSONArray("apprequests").put(new JSONObject().put("id", id).put("to", to).put("message", p.get("message")));
			return new JSONObject().put("request", id).put("to", to);
		}
		if (method.equals("POST") && node.equals(uid) && edge.contains(":")) {
			String id = next();
			s.getJSONArray("actions").put(new JSONObject(p).put("id", id).put("type", edge));
			return new JSONObject().put("id", id);
		}
		if (who != null) switch (k) {
			case "GET ":
				return pick(who, p.get("fields"));
			case "GET permissions":
				List<JSONObject> l = new ArrayList<>();
				for (int i = 0; node.equals(uid) && i < s.getJSONArray("permissions").length(); i++) l.add(new JSONObject().put("permission", s.getJSONArray("permissions").get(i)).put("status", "granted"));
				return data(l);
			case "GET friends":
				if (!node.equals(uid)) break;
				List<JSONObject> fs = new ArrayList<>();
				for (JSONObject f : objs(s.getJSONArray("friends"))) if (fs.size() < Integer.parseInt(p.getOrDefault("limit", "5000"))) fs.add(pick(f, p.get("fields")));
				return data(fs);
			case "GET albums":
				List<JSONObject> as = new ArrayList<>();
				for (JSONObject al : albums(node)) as.add(new JSONObject(al, new String[] {"id", "name"}).put("count", al.getJSONArray("photos").length()));
				return data(as);
			case "GET photos":
				List<JSONObject> ps = new ArrayList<>();
				for (JSONObject al : albums(node)) for (JSONObject ph : objs(al.getJSONArray("photos"))) if (ph.getLong("created_time") <= Long.parseLong(p.getOrDefault("until", "" + Long.MAX_VALUE))) ps.add(ph);
				ps.sort(Comparator.comparingLong(ph -> -ph.optLong("created_time")));
				// Results are cut to the limit but carry no paging object, so clients page through
				// photos only by until and limit.
				return data(ps.subList(0, Math.min(ps.size(), Integer.parseInt(p.getOrDefault("limit", "25")))));
			case "POST photos":
				if (!node.equals(uid)) break;
				if (!p.containsKey("@file")) throw new Fail("(#324) Requires upload file");
				String id = next(), img = "http://photos.stand-in/" + id;
				uploads.put("/" + id + ".png", p.get("@file").getBytes(ISO_8859_1));
				JSONArray im = new JSONArray();
				for (int w : new int[] {960, 720, 480, 130}) im.put(new JSONObject().put("source", img + ".png?w=" + w).put("width", w).put("height", w * 3 / 4));
				JSONObject album = null;
				for (JSONObject al : albums(uid)) if (al.getString("name").equals("Mobile Uploads")) album = al;
				if (album == null) s.getJSONArray("albums").put(album = new JSONObject().put("id", next()).put("name", "Mobile Uploads").put("photos", new JSONArray()));
				album.getJSONArray("photos").put(new JSONObject().put("id", id).put("created_time", System.currentTimeMillis() / 1000).put("picture", img + ".png?w=130").put("source", img + ".png?w=960").put("images", im).putOpt("name", p.get("message")).put("tags", ids(p.get("tags"))));
				return new JSONObject().put("id", id).put("post_id", uid + "_" + id);
			case "POST feed":
				JSONObject post = new JSONObject().put("id", node + "_" + next()).put("to", node);
				for (String f : "message,link,name,picture,description,caption".split(",")) post.putOpt(f, p.get(f));
				if (post.length() == 2) throw new Fail("(#100) Missing message or attachment");
				s.getJSONArray("posts").put(post.put("tags", ids(p.get("tags"))));
				return new JSONObject().put("id", post.get("id"));
		}
		for (JSONObject al : albums(null)) if (al.getString("id").equals(node) && k.equals("GET photos")) return data(objs(al.getJSONArray("photos")));
		throw new Fail("Unsupported " + method + " request: " + path);
	}

	List<JSONObject> albums(String owner) throws Exception {
		if (owner != null) return objs(owner.equals(s.getJSONObject("user").getString("id")) ? s.getJSONArray("albums") : s.getJSONObject("friend_albums").optJSONArray(owner));
		List<JSONObject> l = objs(s.getJSONArray("albums"));
		for (Iterator<String> i = s.getJSONObject("friend_albums").keys(); i.hasNext();) l.addAll(albums(i.next()));
		return l;
	}

	synchronized String dialog(String url, String[] picked) {
		URI u = URI.create(url);
		Map<String, String> p = new HashMap<>();
		form(u.getRawQuery(), p);
		try {
			if (!u.getPath().endsWith("apprequests")) return "fbconnect://success?post_id=" + ((JSONObject) answer("POST", p.getOrDefault("to", "me") + "/feed", p)).get("id");
			p.put("ids", p.getOrDefault("to", String.join(",", picked)));
			JSONObject r = (JSONObject) answer("POST", "apprequests", p);
			String to = "";
			for (int i = 0; i < r.getJSONArray("to").length(); i++) to += "&to%5B" + i + "%5D=" + r.getJSONArray("to").get(i);
			return "fbconnect://success?request=" + r.get("request") + to;
		} catch (Exception e) {
			Fail f = Fail.of(e);
			return "fbconnect://success?error_code=" + f.code + "&error_message=" + URLEncoder.encode(f.getMessage(), UTF_8);
		}
	}

	static class Fail extends Exception {
		final String type;
		final int code;

		Fail(String type, int code, String message) {
			super(message);
			this.type = type;
			this.code = code;
		}

		Fail(String message) {
			this("GraphMethodException", 100, message);
		}

		static Fail of(Exception e) {
			return e instanceof Fail ? (Fail) e : new Fail("" + e);
		}

		JSONObject json() {
			try {
				return new JSONObject().put("error", new JSONObject().put("message", getMessage()).put("type", type).put("code", code));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
