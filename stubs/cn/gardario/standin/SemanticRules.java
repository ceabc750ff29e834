/*
 * Stand-in for the semantic server's understanding (the /service/iss iss.getTalk API that
 * RecognizerTalk and WeatherDataModel call): rule-based, rules read from stubs/semantic-rules.json,
 * weather from stubs/weather-cities.txt, stock names from stubs/stocks.txt, artists from
 * stubs/music.txt, place names and kinds from stubs/places.txt. Answers the protocol array the
 * app parses.
 */
package cn.gardario.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class SemanticRules {

	private static final Pattern TEMPLATE = Pattern.compile("\\{([A-Za-z][A-Za-z0-9_]*)\\}");
	private static final Pattern GROUP_NAME = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private final int mPort;
	private final Map<String, Object> mTables;
	private final Map<String, String> mMacros = new LinkedHashMap<String, String>();
	private final List<Map<String, Object>> mRules;
	private final List<Pattern> mRulePatterns = new ArrayList<Pattern>();
	private final List<Map<String, Object>> mChat;
	private final List<Pattern> mChatPatterns = new ArrayList<Pattern>();
	private final String mDefault;
	private final Pattern mDatePattern;
	private final Pattern mTimePattern;
	private final Pattern mLaterPattern;
	private final AtomicInteger mIds = new AtomicInteger();
	final List<String[]> mCities;
	final List<String[]> mStocks;

	public SemanticRules(File dir, int port) throws IOException {
		mPort = port;
		Map<String, Object> root = (Map<String, Object>) Json.parse(read(new File(dir, "semantic-rules.json")));
		mTables = (Map<String, Object>) root.get("tables");
		mCities = table(new File(dir, "weather-cities.txt"));
		mStocks = table(new File(dir, "stocks.txt"));
		mMacros.putAll((Map<String, String>) (Map<?, ?>) root.get("macros"));
		mMacros.put("CITY", alternation(mCities, 0));
		mMacros.put("STOCK", alternation(mStocks, 1));
		mMacros.put("ARTIST", alternation(table(new File(dir, "music.txt")), 1));
		Set<String> kinds = new LinkedHashSet<String>(), places = new LinkedHashSet<String>();
		for (String[] p : table(new File(dir, "places.txt"))) {
			places.add(p[1]);
			for (String k : p[7].split(",")) {
				kinds.add(k);
			}
		}
		mMacros.put("KIND", join(kinds));
		mMacros.put("PLACE", join(places));
		for (Map.Entry<String, Object> t : mTables.entrySet()) {
			mMacros.put(t.getKey().toUpperCase(), join(((Map<String, Object>) t.getValue()).keySet()));
		}
		Set<String> shows = new LinkedHashSet<String>();
		for (Object programs : ((Map<String, Object>) mTables.get("tv")).values()) {
			for (String p : ((String) programs).split(",")) {
				shows.add(p.substring(p.indexOf(' ') + 1));
			}
		}
		mMacros.put("TVSHOW", join(shows));
		mRules = (List<Map<String, Object>>) root.get("rules");
		for (Map<String, Object> r : mRules) {
			mRulePatterns.add(compile((String) r.get("pattern")));
		}
		mChat = (List<Map<String, Object>>) root.get("chat");
		for (Map<String, Object> c : mChat) {
			mChatPatterns.add(compile((String) c.get("pattern")));
		}
		mDefault = (String) root.get("default");
		mDatePattern = compile("{DATE}");
		mLaterPattern = compile("(?<n>{CN}{1,3}|半)个?(?<unit>分钟|小时)后");
		mTimePattern = compile("(?<part>早上|早晨|上午|中午|下午|傍晚|晚上|凌晨)?(?<hour>{CN}{1,3})(?:点|:|：)(?<minute>半|{CN}{1,3})?");
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Rows of a '|' separated data file; '#' lines are comments. */
	static List<String[]> table(File f) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : read(f).split("\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				String[] cols = line.split("\\|", -1);
				for (int i = 0; i < cols.length; i++) {
					cols[i] = cols[i].trim();
				}
				rows.add(cols);
			}
		}
		return rows;
	}

	private static String alternation(List<String[]> rows, int col) {
		Set<String> names = new LinkedHashSet<String>();
		for (String[] r : rows) {
			names.add(r[col]);
		}
		return join(names);
	}

	/** Alternation of literal words, longest first so that a longer name wins. */
	private static String join(Set<String> words) {
		List<String> l = new ArrayList<String>(words);
		l.sort((a, b) -> b.length() - a.length());
		StringBuilder b = new StringBuilder("(?:");
		for (String w : l) {
			if (b.length() > 3) {
				b.append('|');
			}
			b.append(Pattern.quote(w));
		}
		return b.append(')').toString();
	}

	private Pattern compile(String p) {
		String prev;
		do {
			prev = p;
			Matcher m = Pattern.compile("\\{([A-Z_]+)\\}").matcher(p);
			StringBuffer b = new StringBuffer();
			while (m.find()) {
				String v = mMacros.get(m.group(1));
				m.appendReplacement(b, Matcher.quoteReplacement(v != null ? v : m.group()));
			}
			m.appendTail(b);
			p = b.toString();
		} while (!p.equals(prev));
		return Pattern.compile(p, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	/**
	 * Answers one iss.getTalk request: the protocol array as JSON text.
	 */
	public String talk(String text, String history) {
		text = text == null ? "" : text.trim().replaceAll("[。？！.?!，,\\s]+$", "");
		String histDomain = "";
		Map<String, String> histSlots = new LinkedHashMap<String, String>();
		if (history != null) {
			String[] parts = history.split(";");
			histDomain = parts[0];
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0) {
					histSlots.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
				}
			}
		}
		for (int i = 0; i < mChat.size(); i++) {
			if (mChatPatterns.get(i).matcher(text).find()) {
				return Json.write(listOf(unknown(text, expand((String) mChat.get(i).get("text"), null, null, false))));
			}
		}
		List<Object> answers = new ArrayList<Object>();
		for (int i = 0; i < mRules.size(); i++) {
			Map<String, Object> rule = mRules.get(i);
			if (rule.get("after") != null && !rule.get("after").equals(histDomain)) {
				continue;
			}
			Matcher m = mRulePatterns.get(i).matcher(text);
			if (m.find()) {
				answers.add(answer(rule, m, text, histSlots));
				if (rule.get("also") == null) {
					return Json.write(answers);
				}
			}
		}
		if (answers.size() > 0) {
			return Json.write(answers);
		}
		return Json.write(listOf(unknown(text, mDefault)));
	}

	private static List<Object> listOf(Object o) {
		List<Object> l = new ArrayList<Object>();
		l.add(o);
		return l;
	}

	private Map<String, Object> head(String text, String history, String domain) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("rc", "0");
		e.put("id", "standin_" + mIds.incrementAndGet());
		e.put("message", text);
		e.put("history", history);
		e.put("domain", domain);
		return e;
	}

	private Map<String, Object> unknown(String text, String answer) {
		Map<String, Object> e = head(text, "UNKNOWN", "UNKNOWN");
		e.put("hasAnswer", true);
		e.put("general", general(answer));
		return e;
	}

	private static Map<String, Object> general(String text) {
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("type", "T");
		g.put("text", text);
		return g;
	}

	private Map<String, Object> answer(Map<String, Object> rule, Matcher m, String text, Map<String, String> histSlots) {
		String domain = (String) rule.get("domain");
		Map<String, String> groups = new LinkedHashMap<String, String>();
		Map<String, Object> slots = new LinkedHashMap<String, Object>();
		Matcher g = GROUP_NAME.matcher(m.pattern().pattern());
		while (g.find()) {
			String name = g.group(1);
			String v = m.group(name);
			if (v != null && v.length() > 0 && !groups.containsKey(name)) {
				groups.put(name, v);
				if (!Character.isDigit(name.charAt(name.length() - 1))) {
					slots.put(name, v);
				}
			}
		}
		groups.put("text", text);
		Map<String, Object> set = (Map<String, Object>) rule.get("set");
		if (set != null) {
			for (Map.Entry<String, Object> s : set.entrySet()) {
				Object v = expandAll(s.getValue(), groups, slots, s.getKey().equals("url"));
				if ("".equals(v)) {
					slots.remove(s.getKey());
				} else {
					slots.put(s.getKey(), v);
				}
			}
		}
		Map<String, Object> map = (Map<String, Object>) rule.get("map");
		if (map != null) {
			for (Map.Entry<String, Object> s : map.entrySet()) {
				Map<String, Object> t = (Map<String, Object>) (s.getValue() instanceof String ? mTables.get(s.getValue()) : s.getValue());
				Object word = slots.get(s.getKey());
				String key = word == null ? "" : word.toString().toLowerCase();
				if (t.get(key) != null) {
					slots.put(s.getKey(), t.get(key));
				}
			}
		}
		fill(slots, (Map<String, Object>) rule.get("default"));
		List<String> inherit = (List<String>) rule.get("inherit");
		if (inherit != null) {
			for (String k : inherit) {
				if (!slots.containsKey(k) && histSlots.get(k) != null) {
					slots.put(k, histSlots.get(k));
				}
			}
		}
		Map<String, Object> convert = (Map<String, Object>) rule.get("convert");
		if (convert != null) {
			for (Map.Entry<String, Object> c : convert.entrySet()) {
				convert(slots, c.getKey(), (String) c.getValue());
			}
		}
		String history = domain;
		List<String> keep = (List<String>) rule.get("keep");
		if (keep != null) {
			for (String k : keep) {
				if (slots.get(k) != null) {
					history += ";" + k + "=" + slots.get(k);
				}
			}
		}
		Map<String, Object> e = head(text, history, domain);
		if (rule.get("code") != null) {
			e.put("code", rule.get("code"));
		}
		String answer = rule.get("answer") == null ? null : expand((String) rule.get("answer"), groups, slots, false);
		Map<String, Object> data = null;
		String handler = (String) rule.get("data");
		if ("weather".equals(handler)) {
			data = weather(slots, text);
			answer = data == null ? null : (String) data.get("header");
		} else if ("stock".equals(handler)) {
			answer = stock(slots);
		} else if ("tv".equals(handler)) {
			data = tv((String) rule.get("code"), slots);
			answer = (String) data.get("header");
		} else if ("translate".equals(handler)) {
			data = translate(slots);
			answer = (String) ((Map<String, Object>) data.get("result")).get("translation");
			if (answer.length() == 0) {
				answer = "抱歉，我还不会翻译" + slots.get("source");
			}
		} else if ("yellowpage".equals(handler)) {
			yellowpage(slots);
		}
		e.put("hasAnswer", answer != null);
		Map<String, Object> semantic = new LinkedHashMap<String, Object>();
		semantic.put("intent", slots);
		if (rule.get("semantic") != null) {
			semantic.putAll((Map<String, Object>) expandAll(rule.get("semantic"), groups, slots, false));
		}
		e.put("semantic", semantic);
		if (answer != null) {
			e.put("general", general(answer));
		}
		if (data != null) {
			e.put("data", data);
		}
		Map<String, Object> top = (Map<String, Object>) rule.get("top");
		if (top != null) {
			for (Map.Entry<String, Object> t : top.entrySet()) {
				e.put(t.getKey(), expandAll(t.getValue(), groups, slots, t.getKey().equals("url")));
			}
		}
		return e;
	}

	private static void fill(Map<String, Object> slots, Map<String, Object> defaults) {
		if (defaults != null) {
			for (Map.Entry<String, Object> d : defaults.entrySet()) {
				if (!slots.containsKey(d.getKey())) {
					slots.put(d.getKey(), d.getValue());
				}
			}
		}
	}

	private Object expandAll(Object tpl, Map<String, String> groups, Map<String, Object> slots, boolean url) {
		if (tpl instanceof String) {
			return expand((String) tpl, groups, slots, url);
		}
		if (tpl instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) tpl).entrySet()) {
				out.put(e.getKey(), expandAll(e.getValue(), groups, slots, e.getKey().equals("url")));
			}
			return out;
		}
		return tpl;
	}

	private String expand(String tpl, Map<String, String> groups, Map<String, Object> slots, boolean url) {
		Matcher m = TEMPLATE.matcher(tpl);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String k = m.group(1);
			Object v = groups != null ? groups.get(k) : null;
			if (v == null && slots != null) {
				v = slots.get(k);
			}
			if (v == null && k.equals("port")) {
				v = String.valueOf(mPort);
			} else if (v == null && k.equals("time")) {
				v = new SimpleDateFormat("HH点mm分").format(new Date());
			} else if (v == null && k.equals("date")) {
				Calendar c = Calendar.getInstance();
				v = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
			}
			String s = v == null ? "" : v.toString();
			if (url && !k.equals("port")) {
				s = WebApis.encode(s);
			}
			m.appendReplacement(b, Matcher.quoteReplacement(s));
		}
		m.appendTail(b);
		return b.toString();
	}

	private void convert(Map<String, Object> slots, String key, String how) {
		Object v = slots.get(key);
		if (v == null) {
			return;
		}
		String s = v.toString();
		if (how.equals("phone")) {
			String digits = s.replaceAll("[-\\s]", "");
			if (digits.matches("\\+?[0-9]{3,}")) {
				slots.remove(key);
				slots.put("number", digits);
			}
		} else if (how.equals("date")) {
			Calendar c = parseDate(s);
			if (c != null) {
				slots.put(key, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
			}
		} else if (how.equals("datetime")) {
			Calendar c = parseDateTime(s);
			if (c != null) {
				slots.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
			} else {
				slots.remove(key);
			}
		}
	}

	/** Chinese or Arabic number up to 99: "二十三", "十五", "两", "7". */
	static int number(String s) {
		if (s.matches("[0-9]+")) {
			return Integer.parseInt(s);
		}
		String digits = "零一二三四五六七八九";
		int ten = s.indexOf('十');
		if (ten >= 0) {
			int hi = ten == 0 ? 1 : digit(s.charAt(0), digits);
			int lo = ten == s.length() - 1 ? 0 : digit(s.charAt(ten + 1), digits);
			return hi * 10 + lo;
		}
		int n = 0;
		for (char c : s.toCharArray()) {
			n = n * 10 + digit(c, digits);
		}
		return n;
	}

	private static int digit(char c, String digits) {
		if (c == '两') {
			return 2;
		}
		if (c == '〇') {
			return 0;
		}
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		return Math.max(0, digits.indexOf(c));
	}

	/** The first date word of the text as a day, or null. */
	Calendar parseDate(String text) {
		Matcher m = mDatePattern.matcher(text);
		if (!m.find()) {
			return null;
		}
		String d = m.group();
		Calendar c = Calendar.getInstance();
		Matcher f;
		if (d.equals("今天")) {
		} else if (d.equals("明天")) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		} else if (d.equals("后天")) {
			c.add(Calendar.DAY_OF_MONTH, 2);
		} else if (d.equals("大后天")) {
			c.add(Calendar.DAY_OF_MONTH, 3);
		} else if (!d.matches(".*(?:周|星期|礼拜).*") && (f = Pattern.compile("(?:(\\d{4})年)?(?:(.{1,3})月)?(.{1,3})[号日]").matcher(d)).matches()) {
			if (f.group(1) != null) {
				c.set(Calendar.YEAR, Integer.parseInt(f.group(1)));
			}
			if (f.group(2) != null) {
				c.set(Calendar.MONTH, number(f.group(2)) - 1);
			}
			c.set(Calendar.DAY_OF_MONTH, number(f.group(3)));
		} else {
			int want = "日一二三四五六".indexOf(d.charAt(d.length() - 1));
			if (want < 0) {
				want = 0;
			}
			int now = c.get(Calendar.DAY_OF_WEEK) - 1;
			// The day of this (Monday-based) week; next week's for "下", or when it has passed.
			int ahead = (want == 0 ? 7 : want) - (now == 0 ? 7 : now);
			c.add(Calendar.DAY_OF_MONTH, ahead + (d.startsWith("下") || ahead < 0 ? 7 : 0));
		}
		return c;
	}

	/**
	 * A time from now ("十分钟后", "半小时后"), or a date word and/or a clock time ("明天下午三点半");
	 * null when the text holds none.
	 */
	Calendar parseDateTime(String text) {
		Matcher later = mLaterPattern.matcher(text);
		if (later.find()) {
			String n = later.group("n");
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, later.group("unit").equals("分钟") ? number(n) : n.equals("半") ? 30 : 60 * number(n));
			return c;
		}
		Calendar c = parseDate(text);
		Matcher t = mTimePattern.matcher(text);
		if (!t.find()) {
			if (c != null) {
				c.set(Calendar.HOUR_OF_DAY, 9);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			}
			return c;
		}
		boolean dated = c != null;
		if (!dated) {
			c = Calendar.getInstance();
		}
		int hour = number(t.group("hour"));
		String part = t.group("part");
		if (part != null && hour < 12 && (part.equals("下午") || part.equals("傍晚") || part.equals("晚上") || (part.equals("中午") && hour < 6))) {
			hour += 12;
		}
		String minute = t.group("minute");
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute == null ? 0 : minute.equals("半") ? 30 : number(minute));
		c.set(Calendar.SECOND, 0);
		if (!dated && c.before(Calendar.getInstance())) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	String[] city(String name) {
		if (name == null) {
			return null;
		}
		name = name.replaceAll("市$", "");
		for (String[] c : mCities) {
			if (c[0].equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** data {header, result{cityName, weatherDays[5]}} for the city slot and the text's date. */
	private Map<String, Object> weather(Map<String, Object> slots, String text) {
		String name = (String) slots.get("city");
		if ("CURRENT_CITY".equals(name)) {
			return null;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		String[] c = city(name);
		if (c == null) {
			data.put("header", "没有查询到" + name + "的天气情况");
			return data;
		}
		Calendar day = parseDate(text);
		if (day == null) {
			day = Calendar.getInstance();
		}
		String[] conds = c[4].split(","), temps = c[5].split(","), winds = c[6].split(",");
		List<Object> days = new ArrayList<Object>();
		for (int i = 0; i < 5; i++) {
			int n = day.get(Calendar.DAY_OF_YEAR);
			// Conditions, temperatures and wind are cycled from the city's row in
			// weather-cities.txt by day of year. Each date therefore always gets the same made-up
			// forecast, not the live one a real weather service reports.
			String[] t = temps[n % temps.length].split("~");
			int low = Integer.parseInt(t[0]), high = Integer.parseInt(t[1]);
			String cond = conds[n % conds.length];
			Map<String, Object> w = new LinkedHashMap<String, Object>();
			w.put("year", String.valueOf(day.get(Calendar.YEAR)));
			w.put("month", String.valueOf(day.get(Calendar.MONTH) + 1));
			w.put("day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			w.put("dayOfWeek", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
			w.put("highestTemperature", String.valueOf(high));
			w.put("lowestTemperature", String.valueOf(low));
			w.put("currentTemperature", String.valueOf((low + high + 1) / 2));
			w.put("wind", winds[n % winds.length]);
			w.put("imageTitleOfDay", cond);
			w.put("imageTitleOfNight", conds[(n + 1) % conds.length]);
			String[] dress = high < 5 ? new String[] { "寒冷", "天气寒冷，建议穿羽绒服、厚棉衣等冬季服装" }
					: high < 15 ? new String[] { "冷", "天气较冷，建议穿大衣、毛衣等保暖衣物" }
					: high < 24 ? new String[] { "舒适", "天气舒适，建议穿薄外套、长袖衬衫" }
					: new String[] { "炎热", "天气炎热，建议穿短袖、短裤等夏季服装" };
			w.put("dressIndex", dress[0]);
			w.put("dressIndexDesc", dress[1]);
			w.put("carWashIndex", cond.contains("雨") || cond.contains("雪") || conds[(n + 1) % conds.length].contains("雨") ? "不宜" : "适宜");
			days.add(w);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		Map<String, Object> first = (Map<String, Object>) days.get(0);
		Calendar today = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -5);
		long diff = Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
		String when = diff == 0 ? "今天" : diff == 1 ? "明天" : diff == 2 ? "后天" : first.get("month") + "月" + first.get("day") + "日";
		data.put("header", c[0] + when + first.get("imageTitleOfDay") + "，" + first.get("lowestTemperature") + "℃到"
				+ first.get("highestTemperature") + "℃，" + first.get("wind"));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("cityName", c[0]);
		result.put("weatherDays", days);
		data.put("result", result);
		return data;
	}

	/** Fills id (sh/sz + code) and exchange from stocks.txt; the page itself comes from WebApis. */
	private String stock(Map<String, Object> slots) {
		String name = (String) slots.get("name");
		for (String[] s : mStocks) {
			if (s[1].equals(name) || s[0].endsWith(name)) {
				slots.put("id", s[0]);
				slots.put("name", s[1]);
				slots.put("exchange", s[2]);
				return "正在为您查询" + s[1] + "的股票行情";
			}
		}
		if (name.matches("[0-9]{6}")) {
			String ex = name.startsWith("6") ? "SH" : "SZ";
			slots.put("id", ex.toLowerCase() + name);
			slots.put("exchange", ex);
		}
		return "正在为您查询" + name + "的股票行情";
	}

	private Map<String, Object> tv(String code, Map<String, Object> slots) {
		Map<String, Object> programs = (Map<String, Object>) mTables.get("tv");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		if ("CHANNEL_PROG_LIST".equals(code)) {
			String channel = (String) slots.get("channel");
			for (String k : programs.keySet()) {
				if (k.equalsIgnoreCase(channel)) {
					channel = k;
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (String p : ((String) programs.get(channel)).split(",")) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("time", p.substring(0, p.indexOf(' ')));
				item.put("title", p.substring(p.indexOf(' ') + 1));
				list.add(item);
			}
			// the table is a daily schedule: today's and tomorrow's lists
			List<Object> dates = new ArrayList<Object>();
			Calendar day = Calendar.getInstance();
			for (int i = 0; i < 2; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				Map<String, Object> byDate = new LinkedHashMap<String, Object>();
				byDate.put("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
				byDate.put("programs", list);
				dates.add(byDate);
			}
			result.put("channel", channel);
			result.put("byDate", dates);
			data.put("header", channel + "今天的节目如下");
		} else if ("PROG_SEARCH_RESULT".equals(code)) {
			String title = (String) slots.get("title");
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, Object> ch : programs.entrySet()) {
				for (String p : ((String) ch.getValue()).split(",")) {
					if (p.substring(p.indexOf(' ') + 1).equalsIgnoreCase(title)) {
						Map<String, Object> prog = new LinkedHashMap<String, Object>();
						prog.put("channel", ch.getKey());
						prog.put("time", p.substring(0, p.indexOf(' ')));
						prog.put("title", title);
						list.add(prog);
					}
				}
			}
			result.put("programs", list);
			data.put("header", list.isEmpty() ? "没有找到" + title + "的播出信息" : title + "的播出时间如下");
		} else {
			List<Object> broadcasts = new ArrayList<Object>();
			for (Map.Entry<String, Object> ch : programs.entrySet()) {
				String[] items = ((String) ch.getValue()).split(",");
				String next = items[items.length - 1];
				for (String p : items) {
					if (p.compareTo(now) >= 0) {
						next = p;
						break;
					}
				}
				Map<String, Object> prog = new LinkedHashMap<String, Object>();
				prog.put("time", next.substring(0, next.indexOf(' ')));
				prog.put("channel", ch.getKey());
				prog.put("title", next.substring(next.indexOf(' ') + 1));
				Map<String, Object> b = new LinkedHashMap<String, Object>();
				b.put("name", prog.get("title"));
				b.put("score", String.valueOf(9.0 - 0.5 * broadcasts.size()));
				b.put("programs", listOf(prog));
				broadcasts.add(b);
			}
			result.put("broadcasts", broadcasts);
			data.put("header", "为您推荐以下节目");
		}
		data.put("result", result);
		return data;
	}

	private Map<String, Object> translate(Map<String, Object> slots) {
		String source = ((String) slots.get("source")).trim();
		String translation = "";
		for (Map.Entry<String, Object> w : ((Map<String, Object>) mTables.get("dictionary")).entrySet()) {
			if (w.getKey().equals(source)) {
				translation = (String) w.getValue();
			} else if (((String) w.getValue()).equalsIgnoreCase(source)) {
				translation = w.getKey();
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("source", source);
		result.put("translation", translation);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("result", result);
		return data;
	}

	private void yellowpage(Map<String, Object> slots) {
		String entry = (String) ((Map<String, Object>) mTables.get("yellowpage")).get(slots.remove("name"));
		Map<String, Object> contact = new LinkedHashMap<String, Object>();
		contact.put("name", entry.substring(0, entry.indexOf(':')));
		contact.put("numbers", entry.substring(entry.indexOf(':') + 1));
		slots.put("contacts", listOf(contact));
	}
}
