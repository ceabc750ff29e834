/*
 * Stand-in for the web APIs the data models call by fixed hosts: the Baidu geocoder (both
 * directions) and place search, the DianPing business search, the Sina stock page and the music
 * search. Answers from stubs/weather-cities.txt, places.txt, stocks.txt and music.txt by the
 * request's parameters.
 */
package cn.gardario.standin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebApis {

	private final int mPort;
	private final List<String[]> mCities;
	private final List<String[]> mPlaces;
	private final List<String[]> mStocks;
	private final List<String[]> mMusic;

	public WebApis(File dir, int port) throws IOException {
		mPort = port;
		mCities = SemanticRules.table(new File(dir, "weather-cities.txt"));
		mPlaces = SemanticRules.table(new File(dir, "places.txt"));
		mStocks = SemanticRules.table(new File(dir, "stocks.txt"));
		mMusic = SemanticRules.table(new File(dir, "music.txt"));
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
				q.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				q.put(kv, "");
			}
		}
		return q;
	}

	/** Great-circle distance in metres. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<Object> list(String csv) {
		List<Object> l = new ArrayList<Object>();
		for (String s : csv.split(",")) {
			if (s.length() > 0) {
				l.add(s);
			}
		}
		return l;
	}

	/** Body for a path, or null when the path is not one of the stand-in's. */
	public String answer(String path, Map<String, String> q) {
		if (path.endsWith("/geocoder")) {
			return q.containsKey("location") ? reverseGeocode(q.get("location")) : geocode(q.get("address"), q.get("city"));
		} else if (path.equals("/place/v2/search")) {
			return placeSearch(q);
		} else if (path.equals("/v1/business/find_businesses")) {
			return businesses(q);
		} else if (path.equals("/prog/wapsite/stock/v2/daily.php")) {
			return stockPage(q.get("code"));
		} else if (path.equals("/music/get_music.php")) {
			return music(q);
		} else if (path.startsWith("/page/")) {
			return "<html><head><meta charset=\"utf-8\"><title>" + path.substring(6) + "</title></head><body><h1>"
					+ path.substring(6) + "</h1><p>" + q + "</p></body></html>";
		}
		return null;
	}

	/** The nearest city row gives city and address. */
	private String reverseGeocode(String location) {
		String[] ll = location.split(",");
		double lat = d(ll[0]), lng = d(ll[1]);
		String[] best = null;
		for (String[] c : mCities) {
			if (best == null || distance(lat, lng, d(c[1]), d(c[2])) < distance(lat, lng, d(best[1]), d(best[2]))) {
				best = c;
			}
		}
		Map<String, Object> result = obj("location", obj("lng", lng, "lat", lat), "formatted_address", best[3],
				"addressComponent", obj("city", best[0] + "市", "district", "", "street", ""));
		return Json.write(obj("status", "OK", "result", result));
	}

	/** A place of that name (in the city if given), else the named city itself. */
	private String geocode(String address, String city) {
		city = city == null ? "" : city.replaceAll("市$", "");
		for (String[] p : mPlaces) {
			if (p[1].equals(address) && (city.length() == 0 || p[0].equals(city))) {
				return Json.write(obj("status", "OK", "result",
						obj("location", obj("lng", d(p[5]), "lat", d(p[4])), "formatted_address", p[3])));
			}
		}
		for (String[] c : mCities) {
			if (c[0].equals(address == null ? "" : address.replaceAll("市$", "")) || (c[0].equals(city) && address != null && address.length() > 0)) {
				return Json.write(obj("status", "OK", "result", obj("location", obj("lng", d(c[2]), "lat", d(c[1])))));
			}
		}
		return Json.write(obj("status", "ZERO_RESULTS"));
	}

	/** Places matching the query (name or category) in a city, or within a radius of a point. */
	private List<Object[]> findPlaces(String city, String region, String location, int radius, String keyword) {
		List<Object[]> found = new ArrayList<Object[]>();
		city = city == null ? null : city.replaceAll("市$", "");
		for (String[] p : mPlaces) {
			if (keyword != null && keyword.length() > 0 && !p[1].contains(keyword) && !("," + p[7] + ",").contains("," + keyword + ",")) {
				continue;
			}
			int dist = -1;
			if (location != null) {
				String[] ll = location.split(",");
				dist = distance(d(ll[0]), d(ll[1]), d(p[4]), d(p[5]));
				if (dist > (radius > 0 ? radius : 5000)) {
					continue;
				}
			} else if (city != null && !p[0].equals(city) || region != null && region.length() > 0 && !p[10].contains(region) && !p[3].contains(region)) {
				continue;
			}
			found.add(new Object[] { p, dist });
		}
		return found;
	}

	private static void sort(List<Object[]> found, final String how) {
		if ("distance".equals(how)) {
			Collections.sort(found, (a, b) -> (Integer) a[1] - (Integer) b[1]);
		} else if ("rating".equals(how)) {
			Collections.sort(found, (a, b) -> Double.compare(d(((String[]) b[0])[8]), d(((String[]) a[0])[8])));
		}
	}

	/** /place/v2/search with region or location+radius; filter life|<sort>||||. */
	private String placeSearch(Map<String, String> q) {
		List<Object[]> found = findPlaces(q.get("region"), null, q.get("location"),
				q.containsKey("radius") ? (int) d(q.get("radius")) : 0, q.get("query"));
		String filter = q.get("filter") == null ? "" : q.get("filter");
		// the default order of a search around a point is the nearest first
		sort(found, filter.contains("overall_rating") ? "rating" : q.containsKey("location") || filter.contains("distance") ? "distance" : "");
		// Baidu's Place API pages its results with page_num, but this stub ignores page_num and
		// always returns the first page_size matches, 10 when page_size is absent.
		int size = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : 10;
		List<Object> results = new ArrayList<Object>();
		for (Object[] f : found) {
			if (results.size() >= size) {
				break;
			}
			String[] p = (String[]) f[0];
			String uid = "standin" + mPlaces.indexOf(p);
			Map<String, Object> detail = obj("type", p[7].split(",")[0], "tag", p[7].replace(',', ' '),
					"detail_url", "http://127.0.0.1:" + mPort + "/page/place?uid=" + uid, "shop_hours", "",
					"overall_rating", p[8], "price", p[9]);
			if ((Integer) f[1] >= 0) {
				detail.put("distance", f[1]);
			}
			results.add(obj("name", p[1] + (p[2].length() > 0 ? "(" + p[2] + ")" : ""), "location",
					obj("lat", d(p[4]), "lng", d(p[5])), "address", p[3], "telephone", p[6], "uid", uid,
					"detail_info", detail));
		}
		return Json.write(obj("status", 0, "message", "ok", "total", found.size(), "results", results));
	}

	/** /v1/business/find_businesses with city[+region] or latitude/longitude; sort 1, 2, 7. */
	private String businesses(Map<String, String> q) {
		String location = q.containsKey("latitude") ? q.get("latitude") + "," + q.get("longitude") : null;
		List<Object[]> found = findPlaces(q.get("city"), q.get("region"), location,
				q.containsKey("radius") ? Integer.parseInt(q.get("radius")) : 0, q.get("keyword"));
		sort(found, "2".equals(q.get("sort")) ? "rating" : location != null || "7".equals(q.get("sort")) ? "distance" : "");
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
		List<Object> list = new ArrayList<Object>();
		for (Object[] f : found) {
			if (list.size() >= limit) {
				break;
			}
			String[] p = (String[]) f[0];
			list.add(obj("business_id", mPlaces.indexOf(p) + 1, "name", p[1], "branch_name", p[2], "address", p[3],
					"telephone", p[6], "city", p[0], "regions", list(p[10]), "categories", list(p[7]),
					"latitude", d(p[4]), "longitude", d(p[5]), "avg_rating", d(p[8]), "distance", f[1],
					"business_url", "http://127.0.0.1:" + mPort + "/page/business?id=" + (mPlaces.indexOf(p) + 1)));
		}
		return Json.write(obj("status", "OK", "count", list.size(), "businesses", list));
	}

	/** The stock page the app scrapes (markers as in AsynStockTask). */
	private String stockPage(String code) {
		for (String[] s : mStocks) {
			if (s[0].equalsIgnoreCase(code)) {
				double close = d(s[3]), current = d(s[7]);
				String amount = String.format(Locale.US, "%.2f", current - close);
				String rate = String.format(Locale.US, "%.2f%%", (current - close) * 100 / close);
				String cls = current >= close ? "r" : "g";
				return "<html><head><title>" + s[1] + "-" + s[0] + "</title></head><body><div class=\"msg\"><img src=\"http://127.0.0.1:"
						+ mPort + "/page/chart?code=" + s[0] + "\"/></div>当前价:<b class=\"" + cls + "\">" + s[7]
						+ "</b><br/>涨跌额:<b class=\"" + cls + "\">" + amount + "</b><br/>涨跌幅:<b class=\"" + cls + "\">" + rate
						+ "</b><br/>换手率:" + s[8] + "<br/>最高价:" + s[5] + " 最低价:" + s[6] + "<br/>昨收盘:" + s[3] + " 今开盘:"
						+ s[4] + "<br/>更新时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
						+ "<br/></body></html>";
			}
		}
		return "<html><head><title>无此股票-</title></head><body>没有找到该股票</body></html>";
	}

	/**
	 * Song (Songname, found in the title or the album; Artistname) or artist or random search,
	 * Maxcount results.
	 */
	private String music(Map<String, String> q) {
		String song = q.get("Songname"), artist = q.get("Artistname");
		List<String[]> found = new ArrayList<String[]>();
		for (String[] m : mMusic) {
			if ((song == null || m[0].contains(song) || m[2].contains(song)) && (artist == null || m[1].contains(artist))) {
				found.add(m);
			}
		}
		if (song == null && artist == null) {
			Collections.shuffle(found);
		}
		int max = q.containsKey("Maxcount") ? Integer.parseInt(q.get("Maxcount")) : 10;
		List<Object> list = new ArrayList<Object>();
		for (String[] m : found) {
			if (list.size() < max) {
				list.add(obj("md5", Integer.toHexString(m[4].hashCode()), "title", m[0], "artist", m[1], "album", m[2],
						"image", m[3].replace("{port}", String.valueOf(mPort)), "mp3link", m[4].replace("{port}", String.valueOf(mPort))));
			}
		}
		return Json.write(obj("musicinfo", list));
	}
}
