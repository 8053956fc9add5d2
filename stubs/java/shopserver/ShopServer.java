package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the shop's server (the real one cannot be had), answering the app's requests.
 * The JDK's HTTP server on localhost: form-encoded POSTs to /api/&lt;endpoint&gt; answered with
 * {"commandResult": {success, message, data}, "message"}, and two GET pages (/return-policy,
 * /mobilepayment). State lives in memory, seeded from stubs/shop-data.json at each start; every
 * answer is computed from it. The SMS gateway prints "OTP &lt;phone&gt; &lt;code&gt;" on standard
 * output and the payment page never marks an order paid. Requests are served one at a time.
 */
public class ShopServer {

    /** A successful answer: its message and its data. */
    private record Ok(String message, Object data) {}

    /** Thrown by a handler to answer success 0 with this message. */
    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private interface Handler { Ok handle(Map<String, String> p) throws Exception; }

    private final HttpServer http;
    private final int port;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();

    private final JSONObject merchant;
    private final JSONArray shops, pincodes, coupons, groups, collections, home, subsubcategories;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Model id to model; each model also holds its "productid". */
    private final Map<String, JSONObject> models = new HashMap<>();
    private final Map<String, JSONObject> customers = new LinkedHashMap<>();
    /** Customer id to cart: model id to quantity, in the order added. */
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, String> liveCodes = new HashMap<>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private int lastId = 1000;

