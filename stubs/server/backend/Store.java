// Part of the replacement for the app's backend server (see Server.java): its data.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement backend's data, all in memory: the dictionaries of param/all, users with their
 * geek profile and demand, bookings (bespeaks), orders, payments, bills, notices, marquee texts and
 * uploaded files. Seeded in the constructor. Callers lock on the store while they use it.
 */
public class Store {

	public static class User {
		public String id, mobile, passwordHash, token, rongToken;
		public String nick_name = "", real_name = "", qq = "", city = "", domain = "", motto = "";
		public String avatar = ""; // name of an uploaded file, served at /upload/<name>
		public String switch_sms = "1", switch_bespeak = "1", switch_push = "1";
		public String alipay_account, alipay_name;
		public String created_at;
		public Geek geek;
		public Demand demand;

		public boolean hasProfile() {
			return !nick_name.isEmpty() && !real_name.isEmpty() && !qq.isEmpty() && !city.isEmpty() && !domain.isEmpty();
		}

		public boolean checkPassword(String password) {
			return password != null && hash(mobile, password).equals(passwordHash);
		}

		public void setPassword(String password) {
			passwordHash = hash(mobile, password);
		}
	}

	/** Geek profile of a user; its geek_id is the user's id. Lists hold dictionary keys. */
	public static class Geek {
		public String daily_pay = "", technical_experience = "", self_desc = "";
		public List<String> free_time = new ArrayList<>(), technical_language = new ArrayList<>(), focus_on = new ArrayList<>();
		public String work_title = "", work_url = "", work_desc = "", work_type = "";
		public String created_at, updated_at;
		public long seq; // creation order, for "newest first"
	}

	public static class Demand {
		public String title = "", demand_desc = "", status = "1", verify_status = "", verified_at = "";
		public List<String> technical_language = new ArrayList<>(), focus_on = new ArrayList<>();
		public String created_at, updated_at;
	}

	/** A booking: sender is the boss, receiver the geek; the demand is a snapshot. */
	public static class Bespeak {
		public String id, sender_id, receiver_id, title, demand_desc;
		public List<String> focus_on, technical_language;
		public int days;
		public String start_date, daily_pay, amount, status, msg, order_id = "", created_at, updated_at;
	}

	public static class Order {
		public String order_id, bespeak_id, amount, start_date, status = "unpaid"; // unpaid, paid, void
		public int days;
	}

	public static class Payment {
		public String out_trade_no, order_id, total_fee, state = "pending"; // pending, paid
	}

	/** receiver_id is the direction: "0" paid by the owner, "1" income, "2" refund. */
	public static class Bill {
		public String id, user_id, order_id, amount, subject, receiver_id, status, created_at;
	}

	/** user_id null: a broadcast to everyone. */
	public static class Notice {
		public String id, user_id, type, title, content, geek_id = "", bespeak_id = "", created_at;
	}

	public static class SmsCode {
		public String mobile, type, code;
		public long expiresAt;
	}

	public static class FileEntry {
		public byte[] bytes;
		public String contentType, filename;
	}

	public static class Release {
		public String versionName, description, fileName;
		public int force;
		public byte[] apk;
	}

	public final Map<String, List<String[]>> dict = new LinkedHashMap<>(); // list name -> [key, label]
	public final List<User> users = new ArrayList<>();
	public final Map<String, SmsCode> smsCodes = new HashMap<>(); // latest code by mobile
	public final Map<String, String> oldTokens = new HashMap<>(); // superseded token -> user id
	public final List<Bespeak> bespeaks = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final List<Payment> payments = new ArrayList<>();
	public final List<Bill> bills = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<String> marquee = new ArrayList<>();
	public final Map<String, FileEntry> files = new HashMap<>(); // uploads by name
	public Release release;
	public String partner = "2088000000000000", sellerEmail = "pay@example.com"; // merchant settings
	public long randomSeed = System.nanoTime(); // order of geek/random_list, redrawn on page 0
	private long seq;

	public Store() {
		put("technical_language", "Java", "PHP", "Python", "C/C++", "JavaScript", "Objective-C", "Swift", "Go", "C#", "Ruby", "Node.js", "HTML5");
		put("working_city", "北京", "上海", "广州", "深圳", "杭州", "成都", "南京", "武汉", "西安", "其他");
		put("domain_list", "互联网", "电子商务", "金融", "教育", "医疗健康", "游戏", "社交", "企业服务", "旅游", "其他");
		put("focus_on", "网站开发", "Android应用", "iOS应用", "微信开发", "后台开发", "UI设计", "游戏开发", "数据分析");
		put("technical_experience_list", "1年以下", "1-3年", "3-5年", "5-10年", "10年以上");
		put("free_time_list", "工作日", "下班后", "周末");
		put("publication_type_list", "网站", "Android应用", "iOS应用", "微信公众号", "其他");

		seedGeek("13800000001", "老王", "王强", "1", "1", "代码改变世界", "800", "4", "2,3", "1,11", "5,1",
				"十年Java后端经验，擅长高并发服务与系统架构。", "电商订单系统", "http://example.com/shop", "日订单十万级的订单与支付系统", "1");
		seedGeek("13800000002", "小李", "李娜", "2", "2", "专注移动端", "600", "3", "3", "6,7", "3",
				"五年iOS开发，上架过十余款应用。", "", "", "", "");
		seedGeek("13800000003", "阿杰", "张杰", "4", "6", "快速交付", "500", "2", "2,3", "2,5", "1,4",
				"PHP全栈，做过多个企业网站和微信公众号。", "", "", "", "");
		seedGeek("13800000004", "Lucy", "陈露", "5", "3", "数据说话", "700", "3", "1", "3", "8",
				"Python数据分析与爬虫，熟悉机器学习常用库。", "", "", "", "");
		marquee.add("欢迎使用，找到合适的极客，快速解决开发难题");
		marquee.add("发布需求后即可预约极客");
		notice(null, "1", "系统通知", "欢迎使用！完善个人资料后即可发布需求、预约极客。", "", "");
	}

