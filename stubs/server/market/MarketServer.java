// Stands in for the marketplace's REST server (service/retrofit/RemoteServices.java): accounts,
// products with their images, paging as each caller counts it, search, comments, cart, push
// tokens and the info pages. State lives in memory and is seeded from stubs/server/seed.json.
package market;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.Catalog;
import com.vn.bridara.model.Comment;
import com.vn.bridara.model.Location;
import com.vn.bridara.model.Product;
import com.vn.bridara.model.Topic;
import com.vn.bridara.model.ext.ImageOb;
import com.vn.bridara.model.ext.Search;

public class MarketServer {

	public static final int PORT = 8089;
	private static final String SEED = "stubs/server/seed.json";
	private static final String CHAT_SCRIPT = "stubs/xmpp/account.sh";
	private static final File IMAGES = new File("target/server-images");
	private static final Map<String, String> PAGES = new HashMap<String, String>();
	private static final Object NOT_FOUND = new Object();

	static {
		PAGES.put("/pages/policy.html", "<h1>Policy</h1><p>Post only goods you own. Posts are checked before they are shown.</p>");
		PAGES.put("/pages/help.html", "<h1>Help</h1><p>Browse the catalogs, open a product to call, text or chat with its seller, and post your own goods from the menu.</p>");
		PAGES.put("/pages/contact.html", "<h1>Contact</h1><p>Write to support@example.com.</p>");
	}

	/** The shape of seed.json. */
	static class Seed {
		List<Catalog> catalogs;
		List<Topic> topics;
		List<Location> locations;
		List<Account> accounts;
		List<Product> products;
	}

	private final Gson gson = new Gson();
	private HttpServer server;
	private String imageUrl;
	private Seed data;
	// Comments by product id, and push tokens by imei.
	private final Map<Integer, List<Comment>> comments = new HashMap<Integer, List<Comment>>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private int nextProductId;

	public static MarketServer start(int port) throws IOException {
		MarketServer market = new MarketServer();
		// A server stopped just before may hold the port for a moment longer.
		for (int tries = 1; market.server == null; tries++) {
			try {
				market.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (tries == 50) {
					throw e;
				}
				LockSupport.parkNanos(100000000L);
			}
		}
		market.imageUrl = "http://127.0.0.1:" + market.server.getAddress().getPort() + "/images/";
		market.load();
		market.server.createContext("/", market::handle);
		market.server.start();
		log("listening on " + market.server.getAddress());
		return market;
	}

	public void stop() {
		server.stop(0);
	}

	/** The push token last saved for this imei (push/savetokens), for the tests to read. */
	public String token(String imei) {
		return tokens.get(imei);
	}

