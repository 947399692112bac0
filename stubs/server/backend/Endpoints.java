// Part of the replacement for the app's backend server (see Server.java): the API's endpoints.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.Bespeak;
import backend.Store.Bill;
import backend.Store.Demand;
import backend.Store.Geek;
import backend.Store.Notice;
import backend.Store.Order;
import backend.Store.Payment;
import backend.Store.User;

/**
 * The endpoints under /api/ (the app's calls, plus account/notify), each reading and
 * writing the store. A handler returns the envelope's data, sets Req.message, may add top-level
 * fields to Req.extra, and throws Fail for an ordinary failure (status 0, data null).
 */
final class Endpoints {

	static final int PAGE_SIZE = 10;

	interface Handler {
		Object handle(Req r);
	}

	record Route(boolean open, Handler handler) {
	}

	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One API call: its parameters, the Host used in URLs, the caller (null when unknown). */
	static final class Req {
		final Map<String, String> params;
		final Map<String, Form.Part> files;
		final String host;
		User user;
		String message = "操作成功";
		final Map<String, Object> extra = new LinkedHashMap<>();

		Req(Form form, String host) {
			this.params = form.fields;
			this.files = form.files;
			this.host = host;
		}

		/** The trimmed value, or null when absent or empty (the app never sends empty values). */
		String opt(String name) {
			String v = params.get(name);
			return v == null || v.trim().isEmpty() ? null : v.trim();
		}

		String need(String name, String message) {
			String v = opt(name);
			if (v == null) throw fail(message);
			return v;
		}

		String url(String fileName) {
			return fileName == null || fileName.isEmpty() ? "" : "https://" + host + "/upload/" + fileName;
		}
	}

	static Fail fail(String message) {
		return new Fail(0, message);
	}

	final Map<String, Route> routes = new HashMap<>();
	/** Held by Alipay's server alone; Server.notifyKey() hands it to tests. */
	final String notifyKey = UUID.randomUUID().toString();
	private final Store s;
	private final Random random = new Random();

	Endpoints(Store store) {
		s = store;
		open("auto/update", this::update);
		open("param/all", this::paramAll);
		open("notice/merry_go_round", this::marquee);
		auth("notice/list", this::noticeList);
		open("user/sms_check_code", this::smsCheckCode);
		open("user/register", this::register);
		open("user/forget", this::forget);
		open("user/login", this::login);
		auth("user/detail", r -> me(r, r.user));
		open("user/logout", this::logout); // succeeds even without a valid token, so no 301 loop
		auth("user/password_modify", this::passwordModify);
		auth("user/upload_avatar", this::uploadAvatar);
		auth("user/get_img_name", this::imgName);
		auth("user/setting_modify", this::settingModify);
		auth("user/base_info_modify", this::baseInfoModify);
		auth("message/top_base", this::topBase);
		auth("bespeak/list", this::bespeakList);
		auth("bespeak/send_to", this::sendTo);
		auth("bespeak/for_geek", this::forGeek);
		auth("bespeak/for_boss", this::forBoss);
		auth("bespeak/receive_info", this::receiveInfo);
		auth("bespeak/send_info", this::sendInfo);
		auth("bespeak/accept", this::accept);
		auth("bespeak/reject", this::reject);
		open("geek/random_list", this::randomList);
		open("geek/list", this::geekList);
		open("geek/info", this::geekInfo);
		auth("geek/info_modify", this::geekInfoModify);
		auth("demand/info", r -> r.user.demand == null ? null : demandBean(r, r.user));
		auth("demand/info_modify", this::demandModify);
		auth("account/info", this::accountInfo);
		auth("account/info_modify", this::accountModify);
		auth("account/balance", this::balance);
		auth("account/list", this::billList);
		auth("account/pay", this::pay);
		open("account/notify", this::payNotify); // called by the payment provider, not by the app
		auth("order/cancel", this::cancel);
		auth("order/confirm_geek", this::confirmGeek);
		auth("order/confirm_boss", this::confirmBoss);
	}

	private void open(String path, Handler h) {
		routes.put(path, new Route(true, h));
	}