    private ShopServer(int port, JSONObject seed) throws IOException, JSONException {
        this.port = port;
        merchant = seed.getJSONObject("merchant");
        shops = seed.getJSONArray("shops");
        pincodes = seed.getJSONArray("pincodes");
        coupons = seed.getJSONArray("coupons");
        groups = seed.getJSONArray("productgroups");
        collections = seed.getJSONArray("collections");
        home = seed.getJSONArray("home");
        subsubcategories = seed.getJSONArray("subsubcategories");
        for (JSONObject product : list(seed.getJSONArray("products"))) {
            products.put(product.getString("id"), product);
            for (JSONObject model : list(product.getJSONArray("models"))) {
                models.put(model.getString("id"), model.put("productid", product.getString("id")));
            }
        }
        for (JSONObject customer : list(seed.getJSONArray("customers"))) {
            customers.put(customer.getString("id"), customer);
        }
        routes.put("customerOtp", this::customerOtp);
        routes.put("registerCustomer", this::registerCustomer);
        routes.put("passwordReset", this::passwordReset);
        routes.put("changePassword", this::changePassword);
        routes.put("login", this::login);
        routes.put("contactus", this::contactUs);
        routes.put("mobileHome", this::home);
        routes.put("mobileviewallproducts", this::collection);
        routes.put("mobileviewadd", this::productGroup);
        routes.put("mobilecategoryproducts", this::categoryProducts);
        routes.put("mobileCategories", this::categories);
        routes.put("mobileProductDetail", this::productDetail);
        routes.put("mobileSearch", this::search);
        routes.put("mobileViewCart", p -> new Ok("", new JSONObject().put("product", cartProducts(customer(p)))));
        routes.put("mobileaddtocart", p -> setQuantity(p, "productmodelid", num(p.get("quantity")), true));
        routes.put("mobileupdatecart", p -> setQuantity(p, "productmodelid", num(p.get("quantity")), false));
        routes.put("mobileremovecart", p -> setQuantity(p, "productidmodelid", 0, false));
        routes.put("getCustomerAddress", this::addresses);
        routes.put("addCustomerAddress", this::saveAddress);
        routes.put("removeCustomerAddress", this::removeAddress);
        routes.put("mobileCheckoutData", this::checkoutData);
        routes.put("checkout", this::checkout);
        routes.put("myOrders", this::myOrders);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server with fresh state from stubs/shop-data.json (relative to the working directory). */
    public static ShopServer start(int port) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Path.of("stubs", "shop-data.json")), StandardCharsets.UTF_8);
        ShopServer server = new ShopServer(port, new JSONObject(text));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code made for this phone (what the SMS would have said), or null. */
    public String otp(String phone) {
        return sentCodes.get(phone);
    }

    /** Runs on the port in args[0] (default 8089) until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Shop server stand-in on http://localhost:" + port + "/api/");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "text/html; charset=utf-8", body;
        try {
            if (path.startsWith("/api/") && routes.containsKey(path.substring(5))) {
                type = "application/json; charset=utf-8";
                if (!ex.getRequestMethod().equals("POST")) {
                    status = 405;
                    body = "POST only";
                } else {
                    body = answer(routes.get(path.substring(5)), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
            } else if (path.equals("/return-policy")) {
                body = page("Return policy", escape(merchant.getString("returnpolicy")));
            } else if (path.equals("/mobilepayment")) {
                body = paymentPage(form(ex.getRequestURI().getRawQuery()));
            } else {
                status = 404;
                body = "Not found";
            }
        } catch (Exception e) {
            status = 500;
            body = "Server error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Handler handler, Map<String, String> p) throws Exception {
        String merchantId = p.containsKey("merchantid") ? p.get("merchantid") : p.get("vendordid");
        try {
            if (merchantId != null && !merchantId.equals(merchant.getString("id"))) throw new Fail("Unknown merchant");
            Ok ok = handler.handle(p);
            return envelope(1, ok.message(), ok.data());
        } catch (Fail fail) {
            return envelope(0, fail.getMessage(), new JSONObject());
        }
    }

    private static String envelope(int success, String message, Object data) throws JSONException {
        JSONObject result = new JSONObject().put("success", success).put("message", message).put("data", data);
        return new JSONObject().put("commandResult", result).put("message", message).toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
        }
        return params;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String paymentPage(Map<String, String> q) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getString("orderCode").equals(q.get("ordercode"))) {
                return page("Payment", "Order " + escape(order.getString("orderCode")) + ", amount &#8377; "
                        + order.getString("amount") + ", status: " + order.getString("status")
                        + ".</p><p>This is a stand-in for the payment gateway: no payment can be made here.");
            }
        }
        return page("Payment", "Unknown order.");
    }

    // ---- small helpers ----

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject o : list(array)) if (o.getString(key).equals(value)) return o;
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String next() {
        return String.valueOf(++lastId);
    }

    private void newCode(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        liveCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("OTP " + phone + " " + code);
    }

    /** The customer named by customerid; fails when there is none. */
    private JSONObject customer(Map<String, String> p) {
        JSONObject c = customers.get(p.getOrDefault("customerid", ""));
        if (c == null) throw new Fail("Please log in first");
        return c;
    }

    private JSONObject byPhone(String phone) throws JSONException {
        for (JSONObject c : customers.values()) if (c.getString("phone").equals(phone)) return c;
        return null;
    }

    private Map<String, Integer> cart(JSONObject customer) throws JSONException {
        return carts.computeIfAbsent(customer.getString("id"), k -> new LinkedHashMap<>());
    }

    /** Image folders are relative: the app puts its own image address in front. */
    private String imagePath(String folder) {
        return folder + "/";
    }

    // ---- products ----

    /** What one order may hold of a model: its max_order_qty, or less when stock is lower. */
    private static int limit(JSONObject model) throws JSONException {
        return Math.min(model.getInt("max_order_qty"), model.getInt("stock"));
    }

    /** A product as the app's lists read it (id, name, image, prices, model_id, cart fields, coupon_info), for one model, with cart fields for the customer (may be null). */
    private JSONObject product(JSONObject product, JSONObject model, JSONObject customer) throws JSONException {
        Integer inCart = customer == null ? null : cart(customer).get(model.getString("id"));
        JSONArray offers = new JSONArray();
        for (JSONObject c : list(coupons)) {
            if (contains(c.getJSONArray("products"), product.getString("id"))) {
                offers.put(new JSONObject().put("couponcode", c.getString("couponcode")).put("description", c.getString("description")));
            }
        }
        return new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
                .put("image", product.getString("image")).put("modelmrp", model.getString("mrp"))
                .put("productsaleprice", model.getString("price")).put("model_id", model.getString("id"))
                .put("iscartadded", inCart == null ? JSONObject.NULL : "1")
                .put("cartqty", inCart == null ? JSONObject.NULL : String.valueOf(inCart))
                .put("max_order_qty", String.valueOf(limit(model))).put("coupon_info", offers);
    }

    /** Products as listed (first model each) for the customer named in the request, if any. */
    private JSONArray productList(Iterable<JSONObject> list, Map<String, String> p) throws JSONException {
        JSONObject customer = customers.get(p.getOrDefault("customerid", ""));
        JSONArray out = new JSONArray();
        for (JSONObject product : list) out.put(product(product, product.getJSONArray("models").getJSONObject(0), customer));
        return out;
    }

    private List<JSONObject> productsById(JSONArray ids) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) out.add(products.get(ids.getString(i)));
        return out;
    }

    private JSONArray cartProducts(JSONObject customer) throws JSONException {
        JSONArray out = new JSONArray();
        for (String modelId : cart(customer).keySet()) {
            JSONObject model = models.get(modelId);
            out.put(product(products.get(model.getString("productid")), model, customer));
        }
        return out;
    }

    // ---- sign-up, log-in, passwords ----

    private Ok customerOtp(Map<String, String> p) throws JSONException {
        String phone = p.getOrDefault("phone", "");
        if (phone.isEmpty()) throw new Fail("Please enter your mobile number");
        if (byPhone(phone) != null) throw new Fail("This mobile number is already registered");
        newCode(phone);
        return new Ok("OTP sent to " + phone, new JSONObject());
    }

    private Ok registerCustomer(Map<String, String> p) throws JSONException {
        String phone = p.getOrDefault("phone", ""), password = p.getOrDefault("password", "");
        if (byPhone(phone) != null) throw new Fail("This mobile number is already registered");
        if (p.getOrDefault("otp", "").isEmpty() || !p.get("otp").equals(liveCodes.get(phone))) throw new Fail("Wrong OTP");
        if (password.isEmpty()) throw new Fail("Please enter a password");
        liveCodes.remove(phone);
        JSONObject c = new JSONObject().put("id", next()).put("name", "").put("email", "").put("phone", phone)
                .put("password", password).put("wallet", 0).put("addresses", new JSONArray());
        customers.put(c.getString("id"), c);
        return new Ok("Registered successfully", new JSONObject().put("user", new JSONObject().put("Id", c.getString("id"))));
    }

    private Ok passwordReset(Map<String, String> p) throws JSONException {
        String phone = p.getOrDefault("phone", "");
        if (byPhone(phone) == null) throw new Fail("This mobile number is not registered");
        newCode(phone);
        return new Ok("OTP sent to " + phone, new JSONObject());
    }

    private Ok changePassword(Map<String, String> p) throws JSONException {
        String phone = p.getOrDefault("phone", ""), password = p.getOrDefault("newpassword", "");
        JSONObject c = byPhone(phone);
        if (c == null || p.getOrDefault("otp", "").isEmpty() || !p.get("otp").equals(liveCodes.get(phone))) throw new Fail("Wrong OTP");
        if (password.isEmpty()) throw new Fail("Please enter a new password");
        liveCodes.remove(phone);
        c.put("password", password);
        return new Ok("Password changed", new JSONObject());
    }

    private Ok login(Map<String, String> p) throws JSONException {
        JSONObject c = byPhone(p.getOrDefault("phone", ""));
        if (c == null || !c.getString("password").equals(p.get("password"))) throw new Fail("Wrong mobile number or password");
        c.put("logintoken", Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime()));
        JSONObject user = new JSONObject();
        for (String key : new String[]{"name", "email", "phone", "logintoken"}) user.put(key, c.getString(key));
        return new Ok("Logged in", new JSONObject().put("user", user.put("Id", c.getString("id"))));
    }

    // ---- shop, home and product lists ----

    private Ok contactUs(Map<String, String> p) throws JSONException {
        JSONArray info = new JSONArray(), others = new JSONArray();
        JSONObject contact = new JSONObject().put("email", merchant.getString("email")).put("phone", merchant.getString("phone"));
        for (JSONObject shop : list(shops)) {
            info.put(new JSONObject().put("shopname", shop.getString("shopname")).put("merchantid", contact));
            if (info.length() > 1) others.put(address(shop));
        }
        return new Ok("", new JSONObject().put("vendorAdd", address(shops.getJSONObject(0)))
                .put("vendorinfo", info).put("vendorOtherAdd", others));
    }

    private static JSONObject address(JSONObject shop) throws JSONException {
        JSONObject a = new JSONObject();
        for (String key : new String[]{"address", "cityname", "statename", "pincode"}) a.put(key, shop.getString(key));
        return a;
    }

    private JSONObject findCollection(String id) throws JSONException {
        JSONObject c = find(collections, "collectiondetailid", id);
        if (c == null) throw new Fail("No such collection");
        return c;
    }

    /** An ad of an ad collection, with the fields CollectionActivity and Collection2ndActivity read. */
    private JSONObject ad(JSONObject collection, JSONObject ad) throws JSONException {
        JSONArray group = find(groups, "id", ad.getString("productgroupid")).getJSONArray("products");
        return new JSONObject().put("id", ad.getString("id")).put("image", ad.getString("image"))
                .put("adname", ad.getString("adname")).put("adoffer", ad.getString("adoffer"))
                .put("colid", collection.getString("collectiondetailid"))
                .put("collectiondetailid", collection.getString("collectiondetailid"))
                .put("collectionmasterid", collection.getString("collectionmasterid"))
                .put("colproductid", group.length() > 0 ? group.getString(0) : "")
                .put("productgroupid", ad.getString("productgroupid"));
    }

    private Ok home(Map<String, String> p) throws JSONException {
        JSONArray sections = new JSONArray();
        for (JSONObject row : list(home)) {
            JSONObject c = findCollection(row.getString("collectiondetailid"));
            JSONArray items = new JSONArray();
            if (c.has("products")) {
                for (JSONObject product : productsById(c.getJSONArray("products"))) {
                    items.put(new JSONObject().put("productid", product.getString("id")).put("productname", product.getString("name"))
                            .put("productimage", product.getString("image"))
                            .put("productsaleprice", product.getJSONArray("models").getJSONObject(0).getString("price")));
                }
            } else {
                for (JSONObject ad : list(c.getJSONArray("ads"))) {
                    items.put(new JSONObject().put("adimage", ad.getString("image")).put("adname", ad.getString("adname"))
                            .put("productgroupid", ad.getString("productgroupid")));
                }
            }
            sections.put(new JSONObject().put("viewtype", row.getInt("viewtype")).put("categoryname", c.getString("name"))
                    .put("collectiondetailid", c.getString("collectiondetailid")).put("type", c.getString("type"))
                    .put("imagepath", c.has("products") ? "products/" : "ads/").put("colitems", items));
        }
        return new Ok("", new JSONObject().put("sections", sections));
    }

    private Ok collection(Map<String, String> p) throws JSONException {
        JSONObject c = findCollection(p.getOrDefault("collectiondetailid", ""));
        JSONArray ads = new JSONArray();
        if (c.has("ads")) for (JSONObject ad : list(c.getJSONArray("ads"))) ads.put(ad(c, ad));
        JSONArray listed = c.has("products") ? productList(productsById(c.getJSONArray("products")), p) : new JSONArray();
        return new Ok("", new JSONObject().put("imagepath", imagePath(c.has("ads") ? "ads" : "products"))
                .put("ads", ads).put("product", listed));
    }

    private Ok productGroup(Map<String, String> p) throws JSONException {
        JSONObject group = find(groups, "id", p.getOrDefault("productgroupid", ""));
        if (group == null) throw new Fail("No such product group");
        return new Ok("", new JSONObject().put("imagepath", imagePath("products"))
                .put("product", productList(productsById(group.getJSONArray("products")), p)));
    }

    private List<JSONObject> inCategory(String subsubcatId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject product : products.values()) if (product.getString("subsubcatid").equals(subsubcatId)) out.add(product);
        return out;
    }

    /** The sub-sub-categories that have products, by their names in the seed. */
    private Ok categories(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(subsubcategories)) {
            if (!inCategory(c.getString("id")).isEmpty()) out.put(new JSONObject().put("subsubcatid", c.getString("id")).put("name", c.getString("name")));
        }
        return new Ok("", new JSONObject().put("category", out));
    }

    private Ok categoryProducts(Map<String, String> p) throws JSONException {
        List<JSONObject> all = inCategory(p.getOrDefault("subsubcatid", ""));
        if (all.isEmpty()) throw new Fail("No such category");
        int skip = Math.max(0, num(p.getOrDefault("skip", "0"))), offset = num(p.getOrDefault("offset", "32"));
        if (offset < 1) offset = 32;
        List<JSONObject> page = all.subList(Math.min(skip, all.size()), Math.min(skip + offset, all.size()));
        return new Ok("", new JSONObject().put("product", productList(page, p)));
    }

    private Ok productDetail(Map<String, String> p) throws JSONException {
        JSONObject product = products.get(p.getOrDefault("productid", ""));
        if (product == null) throw new Fail("No such product");
        List<JSONObject> similar = inCategory(product.getString("subsubcatid"));
        similar.remove(product);
        JSONObject shown = productList(List.of(product), p).getJSONObject(0);
        return new Ok("", new JSONObject().put("imagepath", imagePath("products")).put("product", shown)
                .put("similar", productList(similar.subList(0, Math.min(6, similar.size())), p)));
    }

    private Ok search(Map<String, String> p) throws JSONException {
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        if (keyword.isEmpty()) throw new Fail("Please enter something to search for");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : products.values()) if (product.getString("name").toLowerCase().contains(keyword)) found.add(product);
        JSONArray out = productList(found, p);
        for (int i = 0; i < out.length(); i++) {
            JSONObject shop = find(shops, "id", found.get(i).getString("shop"));
            out.getJSONObject(i).put("shop_name", shop.getString("shopname")).put("hidecartbutton", !shop.getBoolean("sellsonline"));
        }
        return new Ok(found.isEmpty() ? "No products found" : "", new JSONObject().put("product", out));
    }

    // ---- cart ----

    /**
     * Add (adding to what the cart holds), update (setting it) or remove (quantity 0) one model;
     * answers the customer's whole cart.
     */
    private Ok setQuantity(Map<String, String> p, String modelKey, int quantity, boolean add) throws JSONException {
        JSONObject customer = customer(p);
        JSONObject model = models.get(p.getOrDefault(modelKey, ""));
        if (model == null) throw new Fail("No such product");
        JSONObject product = products.get(model.getString("productid"));
        Map<String, Integer> cart = cart(customer);
        String id = model.getString("id"), message;
        if (modelKey.equals("productidmodelid")) {
            if (cart.remove(id) == null) throw new Fail("This item is not in your cart");
            message = "Removed from cart";
        } else if (quantity == 0 && !add) {
            cart.remove(id);
            message = "Removed from cart";
        } else {
            if (quantity < 1) throw new Fail("Please choose a quantity");
            if (!find(shops, "id", product.getString("shop")).getBoolean("sellsonline")) throw new Fail("This item is sold in the shop only");
            int total = add ? cart.getOrDefault(id, 0) + quantity : quantity;
            if (model.getInt("stock") < 1) throw new Fail("This item is out of stock");
            if (total > model.getInt("stock")) throw new Fail("Only " + model.getInt("stock") + " left in stock");
            if (total > model.getInt("max_order_qty")) throw new Fail("You can order at most " + model.getInt("max_order_qty") + " of this item");
            cart.put(id, total);
            message = add ? "Added to cart" : "Cart updated";
        }
        return new Ok(message, cartProducts(customer));
    }

    // ---- addresses ----

    private JSONObject findAddress(JSONObject customer, String id) throws JSONException {
        JSONObject a = find(customer.getJSONArray("addresses"), "Id", id);
        if (a == null) throw new Fail("No such address");
        return a;
    }

    private Ok addresses(Map<String, String> p) throws JSONException {
        JSONObject customer = customer(p);
        String id = p.getOrDefault("customeraddressid", "");
        JSONArray out = id.isEmpty() ? customer.getJSONArray("addresses") : new JSONArray().put(findAddress(customer, id));
        return new Ok("", new JSONObject().put("address", out));
    }

    private Ok saveAddress(Map<String, String> p) throws JSONException {
        JSONObject customer = customer(p);
        String[][] required = {{"address1", "the address"}, {"city", "the city"}, {"state", "the state"}, {"zipcode", "the pincode"}};
        for (String[] field : required) if (p.getOrDefault(field[0], "").isEmpty()) throw new Fail("Please fill in " + field[1]);
        String id = p.getOrDefault("customeraddressid", "");
        JSONArray all = customer.getJSONArray("addresses");
        JSONObject a = id.isEmpty() ? new JSONObject().put("Id", next()).put("isdefault", all.length() == 0 ? "1" : "0")
                : findAddress(customer, id);
        for (String key : new String[]{"address1", "address2", "city", "state", "zipcode"}) a.put(key, p.getOrDefault(key, ""));
        if (id.isEmpty()) all.put(a);
        return new Ok(id.isEmpty() ? "Address added" : "Address updated", new JSONObject());
    }

    private Ok removeAddress(Map<String, String> p) throws JSONException {
        JSONObject customer = customer(p);
        JSONObject a = findAddress(customer, p.getOrDefault("customeraddressid", ""));
        JSONArray all = customer.getJSONArray("addresses");
        all.remove(list(all).indexOf(a));
        if (a.getString("isdefault").equals("1") && all.length() > 0) all.getJSONObject(0).put("isdefault", "1");
        return new Ok("Address removed", new JSONObject());
    }

    // ---- checkout ----

    /** The sums for a customer's cart: subtotal, coupon, shipping, fast delivery, wallet and payable. */
    private final class Bill {
        int subtotal, discount, shipping, wallet, payable, couponFlag;
        String couponMsg = "";
        JSONObject coupon;
        boolean onPincode, fastHere, pickup;

        Bill(JSONObject customer, String pincode, String code, boolean fast, String method) throws JSONException {
            Map<String, Integer> cart = cart(customer);
            if (cart.isEmpty()) throw new Fail("Your cart is empty");
            for (Map.Entry<String, Integer> line : cart.entrySet()) subtotal += models.get(line.getKey()).getInt("price") * line.getValue();
            JSONObject pin = find(pincodes, "pincode", pincode);
            onPincode = pin != null && merchant.getBoolean("delivers");
            fastHere = onPincode && pin.getBoolean("fastdelivery");
            pickup = method.equals("2") || !onPincode;
            if (!code.isEmpty()) {
                JSONObject c = null;
                for (JSONObject each : list(coupons)) if (each.getString("couponcode").equalsIgnoreCase(code)) c = each;
                if (c == null) {
                    couponMsg = "Coupon " + code + " is not valid";
                } else if (subtotal < c.getInt("minimum")) {
                    couponMsg = "Coupon " + code + " needs an order of at least " + c.getInt("minimum");
                } else if (couponLine(c, cart) == null) {
                    couponMsg = "Coupon " + code + " is not valid for the items in your cart";
                } else {
                    coupon = c;
                    couponFlag = 1;
                    discount = Math.min(c.getInt("discount"), subtotal);
                    couponMsg = "Coupon " + c.getString("couponcode") + " applied";
                }
            }
            if (!pickup && subtotal < merchant.getInt("freeshippingabove")) shipping = merchant.getInt("shippingcharge");
            if (!pickup && fast && fastHere) shipping += merchant.getInt("fastdeliverycharge");
            wallet = Math.min(customer.getInt("wallet"), subtotal - discount + shipping);
            payable = subtotal - discount + shipping - wallet;
        }
    }

    /** The cart line (model id) a coupon is shown on: the first, or the first of its products; null if none fits. */
    private String couponLine(JSONObject coupon, Map<String, Integer> cart) throws JSONException {
        for (String modelId : cart.keySet()) {
            JSONArray only = coupon.getJSONArray("products");
            if (only.length() == 0 || contains(only, models.get(modelId).getString("productid"))) return modelId;
        }
        return null;
    }

    private Ok checkoutData(Map<String, String> p) throws JSONException {
        JSONObject customer = customer(p);
        Bill bill = new Bill(customer, p.getOrDefault("pincode", ""), p.getOrDefault("couponcode", ""),
                p.getOrDefault("fastdelivery", "").equals("1"), p.getOrDefault("deliverymethod", "1"));
        String couponLine = bill.coupon == null ? null : couponLine(bill.coupon, cart(customer));
        JSONArray lines = new JSONArray();
        for (Map.Entry<String, Integer> line : cart(customer).entrySet()) {
            JSONObject model = models.get(line.getKey()), product = products.get(model.getString("productid"));
            JSONObject offer = new JSONObject();
            if (line.getKey().equals(couponLine)) {
                offer.put("flag", "1").put("promo_text", bill.coupon.getString("description")).put("discountvalue", String.valueOf(bill.discount));
            }
            lines.put(new JSONObject().put("id", line.getKey()).put("quantity", String.valueOf(line.getValue()))
                    .put("product_id", product.getString("id")).put("product_model_id", line.getKey())
                    .put("ispicking", "1").put("shiping", bill.onPincode ? "1" : "0").put("cod", "1").put("onlinepayment", "1")
                    .put("productsaleprice", model.getString("price")).put("maximumorderqty", String.valueOf(limit(model)))
                    .put("stock", model.getString("stock")).put("name", product.getString("name"))
                    .put("model_name", model.getString("name")).put("model_mrp", model.getString("mrp"))
                    .put("image", product.getString("image")).put("coupon_info", offer));
        }
        int balance = customer.getInt("wallet");
        JSONObject amounts = new JSONObject().put("subtotal", String.valueOf(bill.subtotal))
                .put("discount", String.valueOf(bill.discount)).put("shippingcharge", String.valueOf(bill.shipping))
                .put("isapplicablewallet", balance > 0 ? "1" : "0").put("walletbalance", String.valueOf(balance))
                .put("paidfromwallet", String.valueOf(bill.wallet)).put("islocalmafiyadiscount", "0")
                .put("payableamount", String.valueOf(bill.payable)).put("hidefastdeivery", bill.fastHere ? 0 : 1);
        JSONArray offered = new JSONArray();
        for (JSONObject c : list(coupons)) {
            offered.put(new JSONObject().put("couponcode", c.getString("couponcode")).put("description", c.getString("description")));
        }
        JSONObject delivery = new JSONObject().put("deliverby", merchant.getString("deliverby"))
                .put("is_delivery_avaialble", merchant.getBoolean("delivers") ? 1 : 0)
                .put("is_delivery_avaialble_on_pincode", bill.onPincode ? 1 : 0)
                .put("message", bill.onPincode ? "" : "Delivery is not available on pincode " + p.getOrDefault("pincode", "") + ", please pick up from the shop")
                .put("deliverinslots", bill.onPincode ? merchant.getInt("deliverinslots") : 0);
        JSONObject couponInfo = new JSONObject().put("flag", bill.couponFlag).put("discount", String.valueOf(bill.discount))
                .put("msg", bill.couponMsg);
        JSONObject checkout = new JSONObject().put("refund-url", "http://localhost:" + port + "/return-policy")
                .put("products", lines).put("amount-info", amounts).put("coupons", offered)
                .put("delivery-info", delivery).put("coupon-info", couponInfo);
        return new Ok(bill.onPincode ? "" : delivery.getString("message"), new JSONObject().put("checkout", checkout));
    }

    private static boolean sameAmount(String sent, int expected) {
        try {
            return Double.parseDouble(sent) == expected;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Ok checkout(Map<String, String> p) throws JSONException {
        JSONObject customer = customer(p);
        String token = p.getOrDefault("logintoken", "");
        if (token.isEmpty() || !token.equals(customer.optString("logintoken"))) throw new Fail("Your session has expired, please log in again");
        JSONObject address = findAddress(customer, p.getOrDefault("deliveryaddressid", ""));
        Map<String, Integer> cart = cart(customer);
        if (cart.isEmpty()) throw new Fail("Your cart is empty");
        Map<String, Integer> sent = new HashMap<>();
        try {
            for (JSONObject line : list(new JSONArray(p.getOrDefault("products", "")))) sent.put(line.getString("id"), num(line.getString("quantity")));
        } catch (JSONException e) {
            sent = null;
        }
        if (!cart.equals(sent)) throw new Fail("Your cart has changed, please check out again");
        String code = p.getOrDefault("promocode", ""), method = p.getOrDefault("deliverymethod", "1");
        Bill plain = new Bill(customer, address.getString("zipcode"), code, false, method);
        Bill fast = new Bill(customer, address.getString("zipcode"), code, true, method);
        if (!code.isEmpty() && plain.couponFlag != 1) throw new Fail(plain.couponMsg);
        Bill bill = null;
        for (Bill b : new Bill[]{plain, fast}) {
            if (sameAmount(p.getOrDefault("shipingcharge", ""), b.shipping) && sameAmount(p.getOrDefault("ordertotalamount", ""), b.payable)) bill = b;
        }
        if (bill == null) throw new Fail("The order total does not match, please check out again");
        int slot = num(p.getOrDefault("deliveryslot", ""));
        if (!bill.pickup && merchant.getInt("deliverinslots") == 1 && (slot < 1 || slot > 4)) throw new Fail("Please choose a delivery slot");
        String mode = p.getOrDefault("paymentmode", "");
        if (!mode.equals("1") && !mode.equals("2")) throw new Fail("Please choose a payment method");
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            JSONObject model = models.get(line.getKey());
            if (line.getValue() > model.getInt("stock")) throw new Fail("Only " + model.getInt("stock") + " left of " + products.get(model.getString("productid")).getString("name"));
        }
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            JSONObject model = models.get(line.getKey());
            model.put("stock", model.getInt("stock") - line.getValue());
        }
        customer.put("wallet", customer.getInt("wallet") - bill.wallet);
        cart.clear();
        JSONObject order = new JSONObject().put("orderCode", "ORD" + next()).put("amount", String.valueOf(bill.payable))
                .put("status", mode.equals("1") ? "Placed" : "Awaiting payment").put("customerid", customer.getString("id"));
        orders.add(order);
        return new Ok("Order placed", new JSONObject().put("orderCode", order.getString("orderCode")));
    }

    private Ok myOrders(Map<String, String> p) throws JSONException {
        JSONObject customer = customer(p);
        JSONArray out = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.getString("customerid").equals(customer.getString("id"))) {
                out.put(new JSONObject().put("orderCode", o.getString("orderCode")).put("amount", o.getString("amount")).put("status", o.getString("status")));
            }
        }
        return new Ok("", new JSONObject().put("orders", out));
    }
}