	/** Runs until killed, on port 8089 or the one given. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
	}

	private void load() throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(SEED).toPath()), StandardCharsets.UTF_8)) {
			data = gson.fromJson(reader, Seed.class);
		}
		IMAGES.mkdirs();
		long now = System.currentTimeMillis();
		for (int i = 0; i < data.products.size(); i++) {
			Product p = data.products.get(i);
			List<String> urls = new ArrayList<String>();
			for (String name : p.getUrls()) {
				File file = new File(IMAGES, name);
				if (!file.exists()) {
					// A seed image is a solid rectangle of the colour its name spells, e.g. e53935.png.
					BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
					Graphics g = image.getGraphics();
					g.setColor(new Color(Integer.parseInt(name.substring(0, 6), 16)));
					g.fillRect(0, 0, 320, 240);
					ImageIO.write(image, "png", file);
				}
				urls.add(imageUrl + name);
			}
			p.setUrls(urls);
			set(p, "thumb", urls.get(0));
			set(p, "accountId", accountId(account(p.getUserName())));
			// Seed products are an hour apart, the last one the newest.
			set(p, "createdDate", now - (data.products.size() - i) * 3600000L);
			nextProductId = Math.max(nextProductId, p.getId() + 1);
		}
		// The sellers get their chat accounts in the background, so that start() does not wait.
		final List<Account> seeded = new ArrayList<Account>(data.accounts);
		Thread chat = new Thread(() -> {
			for (Account a : seeded) {
				chatAccount(a.getUsername(), a.getPassword());
			}
		});
		chat.setDaemon(true);
		chat.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath();
			log(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path.startsWith("/images/")) {
				File file = new File(IMAGES, path.substring("/images/".length()));
				if (file.isFile()) {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
			} else if (PAGES.containsKey(path)) {
				String html = "<html><body>" + PAGES.get(path) + "</body></html>";
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				Object reply = reply(path, q, body);
				if (reply == NOT_FOUND) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					// A null reply is an empty body, which the client's Gson reads as null.
					byte[] json = reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
					send(ex, 200, "application/json; charset=UTF-8", json);
				}
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object reply(String path, Map<String, String> q, String body) throws IOException {
		switch (path) {
		case "/ws/account/register":
			return register(gson.fromJson(body, Account.class));
		case "/ws/account/facebook/register":
			return registerByFb(gson.fromJson(body, Account.class));
		case "/ws/account/login":
			return login(q.get("u"), q.get("p"));
		case "/ws/account/upload_profile":
			return updateProfile(gson.fromJson(body, Account.class));
		case "/ws/account/support/newpassword":
			return resetPassword(q.get("email"));
		case "/ws/account/signout":
			tokens.remove(q.get("imei"));
			return 1;
		case "/ws/push/savetokens":
			tokens.put(q.get("imei"), q.get("t"));
			return 1;
		case "/ws/products/upload_product":
			return postProduct(gson.fromJson(body, Product.class), q.get("u"));
		case "/ws/products/update":
			return updateProduct(gson.fromJson(body, Product.class), q.get("u"));
		case "/ws/products/remove":
			return removeProduct(num(q, "id"), q.get("u"));
		case "/ws/products/goods_upload": {
			// The owner list counts like the grids below, and shows unapproved products too.
			String u = q.get("u");
			return views(page(find(p -> p.getUserName().equalsIgnoreCase(u)), num(q, "b") - 1, num(q, "e") - num(q, "b")));
		}
		case "/ws/products/detail":
			return detail(num(q, "id"), q.get("u"), num(q, "b"), num(q, "e"));
		// The grids send b = 0 first, then b = count + 1, and e = b + 20: b is 1-based.
		case "/ws/products/findbycatalog": {
			int c = num(q, "c");
			return views(page(find(p -> p.isApproval() && p.getCatalogId() == c), num(q, "b") - 1, num(q, "e") - num(q, "b")));
		}
		case "/ws/products/findbytopic": {
			int t = num(q, "t");
			return views(page(find(p -> p.isApproval() && p.getTopicId() == t), num(q, "b") - 1, num(q, "e") - num(q, "b")));
		}
		case "/ws/products/sameauthor": {
			int id = num(q, "id");
			return views(page(find(p -> p.isApproval() && p.getAccountId() == id), num(q, "b") - 1, num(q, "e") - num(q, "b")));
		}
		case "/ws/products/neerby":
			return nearby(q);
		case "/ws/products/search/advanced":
			return search(gson.fromJson(body, Search.class), num(q, "b"), num(q, "e"));
		case "/ws/products/cart": {
			List<Integer> ids = gson.fromJson(body, new TypeToken<List<Integer>>() {}.getType());
			return views(find(p -> p.isApproval() && ids.contains(p.getId())));
		}
		case "/ws/products/comment/inbox": {
			String u = q.get("u");
			return views(find(p -> p.getUserName().equalsIgnoreCase(u) && comments.containsKey(p.getId())));
		}
		case "/ws/comment/post":
			return postComment(q.get("u"), q.get("c"), num(q, "p"), num(q, "r"));
		case "/ws/comment/product": {
			// Comments are kept in the order they were posted; the newest comes first.
			List<Comment> list = new ArrayList<Comment>(comments.getOrDefault(num(q, "id"), new ArrayList<Comment>()));
			Collections.reverse(list);
			return list;
		}
		case "/ws/catalog/findall":
			for (Catalog catalog : data.catalogs) {
				set(catalog, "products", views(page(find(p -> p.isApproval() && p.getCatalogId() == catalog.getId()), 0, 2)));
			}
			return data.catalogs;
		case "/ws/topics/findall":
			return data.topics;
		case "/ws/location/all":
			return data.locations;
		case "/admin/approve": {
			Product p = product(num(q, "id"));
			if (p == null) {
				return -1;
			}
			p.setApproval(true);
			return 1;
		}
		default:
			return NOT_FOUND;
		}
	}

	// Accounts

	private int register(Account account) {
		if (account == null || empty(account.getUsername()) || empty(account.getPassword())) {
			return -1;
		}
		if (account(account.getUsername()) != null) {
			return 2;
		}
		if (!empty(account.getEmail()) && accountByEmail(account.getEmail()) != null) {
			return 0;
		}
		account.setActive(true);
		data.accounts.add(account);
		chatAccount(account.getUsername(), account.getPassword());
		return 1;
	}

	private Account registerByFb(Account account) {
		Account known = account(account.getUsername());
		if (known != null) {
			return known;
		}
		account.setSocial(true);
		data.accounts.add(account);
		chatAccount(account.getUsername(), account.getPassword());
		return account;
	}

	private Account login(String user, String password) {
		Account account = account(user);
		if (account == null) {
			return null;
		}
		if (!account.getPassword().equals(password)) {
			Account wrong = new Account();
			set(wrong, "error", -1);
			return wrong;
		}
		return account;
	}

	private int updateProfile(Account changed) {
		Account account = account(changed.getUsername());
		if (account == null) {
			return -1;
		}
		// The client sends no email when the stored one is kept.
		if (!empty(changed.getEmail())) {
			Account owner = accountByEmail(changed.getEmail());
			if (owner != null && owner != account) {
				return 0;
			}
			account.setEmail(changed.getEmail());
		}
		account.setFirstname(changed.getFirstname());
		account.setLastname(changed.getLastname());
		account.setPhone(changed.getPhone());
		account.setAddress(changed.getAddress());
		account.setBirth_date(changed.getBirth_date());
		account.setBrithDay(changed.getBrithDay());
		account.setLocationId(changed.getLocationId());
		if (!empty(changed.getPassword()) && !changed.getPassword().equals(account.getPassword())) {
			account.setPassword(changed.getPassword());
			chatAccount(account.getUsername(), account.getPassword());
		}
		return 1;
	}

	private int resetPassword(String email) {
		if (empty(email) || accountByEmail(email) == null) {
			return 0;
		}
		// There is no mail server: the request is only logged.
		log("a new password would be mailed to " + email);
		return 1;
	}

	private Account account(String user) {
		for (Account a : data.accounts) {
			if (a.getUsername().equalsIgnoreCase(user)) {
				return a;
			}
		}
		return null;
	}

	private Account accountByEmail(String email) {
		for (Account a : data.accounts) {
			if (email.equalsIgnoreCase(a.getEmail())) {
				return a;
			}
		}
		return null;
	}

	/** An account's id is its position in the list plus one. */
	private int accountId(Account account) {
		return data.accounts.indexOf(account) + 1;
	}