	private void auth(String path, Handler h) {
		routes.put(path, new Route(false, h));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- startup and public data

	private Object update(Req r) {
		String mine = r.opt("appversion");
		Store.Release rel = s.release;
		if (rel == null || rel.versionName.equals(mine)) {
			r.message = "当前已是最新版本";
			return map("version_name", mine == null ? "" : mine, "force", 0, "descriotion", "", "download_url", "");
		}
		r.message = "发现新版本";
		return map("version_name", rel.versionName, "force", rel.force, "descriotion", rel.description,
				"download_url", "https://" + r.host + "/download/" + rel.fileName);
	}

	private Object paramAll(Req r) {
		Map<String, Object> all = new LinkedHashMap<>();
		for (Map.Entry<String, List<String[]>> e : s.dict.entrySet()) {
			List<Object> list = new ArrayList<>();
			for (String[] kv : e.getValue()) {
				list.add(map("key", kv[0], "value", kv[1]));
			}
			all.put(e.getKey(), list);
		}
		return all;
	}

	private Object marquee(Req r) {
		List<Object> out = new ArrayList<>();
		for (int i = s.marquee.size() - 1; i >= 0 && out.size() < PAGE_SIZE; i--) {
			out.add(map("info", s.marquee.get(i)));
		}
		return out;
	}

	private Object noticeList(Req r) {
		List<Object> out = new ArrayList<>();
		for (int i = s.notices.size() - 1; i >= 0; i--) {
			Notice n = s.notices.get(i);
			if (n.user_id == null || n.user_id.equals(r.user.id)) {
				out.add(map("id", n.id, "type", n.type, "title", n.title, "content", n.content, "geek_id", n.geek_id,
						"bespeak_id", n.bespeak_id, "created_at", n.created_at));
			}
		}
		return out;
	}

	// ---- accounts and sessions

	private Object smsCheckCode(Req r) {
		String tel = r.need("user_tel", "请输入手机号");
		if (!tel.matches("1\\d{10}")) throw fail("手机号格式不正确");
		String type = r.opt("code_type");
		if ("register".equals(type)) {
			if (s.userByMobile(tel) != null) throw fail("该手机号已注册");
		} else if ("forget".equals(type)) {
			if (s.userByMobile(tel) == null) throw fail("该手机号未注册");
		} else {
			throw fail("验证码类型错误");
		}
		Store.SmsCode c = new Store.SmsCode();
		c.mobile = tel;
		c.type = type;
		c.code = String.format("%06d", random.nextInt(1000000));
		c.expiresAt = System.currentTimeMillis() + 10 * 60 * 1000L;
		s.smsCodes.put(tel, c);
		System.out.println("[SMS] " + tel + " " + type + " 验证码: " + c.code);
		r.message = "验证码已发送，请注意查收";
		return null;
	}

	private void checkNewPassword(Req r) {
		String pw = r.need("password", "请输入密码");
		if (pw.length() < 6) throw fail("密码不能少于6位");
		if (!pw.equals(r.opt("confirmpass"))) throw fail("两次输入的密码不一致");
	}

	private void useCode(String tel, String type, String code) {
		Store.SmsCode c = s.smsCodes.get(tel);
		if (c == null || !c.type.equals(type) || !c.code.equals(code) || c.expiresAt < System.currentTimeMillis()) {
			throw fail("验证码错误或已过期");
		}
		s.smsCodes.remove(tel);
	}

	private Object register(Req r) {
		String tel = r.need("username", "请输入手机号");
		if (!tel.matches("1\\d{10}")) throw fail("手机号格式不正确");
		if (s.userByMobile(tel) != null) throw fail("该手机号已注册");
		checkNewPassword(r);
		useCode(tel, "register", r.need("check_code", "请输入验证码"));
		s.addUser(tel, r.opt("password"));
		r.message = "注册成功，请登录";
		return null;
	}

	private Object forget(Req r) {
		String tel = r.need("username", "请输入手机号");
		User u = s.userByMobile(tel);
		if (u == null) throw fail("该手机号未注册");
		checkNewPassword(r);
		useCode(tel, "forget", r.need("check_code", "请输入验证码"));
		u.setPassword(r.opt("password"));
		if (u.token != null) s.oldTokens.put(u.token, u.id);
		u.token = null;
		r.message = "密码重置成功，请重新登录";
		return null;
	}

	private Object login(Req r) {
		User u = s.userByMobile(r.need("username", "请输入手机号"));
		if (u == null || !u.checkPassword(r.opt("password"))) throw fail("手机号或密码错误");
		if (u.token != null) s.oldTokens.put(u.token, u.id);
		u.token = UUID.randomUUID().toString().replace("-", "");
		r.message = "登录成功";
		return me(r, u);
	}

	/** MeResponse: the UserInfoBean as data, the login and the flags as top-level fields. */
	private Object me(Req r, User u) {
		r.extra.put("user_token", u.token);
		r.extra.put("user_id", u.id);
		r.extra.put("rongyun_token", u.rongToken);
		r.extra.put("has_profile", u.hasProfile() ? 1 : 0);
		r.extra.put("has_demand", u.demand != null ? 1 : 0);
		r.extra.put("is_geek", u.geek != null ? 1 : 0);
		r.extra.put("has_user_profile", String.valueOf(u.hasProfile()));
		r.extra.put("mobile", u.mobile);
		return userInfo(r, u);
	}

	private Object userInfo(Req r, User u) {
		return map("user_id", u.id, "mobile", u.mobile, "nick_name", u.nick_name, "real_name", u.real_name, "qq", u.qq,
				"city", s.labelOr("working_city", u.city), "domain", s.labelOr("domain_list", u.domain), "motto", u.motto,
				"avatar", r.url(u.avatar),
				"technical_experience", u.geek == null ? "" : s.labelOr("technical_experience_list", u.geek.technical_experience),
				"switch_sms", u.switch_sms, "switch_bespeak", u.switch_bespeak, "switch_push", u.switch_push);
	}

	private Object logout(Req r) {
		User u = s.userByToken(r.opt("user_token"));
		if (u != null) u.token = null;
		r.message = "已退出登录";
		return null;
	}

	private Object passwordModify(Req r) {
		User u = r.user;
		String tel = r.opt("user_tel");
		if (tel != null && !tel.equals(u.mobile)) throw fail("手机号与当前账号不符");
		if (!u.checkPassword(r.opt("oldpass"))) throw fail("原密码错误");
		checkNewPassword(r);
		u.setPassword(r.opt("password"));
		r.message = "密码修改成功";
		return null;
	}

	// ---- profile, settings, images

	private Object uploadAvatar(Req r) {
		Form.Part part = r.files.get("avatar");
		if (part == null || part.bytes.length == 0) throw fail("请选择头像图片");
		String ext = "jpg";
		int dot = part.filename == null ? -1 : part.filename.lastIndexOf('.');
		if (dot >= 0 && part.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) ext = part.filename.substring(dot + 1).toLowerCase();
		Store.FileEntry f = new Store.FileEntry();
		f.bytes = part.bytes;
		f.contentType = part.contentType;
		f.filename = part.filename;
		String name = r.user.id + "_" + System.currentTimeMillis() + "_" + s.nextSeq() + "." + ext;
		s.files.put(name, f);
		r.user.avatar = name;
		r.extra.put("rongyun_token", r.user.rongToken);
		r.message = "头像上传成功";
		return r.url(name);
	}

	private Object imgName(Req r) {
		String bid = r.opt("bespeak_id");
		if (bid != null) {
			Bespeak b = party(r, bid);
			User other = s.user(b.sender_id.equals(r.user.id) ? b.receiver_id : b.sender_id);
			return map("nick_name", b.title, "avatar", r.url(other.avatar));
		}
		String oid = r.opt("other_user_id");
		if (oid == null) throw fail("参数错误");
		User o = s.user(oid);
		if (o == null) throw fail("用户不存在");
		return map("nick_name", name(o), "avatar", r.url(o.avatar));
	}

	private Object settingModify(Req r) {
		String[] names = {"switch_sms", "switch_bespeak", "switch_push"};
		for (String n : names) {
			String v = r.opt(n);
			if (v != null && !v.equals("0") && !v.equals("1")) throw fail("设置参数错误");
		}
		User u = r.user;
		if (r.opt("switch_sms") != null) u.switch_sms = r.opt("switch_sms");
		if (r.opt("switch_bespeak") != null) u.switch_bespeak = r.opt("switch_bespeak");
		if (r.opt("switch_push") != null) u.switch_push = r.opt("switch_push");
		r.message = "设置已保存";
		return userInfo(r, u);
	}

	private Object baseInfoModify(Req r) {
		User u = r.user;
		String city = r.opt("city"), domain = r.opt("domain");
		if (city != null && s.label("working_city", city) == null) throw fail("请选择正确的工作城市");
		if (domain != null && s.label("domain_list", domain) == null) throw fail("请选择正确的行业领域");
		if (r.opt("nick_name") != null) u.nick_name = r.opt("nick_name");
		if (r.opt("real_name") != null) u.real_name = r.opt("real_name");
		if (r.opt("qq") != null) u.qq = r.opt("qq");
		if (r.opt("motto") != null) u.motto = r.opt("motto");
		if (city != null) u.city = city;
		if (domain != null) u.domain = domain;
		r.message = "保存成功";
		return me(r, u);
	}

	// ---- bespeaks

	private static String name(User u) {
		return !u.nick_name.isEmpty() ? u.nick_name : u.mobile.substring(0, 3) + "****" + u.mobile.substring(7);
	}

	private void sms(User u, String text) {
		if ("1".equals(u.switch_sms)) System.out.println("[SMS] " + u.mobile + " " + text);
	}

	/** The bespeak, if the caller is one of its two parties. */
	private Bespeak party(Req r, String id) {
		Bespeak b = s.bespeak(id);
		if (b == null) throw fail("预约不存在");
		if (!b.sender_id.equals(r.user.id) && !b.receiver_id.equals(r.user.id)) throw fail("无权查看该预约");
		return b;
	}

	/** The bespeak named by bespeak_id, if the caller is its sender (boss) or receiver (geek). */
	private Bespeak mine(Req r, boolean asSender) {
		Bespeak b = s.bespeak(r.need("bespeak_id", "预约不存在"));
		if (b == null) throw fail("预约不存在");
		if (!(asSender ? b.sender_id : b.receiver_id).equals(r.user.id)) throw fail("无权操作该预约");
		return b;
	}

	private void move(Bespeak b, String to, String... from) {
		for (String f : from) {
			if (f.equals(b.status)) {
				b.status = to;
				b.updated_at = Store.now();
				return;
			}
		}
		throw fail("当前状态不可操作");
	}

	private Object topBase(Req r) {
		Bespeak b = s.bespeak(r.need("targetId", "会话不存在"));
		if (b == null) throw fail("会话不存在");
		b = party(r, b.id);
		boolean geek = b.receiver_id.equals(r.user.id);
		User other = s.user(geek ? b.sender_id : b.receiver_id);
		String info = b.msg;
		if (geek) {
			info = s.labels("focus_on", b.focus_on, ",");
			String domain = s.labelOr("domain_list", other.domain);
			if (!domain.isEmpty()) info = info.isEmpty() ? domain : info + " | " + domain;
		}
		return map("bespeak_id", b.id, "type", geek ? "geek" : "boss", "nick_name", name(other), "title", b.title,
				"focus_on_domain_or_msg", info, "amount", "￥" + b.amount, "status", b.status);
	}

	private Object bespeakList(Req r) {
		List<Object> out = new ArrayList<>();
		for (Bespeak b : s.bespeaks) {
			if (b.sender_id.equals(r.user.id) || b.receiver_id.equals(r.user.id)) {
				User other = s.user(b.sender_id.equals(r.user.id) ? b.receiver_id : b.sender_id);
				out.add(map("bespeak_id", b.id, "title", b.title, "head_portrait", r.url(other.avatar),
						"other_user_id", other.id, "other_nick_name", name(other), "other_avatar", r.url(other.avatar)));
			}
		}
		return out;
	}

	private static LocalDate date(String s) {
		if (s == null) return null;
		Matcher m = Pattern.compile("(\\d{4})(?:-|年)(\\d{1,2})(?:-|月)(\\d{1,2})日?").matcher(s.trim());
		if (!m.matches()) return null;
		try {
			return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int days(String v) {
		try {
			return v == null ? 0 : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String bookingMsg(Bespeak b) {
		return "开始日期 " + b.start_date + "，共 " + b.days + " 天";
	}

	private Object sendTo(Req r) {
		User me = r.user;
		if (me.demand == null) throw fail("请先发布需求");
		User g = s.user(r.need("geek_id", "请选择要预约的极客"));
		if (g == null || g.geek == null) throw fail("该极客不存在");
		if (g == me) throw fail("不能预约自己");
		if (!"1".equals(g.switch_bespeak)) throw fail("该极客暂不接受预约");
		int days = days(r.opt("days"));
		if (days < 1) throw fail("预约天数至少为1天");
		LocalDate start = date(r.opt("start_date"));
		if (start == null) throw fail("请选择正确的开始日期");
		if (start.isBefore(LocalDate.now())) throw fail("开始日期不能早于今天");
		Bespeak b = new Bespeak();
		b.id = s.nextId();
		b.sender_id = me.id;
		b.receiver_id = g.id;
		b.title = me.demand.title;
		b.demand_desc = me.demand.demand_desc;
		b.focus_on = new ArrayList<>(me.demand.focus_on);
		b.technical_language = new ArrayList<>(me.demand.technical_language);
		b.days = days;
		b.start_date = start.toString();
		b.daily_pay = g.geek.daily_pay;
		b.amount = Store.money(new BigDecimal(g.geek.daily_pay).multiply(BigDecimal.valueOf(days)));
		b.status = "send";
		b.msg = bookingMsg(b);
		b.created_at = b.updated_at = Store.now();
		s.bespeaks.add(b);
		s.notice(g.id, "3", "新的预约", name(me) + " 向您发起了预约：" + b.title, "", "geek," + b.id);
		sms(g, name(me) + " 向您发起了预约，请及时处理");
		s.marquee.add(name(me) + " 刚刚预约了极客 " + name(g));
		r.message = "预约已发送，请等待对方回应";
		return null;
	}

	private Object forGeek(Req r) {
		List<Object> out = new ArrayList<>();
		for (int i = s.bespeaks.size() - 1; i >= 0; i--) {
			Bespeak b = s.bespeaks.get(i);
			if (!b.receiver_id.equals(r.user.id)) continue;
			User boss = s.user(b.sender_id);
			out.add(map("bespeak_id", b.id, "avatar", r.url(boss.avatar), "nick_name", name(boss),
					"domain", s.labelOr("domain_list", boss.domain), "title", b.title,
					"technical_language", s.labels("technical_language", b.technical_language, ","),
					"days", String.valueOf(b.days), "daily_pay", b.daily_pay, "amount", b.amount, "status", b.status, "msg", b.msg));
		}
		return out;
	}

	private Object forBoss(Req r) {
		List<Object> out = new ArrayList<>();
		for (int i = s.bespeaks.size() - 1; i >= 0; i--) {
			Bespeak b = s.bespeaks.get(i);
			if (!b.sender_id.equals(r.user.id)) continue;
			User g = s.user(b.receiver_id);
			out.add(map("bespeak_id", b.id, "avatar", r.url(g.avatar), "nick_name", name(g), "motto", g.motto,
					"city", s.labelOr("working_city", g.city),
					"technical_experience", g.geek == null ? "" : s.labelOr("technical_experience_list", g.geek.technical_experience),
					"domain", s.labelOr("domain_list", g.domain),
					"technical_language", g.geek == null ? "" : s.labels("technical_language", g.geek.technical_language, ","),
					"days", String.valueOf(b.days), "amount", b.amount, "msg", b.msg, "status", b.status));
		}
		return out;
	}

	private Object receiveInfo(Req r) {
		Bespeak b = mine(r, false);
		User boss = s.user(b.sender_id);
		return map("bespeak_id", b.id, "avatar", r.url(boss.avatar), "nick_name", name(boss),
				"city", s.labelOr("working_city", boss.city), "domain", s.labelOr("domain_list", boss.domain), "motto", boss.motto,
				"title", b.title, "demand_desc", b.demand_desc, "focus_on", s.labels("focus_on", b.focus_on, ","),
				"technical_language", s.labels("technical_language", b.technical_language, ","), "status", b.status,
				"days", String.valueOf(b.days), "daily_pay", b.daily_pay, "amount", b.amount, "start_date", b.start_date);
	}

	private Object sendInfo(Req r) {
		Bespeak b = mine(r, true);
		User g = s.user(b.receiver_id);
		return map("bespeak_id", b.id, "status", b.status, "days", String.valueOf(b.days), "daily_pay", b.daily_pay,
				"amount", b.amount, "title", b.title, "demand_desc", b.demand_desc, "domain", s.labelOr("domain_list", g.domain),
				"start_date", b.start_date, "avatar", r.url(g.avatar), "nick_name", name(g),
				"city", s.labelOr("working_city", g.city), "motto", g.motto, "receiver_id", g.id, "order_id", b.order_id);
	}

	private Object accept(Req r) {
		Bespeak b = mine(r, false);
		move(b, "paying", "send");
		Order o = new Order();
		o.order_id = "G" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", s.nextSeq() % 1000);
		o.bespeak_id = b.id;
		o.amount = b.amount;
		o.days = b.days;
		o.start_date = b.start_date;
		s.orders.add(o);
		b.order_id = o.order_id;
		User boss = s.user(b.sender_id);
		s.notice(boss.id, "3", "预约已接受", name(r.user) + " 接受了您的预约，请尽快支付", "", "boss," + b.id);
		sms(boss, name(r.user) + " 接受了您的预约，请尽快支付");
		r.message = "已接受预约";
		return null;
	}

	private Object reject(Req r) {
		Bespeak b = mine(r, false);
		move(b, "reject", "send");
		User boss = s.user(b.sender_id);
		s.notice(boss.id, "3", "预约被婉拒", name(r.user) + " 婉拒了您的预约", "", "boss," + b.id);
		sms(boss, name(r.user) + " 婉拒了您的预约");
		r.message = "已拒绝预约";
		return null;
	}

	// ---- geeks

	private static int page(Req r) {
		return Math.max(0, days(r.opt("page_index")));
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = page * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	private Object geekBean(Req r, User u) {
		Geek g = u.geek;
		return map("geek_id", u.id, "user_id", u.id, "nick_name", name(u), "avatar", r.url(u.avatar), "motto", u.motto,
				"daily_pay", g.daily_pay, "technical_experience", s.labelOr("technical_experience_list", g.technical_experience),
				"city", s.labelOr("working_city", u.city), "free_time", s.labels("free_time_list", g.free_time, " "),
				"switch_bespeak", u.switch_bespeak, "focus_on", String.join(",", g.focus_on),
				"technical_language", String.join(",", g.technical_language));
	}

	private Object randomList(Req r) {
		int page = page(r);
		if (page == 0) s.randomSeed = random.nextLong();
		List<User> geeks = s.geeks();
		Collections.shuffle(geeks, new Random(s.randomSeed));
		List<Object> out = new ArrayList<>();
		for (User u : page(geeks, page)) {
			out.add(geekBean(r, u));
		}
		return out;
	}

	private static boolean intersects(List<String> have, String wantedCsv) {
		if (wantedCsv == null) return true;
		for (String w : wantedCsv.split(",")) {
			if (have.contains(w.trim())) return true;
		}
		return false;
	}

	private boolean matches(User u, String keyword) {
		if (keyword == null) return true;
		String k = keyword.toLowerCase();
		String text = String.join("\n", u.nick_name, u.motto, u.geek.self_desc, s.labelOr("working_city", u.city),
				s.labelOr("domain_list", u.domain), s.labels("focus_on", u.geek.focus_on, "\n"),
				s.labels("technical_language", u.geek.technical_language, "\n"));
		return text.toLowerCase().contains(k);
	}

	private Object geekList(Req r) {
		String city = r.opt("city"), keyword = r.opt("search_param"), tag = r.opt("order_tag");
		List<User> found = new ArrayList<>();
		for (User u : s.geeks()) {
			if (intersects(u.geek.focus_on, r.opt("focus_on")) && intersects(u.geek.technical_language, r.opt("technical_language"))
					&& (city == null || city.equals(u.city)) && matches(u, keyword)) {
				found.add(u);
			}
		}
		Comparator<User> newest = Comparator.comparingLong((User u) -> u.geek.seq).reversed();
		Comparator<User> order = newest;
		if ("price".equals(tag) || "experience".equals(tag)) {
			Comparator<User> by = "price".equals(tag)
					? Comparator.comparing((User u) -> new BigDecimal(u.geek.daily_pay))
					: Comparator.comparingInt((User u) -> days(u.geek.technical_experience));
			order = ("1".equals(r.opt("order_sort")) ? by : by.reversed()).thenComparing(newest);
		}
		found.sort(order);
		List<Object> out = new ArrayList<>();
		for (User u : page(found, page(r))) {
			out.add(geekBean(r, u));
		}
		return out;
	}

	/** The sections of a geek page; 个人技能 carries labels for the owner and keys for everyone else. */
	private List<Object> sections(Req r, User u, boolean owner) {
		Geek g = u.geek;
		List<Object> out = new ArrayList<>();
		out.add(map("key", "个人信息", "avatar", r.url(u.avatar), "nick_name", name(u), "motto", u.motto,
				"city", s.labelOr("working_city", u.city), "domain", s.labelOr("domain_list", u.domain),
				"technical_experience", g.technical_experience));
		List<String> langs = new ArrayList<>();
		for (String k : g.technical_language) {
			if (!owner) langs.add(k);
			else if (s.label("technical_language", k) != null) langs.add(s.label("technical_language", k));
		}
		out.add(map("key", "个人技能", "focus_on", owner ? s.labels("focus_on", g.focus_on, ",") : String.join(",", g.focus_on),
				"technical_language", langs));
		out.add(map("key", "兼职时间与费用", "free_time", s.labels("free_time_list", g.free_time, " "), "daily_pay", g.daily_pay));
		out.add(map("key", "技能优势", "self_desc", g.self_desc));
		if (!g.work_title.isEmpty() || !g.work_desc.isEmpty() || !g.work_url.isEmpty()) {
			out.add(map("key", "个人作品", "title", g.work_title, "desc", g.work_desc, "url", g.work_url,
					"publication_type", s.labelOr("publication_type_list", g.work_type)));
		}
		return out;
	}

	private Object geekInfo(Req r) {
		User g = s.user(r.need("geek_id", "该极客不存在"));
		if (g == null || g.geek == null) throw fail("该极客不存在");
		return sections(r, g, g == r.user);
	}

	/** Keys for comma-joined labels (or keys) of a dictionary list; fails on an unknown one. */
	private List<String> keys(String list, String csv, String what) {
		List<String> out = new ArrayList<>();
		for (String item : csv.split("[,，]")) {
			item = item.trim();
			if (item.isEmpty()) continue;
			String k = s.key(list, item);
			if (k == null) throw fail("未知的" + what + "：" + item);
			if (!out.contains(k)) out.add(k);
		}
		return out;
	}

	private Object geekInfoModify(Req r) {
		User u = r.user;
		boolean create = u.geek == null;
		String pay = r.opt("daily_pay");
		if (pay != null) {
			try {
				if (new BigDecimal(pay).signum() <= 0) throw fail("请填写正确的期望日薪");
				pay = new BigDecimal(pay).stripTrailingZeros().toPlainString();
			} catch (NumberFormatException e) {
				throw fail("请填写正确的期望日薪");
			}
		}
		String exp = r.opt("technical_experience") == null ? null : s.key("technical_experience_list", r.opt("technical_experience"));
		if (r.opt("technical_experience") != null && exp == null) throw fail("请选择正确的技术经验");
		List<String> free = r.opt("free_time") == null ? null : keys("free_time_list", r.opt("free_time"), "兼职时间");
		List<String> langs = r.opt("technical_language") == null ? null : keys("technical_language", r.opt("technical_language"), "技术语言");
		List<String> focus = r.opt("focus_on") == null ? null : keys("focus_on", r.opt("focus_on"), "项目类型");
		String type = r.opt("publication_type") == null ? null : s.key("publication_type_list", r.opt("publication_type"));
		if (r.opt("publication_type") != null && type == null) throw fail("请选择正确的作品类型");
		if (create) {
			if (pay == null) throw fail("请填写期望日薪");
			if (exp == null) throw fail("请选择技术经验");
			if (free == null || free.isEmpty()) throw fail("请选择兼职时间");
			if (langs == null || langs.isEmpty()) throw fail("请选择技术语言");
			Geek g = new Geek();
			g.created_at = Store.now();
			g.seq = s.nextSeq();
			u.geek = g;
		}
		Geek g = u.geek;
		if (pay != null) g.daily_pay = pay;
		if (exp != null) g.technical_experience = exp;
		if (free != null && !free.isEmpty()) g.free_time = free;
		if (langs != null && !langs.isEmpty()) g.technical_language = langs;
		if (focus != null) g.focus_on = focus;
		if (r.opt("self_desc") != null) g.self_desc = r.opt("self_desc");
		if (r.opt("title") != null) g.work_title = r.opt("title");
		if (r.opt("url") != null) g.work_url = r.opt("url");
		if (r.opt("desc") != null) g.work_desc = r.opt("desc");
		if (type != null) g.work_type = type;
		g.updated_at = Store.now();
		if (create) s.notice(u.id, "2", "极客主页审核通过", "您的极客主页已通过审核，现在可以接受预约了", u.id, "");
		r.message = create ? "极客主页创建成功" : "极客主页修改成功";
		return sections(r, u, true);
	}

	// ---- demands

	private Object demandBean(Req r, User u) {
		Demand d = u.demand;
		return map("title", d.title, "demand_desc", d.demand_desc, "technical_language", String.join(",", d.technical_language),
				"focus_on", String.join(",", d.focus_on), "status", d.status, "verify_status", d.verify_status,
				"verified_at", d.verified_at, "qq", u.qq, "real_name", u.real_name, "nick_name", u.nick_name,
				"city", s.labelOr("working_city", u.city), "user_tel", u.mobile, "avatar", r.url(u.avatar), "switch_sms", u.switch_sms);
	}

	private Object demandModify(Req r) {
		User u = r.user;
		boolean create = u.demand == null;
		String title = r.opt("title"), desc = r.opt("demand_desc");
		List<String> langs = r.opt("technical_language") == null ? null : keys("technical_language", r.opt("technical_language"), "技术语言");
		List<String> focus = r.opt("focus_on") == null ? null : keys("focus_on", r.opt("focus_on"), "项目类型");
		if (create) {
			if (title == null) throw fail("请填写需求标题");
			if (desc == null) throw fail("请填写需求描述");
			if (langs == null || langs.isEmpty()) throw fail("请选择技术语言");
			if (focus == null || focus.isEmpty()) throw fail("请选择项目类型");
			u.demand = new Demand();
			u.demand.created_at = Store.now();
		}
		Demand d = u.demand;
		if (title != null) d.title = title;
		if (desc != null) d.demand_desc = desc;
		if (langs != null && !langs.isEmpty()) d.technical_language = langs;
		if (focus != null && !focus.isEmpty()) d.focus_on = focus;
		d.verify_status = "1";
		d.verified_at = d.updated_at = Store.now();
		if (create) s.notice(u.id, "2", "需求审核通过", "您发布的需求“" + d.title + "”已通过审核", "", "");
		r.message = create ? "需求发布成功" : "需求修改成功";
		return demandBean(r, u);
	}

	// ---- money

	private Object accountInfo(Req r) {
		User u = r.user;
		if (u.alipay_account == null) {
			r.message = "尚未绑定支付宝账号";
			return null;
		}
		return map("alipay_account", u.alipay_account, "alipay_name", u.alipay_name);
	}

	private Object accountModify(Req r) {
		String account = r.need("alipay_account", "请输入支付宝账号");
		String name = r.need("alipay_name", "请输入真实姓名");
		r.user.alipay_account = account;
		r.user.alipay_name = name;
		r.message = "支付宝账号已保存";
		return map("alipay_account", account, "alipay_name", name);
	}

	private Object balance(Req r) {
		BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
		int inCount = 0, outCount = 0;
		for (Bill b : s.bills) {
			if (!b.user_id.equals(r.user.id)) continue;
			if ("1".equals(b.receiver_id) && ("1".equals(b.status) || "3".equals(b.status) || "5".equals(b.status))) {
				in = in.add(new BigDecimal(b.amount).abs());
				inCount++;
			} else if ("0".equals(b.receiver_id) && "1".equals(b.status)) {
				out = out.add(new BigDecimal(b.amount).abs());
				outCount++;
			}
		}
		return map("order_income_sum", Store.money(in), "order_income_count", String.valueOf(inCount),
				"order_expense_sum", Store.money(out), "order_expense_count", String.valueOf(outCount));
	}

	private Object billList(Req r) {
		List<Bill> mine = new ArrayList<>();
		for (int i = s.bills.size() - 1; i >= 0; i--) {
			if (s.bills.get(i).user_id.equals(r.user.id)) mine.add(s.bills.get(i));
		}
		int page = page(r);
		List<Bill> rows = page(mine, page);
		if (page > 0 && rows.isEmpty()) {
			r.message = "没有更多的数据";
			return null;
		}
		List<Object> out = new ArrayList<>();
		for (Bill b : rows) {
			out.add(map("id", b.id, "order_id", b.order_id, "amount", b.amount, "subject", b.subject,
					"receiver_id", b.receiver_id, "status", b.status, "created_at", b.created_at));
		}
		return out;
	}

	private Object pay(Req r) {
		Order o = s.order(r.need("order_id", "订单不存在"));
		if (o == null) throw fail("订单不存在");
		Bespeak b = s.bespeak(o.bespeak_id);
		if (!b.sender_id.equals(r.user.id)) throw fail("无权支付该订单");
		if (!"paying".equals(b.status) || !"unpaid".equals(o.status)) throw fail("当前状态不可支付");
		int days = r.opt("bespeak_days") == null ? o.days : days(r.opt("bespeak_days"));
		if (days < 1) throw fail("预约天数至少为1天");
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.opt("order_amount") == null ? o.amount : r.opt("order_amount"));
		} catch (NumberFormatException e) {
			throw fail("请填写正确的金额");
		}
		if (amount.signum() <= 0) throw fail("请填写正确的金额");
		LocalDate start = r.opt("start_date") == null ? LocalDate.parse(o.start_date) : date(r.opt("start_date"));
		if (start == null) throw fail("请选择正确的开始日期");
		o.days = b.days = days;
		o.amount = b.amount = Store.money(amount);
		o.start_date = b.start_date = start.toString();
		b.msg = bookingMsg(b);
		b.updated_at = Store.now();
		Payment p = new Payment();
		p.out_trade_no = "T" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + s.nextSeq();
		p.order_id = o.order_id;
		p.total_fee = o.amount;
		s.payments.add(p);
		User g = s.user(b.receiver_id);
		r.message = "订单已生成，请完成支付";
		return map("partner", s.partner, "seller_email", s.sellerEmail, "out_trade_no", p.out_trade_no,
				"subject", "预约" + name(g) + days + "天", "body", b.title, "total_fee", p.total_fee,
				"notify_url", "https://" + r.host + "/api/account/notify", "payment_type", "1", "_input_charset", "utf-8",
				"return_url", "https://" + r.host + "/", "paymethod", "expressGateway");
	}

	/** Alipay's asynchronous notice: a successful trade pays the order, starts the work, writes the bills. */
	private Object payNotify(Req r) {
		// Alipay's own notifications are checked by verifying their sign field; this endpoint
		// instead accepts a call only when notify_key equals the random key made when Endpoints is
		// built.
		if (!notifyKey.equals(r.opt("notify_key"))) throw fail("通知校验失败");
		Payment p = s.payment(r.need("out_trade_no", "缺少交易号"));
		if (p == null) throw fail("交易不存在");
		String fee = r.opt("total_fee");
		try {
			if (fee != null && new BigDecimal(fee).compareTo(new BigDecimal(p.total_fee)) != 0) throw fail("金额不符");
		} catch (NumberFormatException e) {
			throw fail("金额不符");
		}
		r.message = "success";
		String state = r.opt("trade_status");
		if ((!"TRADE_SUCCESS".equals(state) && !"TRADE_FINISHED".equals(state)) || "paid".equals(p.state)) return null;
		p.state = "paid";
		Order o = s.order(p.order_id);
		if (!"unpaid".equals(o.status)) return null;
		o.status = "paid";
		Bespeak b = s.bespeak(o.bespeak_id);
		if (!"paying".equals(b.status)) return null;
		move(b, "working", "paying");
		User boss = s.user(b.sender_id), geek = s.user(b.receiver_id);
		bill(boss, o, "-" + o.amount, "预约" + name(geek) + o.days + "天", "0", "1");
		bill(geek, o, "+" + o.amount, name(boss) + "预约您" + o.days + "天", "1", "2");
		s.notice(geek.id, "3", "对方已支付", name(boss) + " 已支付预约款，工作可以开始了", "", "geek," + b.id);
		sms(geek, name(boss) + " 已支付预约款，工作可以开始了");
		return null;
	}

	private void bill(User u, Order o, String amount, String subject, String direction, String status) {
		Bill b = new Bill();
		b.id = s.nextId();
		b.user_id = u.id;
		b.order_id = o.order_id;
		b.amount = amount;
		b.subject = subject;
		b.receiver_id = direction;
		b.status = status;
		b.created_at = Store.now();
		s.bills.add(b);
	}

	// ---- orders

	private Object cancel(Req r) {
		Bespeak b = mine(r, true);
		move(b, "cancel", "send", "paying");
		Order o = s.order(b.order_id);
		if (o != null && "unpaid".equals(o.status)) o.status = "void";
		s.notice(b.receiver_id, "3", "预约已取消", name(r.user) + " 取消了预约", "", "geek," + b.id);
		r.message = "预约已取消";
		return null;
	}

	private Object confirmGeek(Req r) {
		Bespeak b = mine(r, false);
		move(b, "confirm", "worked", "working");
		s.notice(b.sender_id, "3", "工作待确认", name(r.user) + " 提交了工作确认，请确认", "", "boss," + b.id);
		sms(s.user(b.sender_id), name(r.user) + " 提交了工作确认，请确认");
		r.message = "已提交工作确认";
		return null;
	}

	private Object confirmBoss(Req r) {
		Bespeak b = mine(r, true);
		move(b, "done", "confirm");
		for (Bill bill : s.bills) {
			if (bill.order_id.equals(b.order_id) && bill.user_id.equals(b.receiver_id) && "1".equals(bill.receiver_id) && "2".equals(bill.status)) {
				bill.status = "1";
			}
		}
		s.notice(b.receiver_id, "3", "工作已确认", name(r.user) + " 已确认您的工作，款项已到账", "", "geek," + b.id);
		sms(s.user(b.receiver_id), name(r.user) + " 已确认您的工作，款项已到账");
		r.message = "已确认工作并付款";
		return null;
	}
}
