/*
 * Replacement for the app's backend server, which can't be had: it answers the app's /api/ calls
 * from data kept in memory, serves uploaded avatars (/upload/<name>), an offered
 * release (/download/<name>.apk), the web pages WebActivity opens (/webview/...) and the share page
 * of a geek (/geek/<id>). Plain JDK HTTP server and Gson; seeded at start; no SMS gateway (codes go
 * to the console) and no payment provider (account/notify is called the way Alipay's server would,
 * with the key that only the replacement and, through test code, the Alipay stand-in hold).
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import backend.Endpoints.Fail;
import backend.Endpoints.Req;
import backend.Endpoints.Route;
import backend.Store.User;

public class Server {

	/** All data; lock on it while reading it from another thread. */
	public final Store store = new Store();
	private final Endpoints endpoints = new Endpoints(store);
	public static final String KEY_STORE_PASSWORD = "backend";
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private HttpServer http;
	private ExecutorService executor;

	/**
	 * Starts HTTPS on 127.0.0.1:port (0 picks a free port) and returns the bound port. Its certificate, for
	 * 127.0.0.1 and made by the JDK's keytool, is in {@link #keyStore()}: a client trusts it from there.
	 */
	public int start(int port) throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		http = https;
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
		return port();
	}

	/** The PKCS12 key store (password {@link #KEY_STORE_PASSWORD}) that holds the key and certificate. */
	public static Path keyStore() throws IOException {
		Path file = Paths.get(System.getProperty("java.io.tmpdir"), "geek-backend.p12");
		if (!Files.exists(file)) {
			Path tmp = Files.createTempFile(file.getParent(), "geek-backend", ".p12");
			Files.delete(tmp);
			try {
				int rc = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-keystore", tmp.toString(), "-storetype", "PKCS12", "-storepass", KEY_STORE_PASSWORD,
						"-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start().waitFor();
				if (rc != 0) throw new IOException("keytool failed: " + rc);
				Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return file;
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = Files.newInputStream(keyStore())) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, KEY_STORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			ssl.createSSLEngine(); // sets up the JDK's TLS tables now, before a test host adds its own providers
			return ssl;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** The key an Alipay notice must carry (account/notify): made at start, never printed or served. */
	public String notifyKey() {
		return endpoints.notifyKey;
	}

	/** The last SMS code sent to a mobile (what user/sms_check_code printed), or null. */
	public String smsCode(String mobile) {
		synchronized (store) {
			Store.SmsCode c = store.smsCodes.get(mobile);
			return c == null ? null : c.code;
		}
	}

	/** Offers a release through auto/update; a null versionName withdraws it. */
	public void setRelease(String versionName, int force, String description, byte[] apkBytes) {
		synchronized (store) {
			if (versionName == null) {
				store.release = null;
				return;
			}
			Store.Release rel = new Store.Release();
			rel.versionName = versionName;
			rel.force = force;
			rel.description = description == null ? "" : description;
			rel.apk = apkBytes == null ? new byte[0] : apkBytes;
			rel.fileName = "release-" + versionName.replaceAll("[^A-Za-z0-9._-]", "_") + ".apk";
			store.release = rel;
		}
	}

	/**
	 * java backend.Server [port]; default port 8080. A release is offered with the system properties
	 * geek.release.version, geek.release.apk (file), geek.release.force (0/1), geek.release.description.
	 */
	public static void main(String[] args) throws IOException {
		Server server = new Server();
		String version = System.getProperty("geek.release.version");
		if (version != null) {
			String apk = System.getProperty("geek.release.apk");
			server.setRelease(version, Integer.parseInt(System.getProperty("geek.release.force", "0")),
					System.getProperty("geek.release.description", ""), apk == null ? null : Files.readAllBytes(Paths.get(apk)));
		}
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend listening on https://127.0.0.1:" + port + "/api/");
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
			if (path.startsWith("/api/")) {
				Form form = Form.read(ex);
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(api(path.substring(5), new Req(form, host))).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/upload/")) {
				Store.FileEntry f;
				synchronized (store) {
					f = store.files.get(path.substring(8));
				}
				if (f == null) page(ex, 404, "未找到", "文件不存在。");
				else send(ex, 200, f.contentType, f.bytes);
			} else if (path.startsWith("/download/")) {
				Store.Release rel = store.release;
				if (rel == null || !rel.fileName.equals(path.substring(10))) page(ex, 404, "未找到", "文件不存在。");
				else send(ex, 200, "application/vnd.android.package-archive", rel.apk);
			} else if (path.startsWith("/webview/")) {
				webview(ex, path.substring(9));
			} else if (path.startsWith("/geek/")) {
				geekPage(ex, path.substring(6));
			} else {
				page(ex, 404, "未找到", "页面不存在。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The envelope {status, message, data, extra top-level fields}. */
	private Map<String, Object> api(String path, Req r) {
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (store) {
			store.refresh();
			Route route = endpoints.routes.get(path);
			try {
				if (route == null) throw Endpoints.fail("接口不存在");
				String token = r.opt("user_token");
				User u = store.userByToken(token);
				if (u == null && !route.open()) {
					if (token != null && store.oldTokens.containsKey(token)) throw new Fail(302, "您的账号已在其他设备登录，请重新登录");
					throw new Fail(301, "请先登录");
				}
				r.user = u;
				Object data = route.handler().handle(r);
				out.put("status", 1);
				out.put("message", r.message);
				out.put("data", data);
				out.putAll(r.extra);
			} catch (Fail f) {
				out.put("status", f.status);
				out.put("message", f.getMessage());
				out.put("data", null);
			}
		}
		return out;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void page(HttpExchange ex, int code, String title, String... paragraphs) throws IOException {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(title)).append("</title></head><body><h1>")
				.append(esc(title)).append("</h1>");
		for (String p : paragraphs) {
			sb.append("<p>").append(esc(p)).append("</p>");
		}
		send(ex, code, "text/html; charset=utf-8", sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void webview(HttpExchange ex, String name) throws IOException {
		switch (name) {
			case "about_us":
				page(ex, 200, "关于我们", "我们连接有开发需求的团队与自由职业的开发者（极客）：发布需求，预约极客，按天支付，资金托管，工作确认后付款。");
				break;
			case "user_helper":
				page(ex, 200, "使用帮助", "注册登录后完善个人资料；发布需求后即可在首页挑选并预约极客；极客接受后完成支付，工作结束由极客提交确认、由您确认付款。");
				break;
			case "feedback":
				page(ex, 200, "意见反馈", "使用中遇到问题或有任何建议，请联系客服 400-000-0000，我们会尽快处理。");
				break;
			case "reg_agreement":
				page(ex, 200, "注册协议", "注册即表示您同意遵守本平台的服务条款：如实填写资料，诚信交易，不发布违法信息；平台依法保护您的个人信息。");
				break;
			default:
				page(ex, 404, "未找到", "页面不存在。");
		}
	}

	private void geekPage(HttpExchange ex, String id) throws IOException {
		String[] lines;
		String title;
		synchronized (store) {
			User u = store.user(id);
			if (u == null || u.geek == null) {
				lines = null;
				title = null;
			} else {
				Store.Geek g = u.geek;
				title = u.nick_name.isEmpty() ? "极客" + u.id : u.nick_name;
				String skills = store.labels("focus_on", g.focus_on, "、");
				String langs = store.labels("technical_language", g.technical_language, "、");
				lines = new String[]{
						store.labelOr("working_city", u.city) + " | " + store.labelOr("domain_list", u.domain) + " | "
								+ store.labelOr("technical_experience_list", g.technical_experience) + "工作经验",
						u.motto,
						"技能：" + skills + (skills.isEmpty() || langs.isEmpty() ? "" : "、") + langs,
						"兼职时间：" + store.labels("free_time_list", g.free_time, " ") + "　兼职费用：￥" + g.daily_pay + "/天",
						"技能优势：" + g.self_desc,
						g.work_title.isEmpty() ? "" : "个人作品：" + g.work_title + " " + g.work_url};
			}
		}
		if (lines == null) page(ex, 404, "未找到", "该极客不存在。");
		else page(ex, 200, title, lines);
	}
}