	/** Creates the chat account or sets its password, through the chat server's script. */
	private static void chatAccount(String user, String password) {
		if (!new File(CHAT_SCRIPT).isFile()) {
			log("no " + CHAT_SCRIPT + ", chat account " + user + " not made");
			return;
		}
		try {
			Process process = new ProcessBuilder("bash", CHAT_SCRIPT, user, password).inheritIO().start();
			if (process.waitFor() != 0) {
				log("chat account " + user + ": " + CHAT_SCRIPT + " exited with " + process.exitValue());
			}
		} catch (IOException | InterruptedException e) {
			log("chat account " + user + ": " + e);
		}
	}

	// Products

	private Product postProduct(Product product, String user) throws IOException {
		Account account = account(user);
		if (account == null) {
			return null;
		}
		product.setId(nextProductId++);
		product.setUserName(account.getUsername());
		product.setApproval(false);
		product.setUrls(saveImages(product, new ArrayList<String>()));
		set(product, "thumb", product.getUrls().isEmpty() ? null : product.getUrls().get(0));
		set(product, "accountId", accountId(account));
		set(product, "createdDate", System.currentTimeMillis());
		data.products.add(product);
		return view(product);
	}

	private int updateProduct(Product changed, String user) throws IOException {
		Product product = product(changed.getId());
		if (product == null || !product.getUserName().equalsIgnoreCase(user)) {
			return -1;
		}
		// The client sends the whole product with only its new images: keep what the server owns.
		changed.setUserName(product.getUserName());
		changed.setApproval(product.isApproval());
		changed.setUrls(saveImages(changed, product.getUrls()));
		set(changed, "thumb", changed.getUrls().isEmpty() ? null : changed.getUrls().get(0));
		set(changed, "accountId", product.getAccountId());
		set(changed, "createdDate", product.getCreatedDate());
		set(changed, "countView", product.getCountView());
		data.products.set(data.products.indexOf(product), changed);
		return 1;
	}

	private int removeProduct(int id, String user) {
		Product product = product(id);
		if (product == null || !product.getUserName().equalsIgnoreCase(user)) {
			return -1;
		}
		data.products.remove(product);
		comments.remove(id);
		return 1;
	}

