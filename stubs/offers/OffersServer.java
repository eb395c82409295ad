/*
 * Stand-in for the offers web service that the app reads its leaflets, products, stores, sellers,
 * cities and categories from (CCore and its subclasses), which can't be had here. It answers the
 * app's GET calls (?CTRL=...&options[...]=...) from the small data set in offers-data.json beside
 * it: it filters, orders and pages as each request asks, computes distances in km from
 * options[lat]/options[lon], records favourite sellers per installation id and serves every
 * image URL it hands out as a plain placeholder PNG of one colour per path. It listens on
 * 127.0.0.1 only.
 */
package offers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class OffersServer {
	public static final File DATA = new File("stubs/offers/offers-data.json");

	private final HttpServer server;
	private final JSONObject data;
	private final String base;
	private final Map<String, Set<Integer>> favourites = new ConcurrentHashMap<String, Set<Integer>>();

	/** Starts a server on a free port of 127.0.0.1. */
	public static OffersServer start() throws IOException, JSONException {
		return new OffersServer(DATA, 0);
	}

	public OffersServer(File dataFile, int port) throws IOException, JSONException {
		System.setProperty("java.awt.headless", "true");
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The address that the app's resource URLs point at. */
	public String url() {
		return base;
	}

	/** Sellers that this installation has marked as favourite. */
	public Set<Integer> favourites(String installationId) {
		Set<Integer> ids = favourites.get(installationId);
		return ids == null ? Collections.<Integer>emptySet() : ids;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.endsWith(".png")) {
				send(exchange, 200, "image/png", placeholder(path));
			} else if (path.equals("/") && exchange.getRequestURI().getRawQuery() != null) {
				Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
				JSONArray answer = answer(q);
				if (answer == null) {
					send(exchange, 404, "text/plain", ("unknown CTRL " + q.get("CTRL")).getBytes("UTF-8"));
				} else {
					String body = new JSONObject().put("data", answer).toString();
					send(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
				}
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static String opt(Map<String, String> q, String name) {
		String value = q.get("options[" + name + "]");
		return value == null || value.equals("-1") ? "" : value.trim();
	}

	private static int optInt(Map<String, String> q, String name, int otherwise) {
		String value = opt(q, name);
		return value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	private JSONArray answer(Map<String, String> q) throws JSONException {
		String ctrl = String.valueOf(q.get("CTRL"));
		double lat = opt(q, "lat").isEmpty() ? 0 : Double.parseDouble(opt(q, "lat"));
		double lon = opt(q, "lon").isEmpty() ? 0 : Double.parseDouble(opt(q, "lon"));
		String listType = opt(q, "listType");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (ctrl) {
		case "ajax_letaky_load":
			for (JSONObject leaflet : list("leaflets")) {
				boolean wanted = listType.equals("new") || listType.equals("closest")
						|| listType.equals("favorite") && ids(opt(q, "idSeller")).contains(leaflet.getInt("seller_id"))
						|| listType.equals("for_shop") && ids(leaflet.getJSONArray("stores")).contains(optInt(q, "idShop", -1));
				if (wanted) rows.add(leafletRow(leaflet, lat, lon));
			}
			if (listType.equals("new")) sort(rows, "from", true);
			if (listType.equals("closest")) sort(rows, "distance", false);
			return page(rows, q);
		case "ajax_letaky_load_detail":
			JSONObject leaflet = byId("leaflets", optInt(q, "idLeaflet", -1));
			if (leaflet != null) {
				JSONArray pages = new JSONArray();
				for (int n = 1; n <= leaflet.getInt("pages"); n++) {
					pages.put(new JSONObject().put("image_url", base + "letaky/" + leaflet.getInt("id") + "/l" + n + ".png"));
				}
				rows.add(leafletRow(leaflet, lat, lon).put("seller_id", leaflet.getInt("seller_id")).put("pages", pages));
			}
			return new JSONArray(rows);
		case "ajax_zbozi_load":
			String name = opt(q, "name").toLowerCase();
			int category = optInt(q, "category", -1);
			int seller = optInt(q, "seller", -1);
			for (JSONObject product : list("products")) {
				if (listType.equals("search") && (!product.getString("name").toLowerCase().contains(name)
						|| category != -1 && product.getInt("category") != category
						|| seller != -1 && product.getInt("seller_id") != seller)) continue;
				JSONObject row = productRow(product, lat, lon);
				row.put("discount", listType.equals("discount_abs")
						? "-" + row.getInt("discount_abs") + " " + product.getString("currency")
						: "-" + row.getInt("discount_rel") + " %");
				rows.add(row);
			}
			String order = listType.equals("search") ? opt(q, "order") : listType;
			if (order.equals("name")) sort(rows, "title", false);
			if (order.equals("distance")) sort(rows, "distance", false);
			if (order.equals("price_action")) sort(rows, "price_action", false);
			if (order.equals("discount_abs") || order.equals("discount_rel")) sort(rows, order, true);
			return page(rows, q);
		case "ajax_zbozi_load_detail":
			JSONObject product = byId("products", optInt(q, "idProduct", -1));
			if (product != null) {
				rows.add(productRow(product, lat, lon).put("name", product.getString("name"))
						.put("description", product.getString("description"))
						.put("price_regular", product.get("price_regular"))
						.put("price_currency", product.getString("currency")));
			}
			return new JSONArray(rows);
		case "ajax_prodejny_load":
			Set<Integer> storeIds = null;
			if (listType.equals("shops_for_leaflet")) storeIds = ids(byIdOrEmpty("leaflets", optInt(q, "idLeaflet", -1)).optJSONArray("stores"));
			if (listType.equals("shops_for_product")) storeIds = ids(byIdOrEmpty("products", optInt(q, "idProduct", -1)).optJSONArray("stores"));
			String city = opt(q, "city");
			int idSeller = optInt(q, "idSeller", -1);
			for (JSONObject store : list("stores")) {
				boolean wanted = storeIds != null ? storeIds.contains(store.getInt("id"))
						: listType.equals("shops_search") && (city.isEmpty() || store.getString("city").equals(city))
								&& (idSeller == -1 || store.getInt("seller_id") == idSeller);
				if (wanted) {
					rows.add(new JSONObject().put("id", store.getInt("id")).put("title", store.getString("title"))
							.put("distance", distance(store, lat, lon)).put("address", store.getString("address") + ", " + store.getString("city"))
							.put("lat", store.getDouble("lat")).put("lon", store.getDouble("lon")));
				}
			}
			sort(rows, "distance", false);
			return page(rows, q);
		case "ajax_prodejny_load_detail":
			JSONObject store = byId("stores", optInt(q, "idShop", -1));
			if (store != null) {
				JSONObject row = new JSONObject(store.toString()).put("seller", sellerName(store.getInt("seller_id")))
						.put("image_url", base + "img/prodejci/" + store.getInt("seller_id") + ".png");
				row.remove("title");
				rows.add(row);
			}
			return new JSONArray(rows);
		case "ajax_prodejny_load_mesta":
			Set<String> cities = new TreeSet<String>();
			for (JSONObject s : list("stores")) {
				if (opt(q, "idSeller").isEmpty() || s.getInt("seller_id") == optInt(q, "idSeller", -1)) cities.add(s.getString("city"));
			}
			for (String c : cities) rows.add(new JSONObject().put("name", c));
			return new JSONArray(rows);
		case "ajax_prodejci_load":
			for (JSONObject s : list("sellers")) {
				rows.add(new JSONObject(s.toString()).put("image_url", base + "img/prodejci/" + s.getInt("id") + ".png"));
			}
			return new JSONArray(rows);
		case "ajax_log_favorite_add":
		case "ajax_log_favorite_remove":
			String installation = String.valueOf(q.get("device_id"));
			favourites.putIfAbsent(installation, Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>()));
			int sellerId = Integer.parseInt(q.get("seller_id"));
			if (ctrl.endsWith("add")) favourites.get(installation).add(sellerId);
			else favourites.get(installation).remove(sellerId);
			return new JSONArray();
		case "ajax_kategorie_load":
			for (JSONObject c : list("categories")) {
				if (optInt(q, "idCategoryGroup", -1) == -1 || c.getInt("id_category_group") == optInt(q, "idCategoryGroup", -1)) rows.add(c);
			}
			return new JSONArray(rows);
		case "ajax_kategorie_load_skupiny":
			return data.getJSONArray("category_groups");
		default:
			return null;
		}
	}

	private JSONObject leafletRow(JSONObject leaflet, double lat, double lon) throws JSONException {
		JSONObject nearest = nearestStore(leaflet.getJSONArray("stores"), lat, lon);
		return new JSONObject().put("id", leaflet.getInt("id")).put("title", leaflet.getString("title"))
				.put("image_url", base + "letaky/" + leaflet.getInt("id") + "/s1.png")
				.put("valid", leaflet.getString("valid")).put("seller", sellerName(leaflet.getInt("seller_id")))
				.put("lat", nearest.getDouble("lat")).put("lon", nearest.getDouble("lon"))
				.put("distance", distance(nearest, lat, lon)).put("page_count", leaflet.getInt("pages"))
				.put("from", leaflet.getString("from"));
	}

	private JSONObject productRow(JSONObject product, double lat, double lon) throws JSONException {
		double regular = product.getDouble("price_regular");
		Object action = product.get("price_action");
		return new JSONObject().put("id", product.getInt("id")).put("title", product.getString("name"))
				.put("image_url", base + "img/zbozi/" + product.getInt("id") + ".png")
				.put("price", action + " " + product.getString("currency")).put("price_action", action)
				.put("valid", product.getString("valid")).put("seller", sellerName(product.getInt("seller_id")))
				.put("distance", distance(nearestStore(product.getJSONArray("stores"), lat, lon), lat, lon))
				.put("discount_abs", regular - product.getDouble("price_action"))
				.put("discount_rel", Math.round(100 * (regular - product.getDouble("price_action")) / regular));
	}

	private JSONObject nearestStore(JSONArray storeIds, double lat, double lon) throws JSONException {
		JSONObject nearest = null;
		for (int id : ids(storeIds)) {
			JSONObject store = byId("stores", id);
			if (nearest == null || distance(store, lat, lon) < distance(nearest, lat, lon)) nearest = store;
		}
		return nearest;
	}

	/** Great-circle distance in km to one decimal, or 0 when the position is unknown (0, 0). */
	private static double distance(JSONObject place, double lat, double lon) throws JSONException {
		if (lat == 0 && lon == 0) return 0;
		double dLat = Math.toRadians(place.getDouble("lat") - lat);
		double dLon = Math.toRadians(place.getDouble("lon") - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(place.getDouble("lat"))) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return Math.round(10 * 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))) / 10.0;
	}

	private static void sort(List<JSONObject> rows, final String key, final boolean descending) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key), y = b.opt(key);
				int c = x instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
						: String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
				return descending ? -c : c;
			}
		});
	}

	private static JSONArray page(List<JSONObject> rows, Map<String, String> q) {
		int start = Math.min(rows.size(), optInt(q, "start", 0));
		long end = Math.min(rows.size(), (long) start + optInt(q, "count", Integer.MAX_VALUE));
		return new JSONArray(rows.subList(start, (int) end));
	}

	private List<JSONObject> list(String name) throws JSONException {
		JSONArray array = data.getJSONArray(name);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
		return result;
	}

	private JSONObject byId(String name, int id) throws JSONException {
		for (JSONObject o : list(name)) {
			if (o.getInt("id") == id) return o;
		}
		return null;
	}

	private JSONObject byIdOrEmpty(String name, int id) throws JSONException {
		JSONObject o = byId(name, id);
		return o == null ? new JSONObject() : o;
	}

	private String sellerName(int id) throws JSONException {
		return byId("sellers", id).getString("name");
	}

	private static Set<Integer> ids(String commaList) {
		Set<Integer> ids = new TreeSet<Integer>();
		for (String id : commaList.split(",")) {
			if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
		}
		return ids;
	}

	private static Set<Integer> ids(JSONArray array) throws JSONException {
		Set<Integer> ids = new TreeSet<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) ids.add(array.getInt(i));
		return ids;
	}

	/** A PNG of one colour, taken from the path; page images are larger than thumbnails. */
	private static byte[] placeholder(String path) throws IOException {
		boolean page = path.matches(".*/l\\d+\\.png");
		BufferedImage image = new BufferedImage(page ? 300 : 90, page ? 400 : 120, BufferedImage.TYPE_INT_RGB);
		int colour = (path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, colour);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
