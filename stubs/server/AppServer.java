// Stand-in for the app's own server: an in-memory HTTP server on 127.0.0.1 that answers every
// "api/<endpoint>" call of the app (POST, JSON body, "token" header) with
// {"code","message","data"}. Nothing is persisted; a restart forgets users, tokens and data.
// SMS codes and push messages cannot leave this machine: tests read them with lastSmsCode and
// takePushes. Orders stay unpaid unless a test calls markOrderPaid (markOrderStatus only refunds
// or closes one).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class AppServer {
    private static final String NEED_SMS = "need_sms_verification_code";
    /** This server's own merchant number, sent in WeChat pay parameters. */
    private static final String MERCHANT_ID = "1900000001";
    /** The merchant's own key, which only wxSign uses; the app never sees it. */
    private static final String MERCHANT_KEY = "stand-in-merchant-key-0123456789";

    private static class User {
        final String password;
        boolean sharing = true;
        /** friend's user name -> the remark this user gave that friend */
        final Map<String, String> friends = new LinkedHashMap<>();
        /** null until a paid order grants the feature; forever means no expiry */
        Date featureExpire;
        boolean featureForever;

        User(String password) {
            this.password = password;
        }
    }

    private static class FriendRequest {
        long id;
        String userName, otherUserName, status = "PENDING";
    }

    private static class LocationRequest {
        String userName, otherUserName;
        Boolean agree;
    }

    private static class Location {
        String userName, address;
        double latitude, longitude;
        Date time;
    }

    private static class Product {
        final long id;
        final String name, unit;
        final double price;
        final int length;

        Product(long id, String name, double price, int length, String unit) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.length = length;
            this.unit = unit;
        }
    }

    private static class Order {
        String orderNo, payType, buyer, status = "PENDING";
        long productId;
        Map<String, String> payParams;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final Random random = new SecureRandom();
    private final HttpServer http;

    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** token -> user name */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    /** requestCode -> request */
    private final Map<String, LocationRequest> locationRequests = new HashMap<>();
    private final List<Location> locations = new ArrayList<>();
    private final List<Product> products = Arrays.asList(
            new Product(1, "VIP会员1个月", 30.0, 1, "MONTH"),
            new Product(2, "VIP会员12个月", 100.0, 12, "MONTH"),
            new Product(3, "VIP会员永久", 168.0, 0, "FOREVER"));
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> freeCities = new HashSet<>();
    /** user name -> push messages (JSON text) waiting for that user's device */
    private final Map<String, List<String>> pushes = new HashMap<>();
    private long nextId = 1;

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.createContext("/geocoder", new Geocoder());
        config.put(NEED_SMS, "false");
        // Alipay is the channel offered; WeChat needs a "wxappId" (see setConfig).
        config.put("disableAlipay", "false");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        AppServer server = new AppServer(port).start();
        System.out.println("App server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public AppServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized void setNeedSmsCode(boolean need) {
        config.put(NEED_SMS, String.valueOf(need));
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    public synchronized void setFreeCities(String... cities) {
        freeCities.clear();
        freeCities.addAll(Arrays.asList(cities));
    }

    /** The code sendSms made for this phone (no SMS can be delivered from here), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Returns and clears the push messages the server has for this user. */
    public synchronized List<String> takePushes(String userName) {
        List<String> list = pushes.remove(userName);
        return list != null ? list : new ArrayList<String>();
    }

    /** For tests only: a location of this user as if uploaded at the given time (e.g. an earlier day). */
    public synchronized void addLocation(String userName, double latitude, double longitude, String address, Date time) {
        Location location = new Location();
        location.userName = userName;
        location.latitude = latitude;
        location.longitude = longitude;
        location.address = address;
        location.time = time;
        locations.add(location);
    }

    /** The locations this user has uploaded, oldest first (as the history call gives them). */
    public synchronized List<Object> locationsOf(String userName) {
        return locationsOf(userName, null);
    }

    /** For tests only: the payment went through, so the buyer gets the product's feature. */
    public synchronized void markOrderPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        if (!order.status.equals("PENDING")) {
            return;
        }
        order.status = "PAID";
        User buyer = users.get(order.buyer);
        Product product = product(order.productId);
        if (buyer == null || buyer.featureForever) {
            return;
        }
        if (product.unit.equals("FOREVER")) {
            buyer.featureForever = true;
            buyer.featureExpire = null;
            return;
        }
        // A purchase extends a running membership from its end, an expired one from now.
        Calendar calendar = Calendar.getInstance();
        if (buyer.featureExpire != null && buyer.featureExpire.after(calendar.getTime())) {
            calendar.setTime(buyer.featureExpire);
        }
        calendar.add(product.unit.equals("DAY") ? Calendar.DAY_OF_MONTH
                : product.unit.equals("MONTH") ? Calendar.MONTH : Calendar.YEAR, product.length);
        buyer.featureExpire = calendar.getTime();
    }

    /** For tests only: the number of the latest order, or null. */
    public synchronized String lastOrderNo() {
        String last = null;
        for (String orderNo : orders.keySet()) {
            last = orderNo;
        }
        return last;
    }

    /** For tests only: a pending order is "REFUNDED" or "CLOSED"; neither grants anything. */
    public synchronized void markOrderStatus(String orderNo, String status) {
        if (!status.equals("REFUNDED") && !status.equals("CLOSED")) {
            throw new IllegalArgumentException("only REFUNDED or CLOSED, not " + status);
        }
        orders.get(orderNo).status = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, Object> reply;
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement parsed = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            reply = call(endpoint, body, exchange.getRequestHeaders().getFirst("token"));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            reply = result(400, "请求格式错误", null);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Map<String, Object> call(String endpoint, JsonObject body, String token) {
        switch (endpoint) {
            case "config":
                return ok(new LinkedHashMap<>(config));
            case "sendSms":
                return sendSms(str(body, "phone"));
            case "register":
                return register(str(body, "userName"), str(body, "password"), str(body, "smsCode"));
            case "registerLogin":
                return registerLogin(str(body, "userName"), str(body, "password"));
            case "login":
                return login(str(body, "userName"), str(body, "password"));
            case "newDeviceUser":
                return ok(null);
            default:
                break;
        }
        String me = token == null ? null : tokens.get(token);
        if (me == null) {
            return result(401, "登录已失效，请重新登录", null);
        }
        User user = users.get(me);
        switch (endpoint) {
            case "deleteUserBySelf":
                return deleteUser(me, str(body, "password"));
            case "userFeatures":
                return ok(features(user));
            case "friendList": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> friend : user.friends.entrySet()) {
                    list.add(map("userName", friend.getKey(), "friendRemark", friend.getValue()));
                }
                return ok(page(list, body));
            }
            case "requestGetAddFriendList": {
                List<Object> list = new ArrayList<>();
                for (FriendRequest request : friendRequests) {
                    if (request.otherUserName.equals(me) && request.status.equals("PENDING")) {
                        list.add(bean(request));
                    }
                }
                return ok(page(list, body));
            }
            case "requestFriend":
                return requestFriend(me, str(body, "otherUserName"));
            case "isNotFriend": {
                String other = str(body, "otherUserName");
                if (other == null || !users.containsKey(other)) {
                    return result(101, "对方还没有注册", null);
                }
                // "is not a friend?": success means not yet a friend; 102 means already one.
                return user.friends.containsKey(other) ? result(102, "对方已经是您的好友", null) : ok(null);
            }
            case "processRequestTwoWay":
                return processRequest(me, asLong(body, "id"), bool(body, "agree"), str(body, "remark"));
            case "deleteFriend": {
                String other = str(body, "otherUserName");
                if (other == null || !user.friends.containsKey(other)) {
                    return fail("对方不是您的好友");
                }
                user.friends.remove(other);
                users.get(other).friends.remove(me);
                return ok(null);
            }
            case "isUserLocationShared": {
                User other = users.get(str(body, "userName"));
                return other == null ? fail("该用户不存在") : ok(other.sharing);
            }
            case "setShareMyLocation":
                user.sharing = bool(body, "shared");
                if (!user.sharing) {
                    for (String friend : user.friends.keySet()) {
                        push(friend, map("type", "sharingOff", "userName", me));
                    }
                }
                return ok(null);
            case "requestGetLocation":
                return requestLocation(me, str(body, "otherUserName"));
            case "replyGetLocation":
                return replyLocation(me, str(body, "otherUserName"), str(body, "requestCode"), bool(body, "agree"));
            case "isCityFree":
                return ok(freeCities.contains(str(body, "city")));
            case "addLocation": {
                Location location = new Location();
                location.userName = me;
                location.address = str(body, "address");
                location.latitude = get(body, "latituide") == null ? 0 : get(body, "latituide").getAsDouble();
                location.longitude = get(body, "logituide") == null ? 0 : get(body, "logituide").getAsDouble();
                location.time = new Date();
                locations.add(location);
                return ok(null);
            }
            case "lastLocation": {
                String other = str(body, "otherUserName");
                String error = viewError(me, other);
                List<Object> list = error == null ? locationsOf(other, null) : null;
                return error != null ? fail(error) : ok(list.isEmpty() ? null : list.get(list.size() - 1));
            }
            case "history": {
                // Without otherUserName the caller's own history is meant.
                String other = empty(str(body, "otherUserName")) ? me : str(body, "otherUserName");
                String error = viewError(me, other);
                return error != null ? fail(error)
                        : ok(map("content", locationsOf(other, str(body, "day")), "totalPages", 1));
            }
            case "getProductList": {
                List<Object> list = new ArrayList<>();
                for (Product product : products) {
                    // The app picks the product: none comes checked.
                    list.add(productVO(product));
                }
                return ok(list);
            }
            case "createOrder":
                return createOrder(me, asLong(body, "productId"), str(body, "payType"));
            case "orderStatus": {
                Order order = orders.get(str(body, "orderNo"));
                return order == null || !order.buyer.equals(me) ? fail("订单不存在") : ok(orderVO(order));
            }
            default:
                return result(404, "接口不存在: " + endpoint, null);
        }
    }

    private Map<String, Object> sendSms(String phone) {
        if (empty(phone)) {
            return fail("手机号不能为空");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private String newUserError(String userName, String password) {
        if (empty(userName) || empty(password)) {
            return "用户名或密码不能为空";
        }
        return users.containsKey(userName) ? "该用户已注册" : null;
    }

    private Map<String, Object> register(String userName, String password, String smsCode) {
        String error = newUserError(userName, password);
        if (error != null) {
            return fail(error);
        }
        String code = smsCodes.get(userName);
        if (code == null || !code.equals(smsCode)) {
            return fail("验证码错误");
        }
        smsCodes.remove(userName);
        users.put(userName, new User(password));
        return ok(null);
    }

    private Map<String, Object> registerLogin(String userName, String password) {
        if (Boolean.parseBoolean(config.get(NEED_SMS))) {
            return fail("请使用短信验证码注册");
        }
        String error = newUserError(userName, password);
        if (error != null) {
            return fail(error);
        }
        users.put(userName, new User(password));
        return login(userName, password);
    }

    private Map<String, Object> login(String userName, String password) {
        User user = userName == null ? null : users.get(userName);
        if (user == null || !user.password.equals(password)) {
            return fail("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userName);
        return ok(map("userName", userName, "token", token, "config", new LinkedHashMap<>(config),
                "userFeatures", features(user)));
    }

    private Map<String, Object> deleteUser(String me, String password) {
        if (!users.get(me).password.equals(password)) {
            return fail("密码错误");
        }
        users.remove(me);
        tokens.values().removeIf(me::equals);
        for (User user : users.values()) {
            user.friends.remove(me);
        }
        friendRequests.removeIf(r -> r.userName.equals(me) || r.otherUserName.equals(me));
        locationRequests.values().removeIf(r -> r.userName.equals(me) || r.otherUserName.equals(me));
        locations.removeIf(l -> l.userName.equals(me));
        orders.values().removeIf(o -> o.buyer.equals(me));
        pushes.remove(me);
        return ok(null);
    }

    private List<Object> features(User user) {
        List<Object> list = new ArrayList<>();
        if (user.featureForever || (user.featureExpire != null && user.featureExpire.after(new Date()))) {
            list.add(map("feature", "LOCATION", "expireTime", user.featureExpire, "amount", 0));
        }
        return list;
    }

    private Map<String, Object> requestFriend(String me, String other) {
        if (other == null || !users.containsKey(other)) {
            return fail("该用户不存在");
        }
        if (other.equals(me)) {
            return fail("不能添加自己");
        }
        if (users.get(me).friends.containsKey(other)) {
            return fail("对方已经是您的好友");
        }
        // Each request stands alone, so one user may be pending more than once (the app expects it).
        FriendRequest request = new FriendRequest();
        request.id = nextId++;
        request.userName = me;
        request.otherUserName = other;
        friendRequests.add(request);
        Map<String, Object> message = bean(request);
        message.put("type", "friendRequest");
        push(other, message);
        return ok(null);
    }

    private Map<String, Object> processRequest(String me, long id, boolean agree, String remark) {
        FriendRequest request = null;
        for (FriendRequest r : friendRequests) {
            if (r.id == id && r.otherUserName.equals(me)) {
                request = r;
            }
        }
        if (request == null) {
            return fail("好友请求不存在");
        }
        if (!request.status.equals("PENDING")) {
            return fail("该请求已处理");
        }
        request.status = agree ? "ACCEPT" : "DENIED";
        if (agree) {
            users.get(me).friends.put(request.userName, remark == null ? "" : remark);
            users.get(request.userName).friends.putIfAbsent(me, "");
        }
        Map<String, Object> message = bean(request);
        message.put("type", "friendRequestResult");
        push(request.userName, message);
        return ok(null);
    }

    private Map<String, Object> requestLocation(String me, String other) {
        User user = other == null ? null : users.get(other);
        if (user == null || other.equals(me)) {
            return fail("该用户不存在");
        }
        if (!user.sharing) {
            return fail("对方已关闭位置共享");
        }
        LocationRequest request = new LocationRequest();
        request.userName = me;
        request.otherUserName = other;
        String code = UUID.randomUUID().toString().replace("-", "");
        locationRequests.put(code, request);
        push(other, map("type", "locationRequest", "friendUserName", me, "requestCode", code));
        return ok(null);
    }

    private Map<String, Object> replyLocation(String me, String asker, String code, boolean agree) {
        LocationRequest request = code == null ? null : locationRequests.get(code);
        if (request == null || !request.otherUserName.equals(me) || !request.userName.equals(asker)) {
            return fail("位置请求不存在");
        }
        request.agree = agree;
        String remark = users.get(asker).friends.get(me);
        push(asker, map("type", "locationReply", "friendUserName", me,
                "friendRemark", remark == null ? "" : remark, "agreement", agree));
        return ok(null);
    }

    /**
     * Why me may not see other's locations, or null: self always may; others only while they
     * share, and only to friends and to askers whose location request they allowed.
     */
    private String viewError(String me, String other) {
        if (other == null || !users.containsKey(other)) {
            return "该用户不存在";
        }
        if (other.equals(me)) {
            return null;
        }
        boolean allowed = users.get(me).friends.containsKey(other);
        for (LocationRequest request : locationRequests.values()) {
            allowed |= request.userName.equals(me) && request.otherUserName.equals(other) && Boolean.TRUE.equals(request.agree);
        }
        return allowed && users.get(other).sharing ? null : "无权查看对方的位置";
    }

    /** Locations of user, oldest first, on the given day ("yyyy-MM-dd"; null = every day). */
    private List<Object> locationsOf(String user, String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<Object> list = new ArrayList<>();
        List<Location> byTime = new ArrayList<>(locations);
        byTime.sort((a, b) -> a.time.compareTo(b.time));
        for (Location location : byTime) {
            if (location.userName.equals(user) && (day == null || format.format(location.time).equals(day))) {
                list.add(map("userName", location.userName, "latituide", location.latitude,
                        "logituide", location.longitude, "address", location.address, "locationTime", location.time));
            }
        }
        return list;
    }

    private Map<String, Object> createOrder(String me, long productId, String payType) {
        Product product = product(productId);
        if (product == null) {
            return fail("商品不存在");
        }
        if (!"ALIPAY_APP".equals(payType) && !"WXPAY_APP".equals(payType)) {
            return fail("不支持的支付方式");
        }
        Order order = new Order();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++);
        order.productId = productId;
        order.payType = payType;
        order.buyer = me;
        Map<String, String> params = new LinkedHashMap<>();
        if (payType.equals("ALIPAY_APP")) {
            params.put("orderStr", "out_trade_no=" + order.orderNo + "&total_amount="
                    + String.format("%.2f", product.price) + "&subject=" + product.name);
        } else {
            String appId = config.get("wxappId");
            params.put("appId", appId == null ? "" : appId);
            params.put("partnerId", MERCHANT_ID);
            params.put("prepayId", "wx" + order.orderNo);
            params.put("packageValue", "Sign=WXPay");
            params.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            params.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("sign", wxSign(params));
        }
        order.payParams = params;
        orders.put(order.orderNo, order);
        return ok(orderVO(order));
    }

    /**
     * Signs WeChat's pay parameters as a merchant server does: MD5 (upper case hex) of the
     * parameters under WeChat's names, sorted, as key=value joined by '&', then "&key=" and the
     * merchant's key.
     */
    private static String wxSign(Map<String, String> params) {
        String[][] names = {{"appid", "appId"}, {"noncestr", "nonceStr"}, {"package", "packageValue"},
                {"partnerid", "partnerId"}, {"prepayid", "prepayId"}, {"timestamp", "timeStamp"}};
        StringBuilder text = new StringBuilder();
        for (String[] name : names) {
            text.append(name[0]).append('=').append(params.get(name[1])).append('&');
        }
        text.append("key=").append(MERCHANT_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Product product(long id) {
        for (Product product : products) {
            if (product.id == id) {
                return product;
            }
        }
        return null;
    }

    private Map<String, Object> productVO(Product product) {
        boolean forever = product.unit.equals("FOREVER");
        Map<String, Object> feature = map("feature", "LOCATION", "limitAmount", false, "amount", 0,
                "amountDesc", "不限次数", "limitExpireTime", !forever, "expireLength", product.length,
                "expireUnit", product.unit);
        List<Object> features = new ArrayList<>();
        features.add(feature);
        return map("id", product.id, "name", product.name, "price", product.price, "checked", false,
                "productFeatures", features);
    }

    private Map<String, Object> orderVO(Order order) {
        return map("orderNo", order.orderNo, "productId", order.productId, "payType", order.payType,
                "payStatus", order.status, "payParams", order.payParams);
    }

    private Map<String, Object> bean(FriendRequest request) {
        return map("id", request.id, "userName", request.userName, "otherUserName", request.otherUserName,
                "requestStatus", request.status);
    }

    /** PagedList of one page; totalPages is at least 1 so that clients stop paging. */
    private Map<String, Object> page(List<Object> all, JsonObject body) {
        int pageIndex = Math.max(0, (int) asLong(body, "pageIndex"));
        int pageSize = (int) asLong(body, "pageSize");
        if (pageSize <= 0) {
            pageSize = 20;
        }
        int from = Math.min(all.size(), pageIndex * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        int totalPages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        return map("content", new ArrayList<>(all.subList(from, to)), "totalPages", totalPages);
    }

    private void push(String userName, Map<String, Object> message) {
        pushes.computeIfAbsent(userName, k -> new ArrayList<>()).add(gson.toJson(message));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return result(0, "success", data);
    }

    private static Map<String, Object> fail(String message) {
        return result(1, message, null);
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static JsonElement get(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static String str(JsonObject body, String key) {
        return get(body, key) == null ? null : get(body, key).getAsString();
    }

    private static boolean bool(JsonObject body, String key) {
        return get(body, key) != null && get(body, key).getAsBoolean();
    }

    private static long asLong(JsonObject body, String key) {
        return get(body, key) == null ? 0 : get(body, key).getAsLong();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