	/** Writes the product's Base64 images under target/server-images and returns urls plus theirs. */
	private List<String> saveImages(Product product, List<String> urls) throws IOException {
		List<String> all = new ArrayList<String>(urls);
		@SuppressWarnings("unchecked")
		List<ImageOb> images = (List<ImageOb>) get(product, "images");
		if (images != null) {
			for (ImageOb image : images) {
				String name = "p" + product.getId() + "_" + System.nanoTime() + "." + (empty(image.type) ? "jpg" : image.type);
				Files.write(new File(IMAGES, name).toPath(), Base64.getMimeDecoder().decode(image.baseImage64));
				all.add(imageUrl + name);
			}
		}
		product.setImages(null);
		return all;
	}

	private Product detail(int id, String user, int begin, int end) {
		Product product = product(id);
		if (product == null || !product.isApproval() && !product.getUserName().equalsIgnoreCase(user)) {
			return null;
		}
		set(product, "countView", product.getCountView() + 1);
		Product reply = view(product);
		set(reply, "productSameType", views(page(find(p -> p.isApproval() && p.getTopicId() == product.getTopicId()
				&& p != product), begin, end - begin)));
		return reply;
	}

	/** b is 1-based and e a count; without a position (0, 0) the newest come first. */
	private List<Product> nearby(Map<String, String> q) {
		int c = num(q, "c");
		int t = num(q, "t");
		double r = Double.parseDouble(q.get("r"));
		double lat = Double.parseDouble(q.get("lat"));
		double lon = Double.parseDouble(q.get("lon"));
		boolean located = lat != 0 || lon != 0;
		List<Product> found = find(p -> p.isApproval() && (c <= 0 || p.getCatalogId() == c) && (t <= 0 || p.getTopicId() == t)
				&& (!located || km(lat, lon, p.getLatitude(), p.getLongitude()) <= r));
		if (located) {
			found.sort(Comparator.comparingDouble(p -> km(lat, lon, p.getLatitude(), p.getLongitude())));
		}
		return views(page(found, num(q, "b") - 1, num(q, "e")));
	}

	/** b is 0-based and e a count; a filter of -1 means any. */
	private List<Product> search(Search s, int begin, int count) {
		String name = s.name == null ? "" : s.name.toLowerCase();
		return views(page(find(p -> p.isApproval() && p.getName().toLowerCase().contains(name)
				&& (s.catalogId <= 0 || p.getCatalogId() == s.catalogId)
				&& (s.topicId <= 0 || p.getTopicId() == s.topicId)
				&& (s.locationId <= 0 || p.getLocationId() == s.locationId)), begin, count));
	}

	private Product product(int id) {
		for (Product p : data.products) {
			if (p.getId() == id) {
				return p;
			}
		}
		return null;
	}

	/** The products that pass, newest first (the list is kept in the order they were made). */
	private List<Product> find(Predicate<Product> test) {
		List<Product> found = new ArrayList<Product>();
		for (int i = data.products.size() - 1; i >= 0; i--) {
			if (test.test(data.products.get(i))) {
				found.add(data.products.get(i));
			}
		}
		return found;
	}

	private static <T> List<T> page(List<T> list, int offset, int count) {
		int from = Math.min(Math.max(offset, 0), list.size());
		return new ArrayList<T>(list.subList(from, Math.min(from + Math.max(count, 0), list.size())));
	}

	/** A copy of the product as the client sees it, with countCmd and rate from its comments. */
	private Product view(Product product) {
		Product copy = gson.fromJson(gson.toJson(product), Product.class);
		List<Comment> list = comments.getOrDefault(product.getId(), new ArrayList<Comment>());
		float sum = 0;
		for (Comment c : list) {
			sum += c.getRate();
		}
		set(copy, "countCmd", list.size());
		set(copy, "rate", list.isEmpty() ? 0f : sum / list.size());
		return copy;
	}

	private List<Product> views(List<Product> products) {
		List<Product> copies = new ArrayList<Product>();
		for (Product p : products) {
			copies.add(view(p));
		}
		return copies;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	// Comments

	private int postComment(String user, String content, int productId, int rate) {
		if (product(productId) == null || empty(user)) {
			return -1;
		}
		Comment comment = new Comment();
		set(comment, "author", user);
		set(comment, "content", content);
		set(comment, "rate", (float) rate);
		set(comment, "createdDate", System.currentTimeMillis());
		comments.computeIfAbsent(productId, k -> new ArrayList<Comment>()).add(comment);
		return 1;
	}

	// Plumbing

	/** Sets a model field that has no setter; the field names are the JSON keys. */
	private static void set(Object o, String field, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Object o, String field) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private static int num(Map<String, String> q, String key) {
		return Integer.parseInt(q.get(key));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private static void log(String message) {
		System.out.println("MarketServer: " + message);
	}
}