	private void put(String name, String... labels) {
		List<String[]> list = new ArrayList<>();
		for (int i = 0; i < labels.length; i++) {
			list.add(new String[]{String.valueOf(i + 1), labels[i]});
		}
		dict.put(name, list);
	}

	private void seedGeek(String mobile, String nick, String real, String city, String domain, String motto, String pay,
			String exp, String freeTime, String langs, String focus, String desc, String wTitle, String wUrl, String wDesc, String wType) {
		User u = addUser(mobile, "123456");
		u.nick_name = nick;
		u.real_name = real;
		u.qq = "1000" + u.id;
		u.city = city;
		u.domain = domain;
		u.motto = motto;
		Geek g = new Geek();
		g.daily_pay = pay;
		g.technical_experience = exp;
		g.free_time = new ArrayList<>(Arrays.asList(freeTime.split(",")));
		g.technical_language = new ArrayList<>(Arrays.asList(langs.split(",")));
		g.focus_on = new ArrayList<>(Arrays.asList(focus.split(",")));
		g.self_desc = desc;
		g.work_title = wTitle;
		g.work_url = wUrl;
		g.work_desc = wDesc;
		g.work_type = wType;
		g.created_at = g.updated_at = now();
		g.seq = Long.parseLong(u.id);
		u.geek = g;
	}

	// ---- ids, time, money

	public synchronized long nextSeq() {
		return ++seq;
	}

	public String nextId() {
		return String.valueOf(nextSeq());
	}

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String hash(String salt, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- lookups

	public User addUser(String mobile, String password) {
		User u = new User();
		u.id = nextId();
		u.mobile = mobile;
		u.setPassword(password);
		u.rongToken = u.id; // the IM stand-in connects as its token, so the token is the user's id
		u.created_at = now();
		users.add(u);
		return u;
	}

	public User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) return u;
		}
		return null;
	}

	public User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) return u;
		}
		return null;
	}

	public User userByToken(String token) {
		if (token == null) return null;
		for (User u : users) {
			if (token.equals(u.token)) return u;
		}
		return null;
	}

	public Bespeak bespeak(String id) {
		for (Bespeak b : bespeaks) {
			if (b.id.equals(id)) return b;
		}
		return null;
	}

	public Order order(String orderId) {
		for (Order o : orders) {
			if (o.order_id.equals(orderId)) return o;
		}
		return null;
	}

	public Payment payment(String outTradeNo) {
		for (Payment p : payments) {
			if (p.out_trade_no.equals(outTradeNo)) return p;
		}
		return null;
	}

	public List<User> geeks() {
		List<User> out = new ArrayList<>();
		for (User u : users) {
			if (u.geek != null) out.add(u);
		}
		return out;
	}

	public Notice notice(String userId, String type, String title, String content, String geekId, String bespeakId) {
		Notice n = new Notice();
		n.id = nextId();
		n.user_id = userId;
		n.type = type;
		n.title = title;
		n.content = content;
		n.geek_id = geekId;
		n.bespeak_id = bespeakId;
		n.created_at = now();
		notices.add(n);
		return n;
	}

	// ---- dictionary

	/** The label of a key in a list, or null. */
	public String label(String list, String key) {
		for (String[] kv : dict.get(list)) {
			if (kv[0].equals(key)) return kv[1];
		}
		return null;
	}

	/** The key for a label or a key of a list, or null. */
	public String key(String list, String labelOrKey) {
		for (String[] kv : dict.get(list)) {
			if (kv[1].equals(labelOrKey)) return kv[0];
		}
		return label(list, labelOrKey) != null ? labelOrKey : null;
	}

	public String labelOr(String list, String key) {
		String l = label(list, key);
		return l == null ? "" : l;
	}

	public String labels(String list, List<String> keys, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			String l = label(list, k);
			if (l == null) continue;
			if (sb.length() > 0) sb.append(sep);
			sb.append(l);
		}
		return sb.toString();
	}

	// ---- time-driven bespeak states, evaluated on read

	/** send past its start date becomes delay; working whose booked days have passed becomes worked. */
	public void refresh() {
		LocalDate today = LocalDate.now();
		for (Bespeak b : bespeaks) {
			LocalDate start = LocalDate.parse(b.start_date);
			if ("send".equals(b.status) && start.isBefore(today)) {
				b.status = "delay";
				b.updated_at = now();
			} else if ("working".equals(b.status) && !today.isBefore(start.plusDays(b.days))) {
				b.status = "worked";
				b.updated_at = now();
			}
		}
	}
}
