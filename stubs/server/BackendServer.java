/*
 * Stand-in for the real ordering backend, which can't be had here: a small HTTP server on
 * 127.0.0.1 that serves the NetworkAPI paths the app calls, with its data (the family, its
 * restaurants, menus, offers, payment methods, users, the external login provider's profiles) read
 * from backend-data.json beside it. It also runs the Graph API stand-in (GraphApi).
 * Users, sessions and orders live in that data while the server runs.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Orders.bool;
import static server.Orders.lng;
import static server.Orders.str;

public final class BackendServer {

    private static final String API = "/api/";
    /** Keys of a restaurant that stay on the server (its menu and the rest have their own endpoints). */
    private static final String[] SERVER_SIDE = {"Menu", "PaymentMethods", "SpecialOffers", "MinDeliveryFee"};

    private final HttpServer http;
    private final JsonObject data;
    /** Session token -> user id. */
    private final Map<String, Long> sessions = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** An answer other than 200, with the reason. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: the path's parameters, the query, the JSON body and the headers. */
    private final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> query;
        final JsonObject body;

        Call(HttpExchange exchange, Matcher path, JsonObject body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        }

        long id() {
            try {
                return Long.parseLong(path.group(1));
            } catch (NumberFormatException e) {
                throw new Refusal(404, "Unknown id " + path.group(1));
            }
        }

        /** The user of the Authorization-Token header; 401 when there is none or it is unknown. */
        JsonObject user() {
            Long id = sessions.get(exchange.getRequestHeaders().getFirst("Authorization-Token"));
            JsonObject user = id == null ? null : find(users(), "UserId", id);
            if (user == null) {
                throw new Refusal(401, "Unauthorized");
            }
            return user;
        }
    }

    private record Route(String method, Pattern path, Function<Call, JsonElement> handler) {
    }

    private BackendServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::serve);
        route("GET", "families/{}", c -> family(c.path.group(1)));
        route("GET", "families/{}/customization", c -> familyData(c.path.group(1)).get("Customization"));
        route("GET", "app/update", this::checkUpdate);
        route("GET", "restaurants/{}/menu", c -> list(restaurant(c.id()), "Menu"));
        route("GET", "restaurants/{}/special-offers", c -> list(restaurant(c.id()), "SpecialOffers"));
        route("GET", "restaurants/{}/delivery", c -> object("MinDeliveryFee", restaurant(c.id()).get("MinDeliveryFee")));
        route("GET", "restaurants/{}/braintree-token", c -> clientToken(restaurant(c.id())));
        route("POST", "payments/fees", this::paymentFees);
        route("GET", "promocodes/check", this::checkPromoCode);
        route("GET", "user/email-exists", c -> object("AlreadyRegistered",
                findUser(c.query.get("familyId"), "Email", c.query.get("email")) != null));
        route("POST", "user/register", this::register);
        route("POST", "user/login/v2", this::login);
        route("POST", "user/login/external", this::externalLogin);
        route("POST", "user/register/external", this::externalRegister);
        route("POST", "user/guest", this::guest);
        route("POST", "user/password/reset", this::requestPasswordReset);
        route("POST", "user/password/verify", this::verifyPasswordReset);
        route("POST", "user/update", c -> {
            JsonObject user = c.user();
            // Only the values the update carries change.
            for (String key : new String[]{"DeviceToken", "WishToBeContactedBySMS", "WishToBeContactedByPush", "WishToBeContactedByEmail"}) {
                if (c.body.has(key)) {
                    user.add(key, c.body.get(key));
                }
            }
            return object("ResultIsOK", true);
        });
        route("GET", "user/orders", c -> newestFirst(list(c.user(), "Orders")));
        route("GET", "user/reorder", this::reorder);
        route("GET", "user/credit-card", this::creditCard);
        route("POST", "user/credit-card", this::saveCreditCard);
        route("POST", "orders", this::createOrder);
        GraphApi.start(data);
    }

    /** Binds 127.0.0.1 on a free port, loads the data file and starts serving on daemon threads. */
    public static BackendServer start() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/backend-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/server/backend-data.json is not on the class path");
            }
            BackendServer server = new BackendServer(JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            // The dispatcher thread takes the daemon state of the thread that starts it.
            Thread starter = new Thread(server.http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The app's Retrofit base URL: "http://127.0.0.1:port/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    /** The live data the handlers read and write; synchronize on it to change it. */
    public JsonObject data() {
        return data;
    }

    private void route(String method, String path, Function<Call, JsonElement> handler) {
        routes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement answer;
        try (exchange) {
            try {
                answer = dispatch(exchange);
            } catch (Refusal e) {
                code = e.code;
                answer = object("Message", e.getMessage());
            } catch (RuntimeException e) {
                // Malformed JSON, or a body or data without the expected shape.
                code = 400;
                answer = object("Message", "Bad request: " + e.getMessage());
            }
            byte[] bytes = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private JsonElement dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!isSecurityToken(exchange.getRequestHeaders().getFirst("Security-Token"))) {
            throw new Refusal(401, "Invalid Security-Token");
        }
        if (path.startsWith(API)) {
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path.substring(API.length()));
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                    synchronized (data) {
                        JsonElement answer = route.handler.apply(new Call(exchange, matcher, body));
                        // Copied under the lock: the data may change once it is released.
                        return answer == null ? new JsonObject() : answer.deepCopy();
                    }
                }
            }
        }
        throw new Refusal(404, "Not found: " + exchange.getRequestMethod() + " " + path);
    }

    // Catalogue

    private JsonObject familyData(String id) {
        JsonElement family = data.getAsJsonObject("Families").get(id);
        if (family == null) {
            throw new Refusal(404, "Unknown family " + id);
        }
        return family.getAsJsonObject();
    }

    /** FamilyBean: name, delivery price mode and the restaurants without their server-side parts. */
    private JsonObject family(String id) {
        JsonObject family = familyData(id);
        JsonArray restaurants = new JsonArray();
        for (JsonElement element : list(family, "Restaurants")) {
            JsonObject restaurant = element.getAsJsonObject().deepCopy();
            for (String key : SERVER_SIDE) {
                restaurant.remove(key);
            }
            restaurants.add(restaurant);
        }
        JsonObject answer = object("Name", family.get("Name"));
        answer.add("DeliveryPriceModeId", family.get("DeliveryPriceModeId"));
        answer.add("Restaurants", restaurants);
        return answer;
    }

    JsonObject restaurant(long id) {
        for (Map.Entry<String, JsonElement> family : data.getAsJsonObject("Families").entrySet()) {
            JsonObject restaurant = find(list(family.getValue().getAsJsonObject(), "Restaurants"), "Id", id);
            if (restaurant != null) {
                return restaurant;
            }
        }
        throw new Refusal(404, "Unknown restaurant " + id);
    }

    /** NeedUpdateBean from the "version" header against MinimumVersion and LatestVersion. */
    private JsonElement checkUpdate(Call call) {
        String version = call.exchange.getRequestHeaders().getFirst("version");
        JsonObject answer = object("NeedForceUpdate", compareVersions(version, str(data, "MinimumVersion")) < 0);
        answer.addProperty("NeedUpdate", compareVersions(version, str(data, "LatestVersion")) < 0);
        return answer;
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** A fresh Braintree client token: Base64 of a JSON object with an authorization fingerprint. */
    private JsonObject clientToken(JsonObject restaurant) {
        JsonObject token = object("version", 2);
        // A client token from Braintree's servers carries a fingerprint they issued; this one is
        // random, so Braintree itself would not accept it.
        token.addProperty("authorizationFingerprint", randomHex(24));
        token.addProperty("merchantId", "restaurant-" + lng(restaurant, "Id"));
        token.addProperty("environment", "sandbox");
        return object("ClientToken", Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The restaurant's payment methods, each with the Fee its rule gives for the amount. */
    private JsonArray paymentFees(Call call) {
        double amount = Orders.num(call.body, "Amount");
        JsonArray methods = new JsonArray();
        for (JsonElement element : list(restaurant(lng(call.body, "RestaurantId")), "PaymentMethods")) {
            JsonObject rule = element.getAsJsonObject();
            JsonObject method = object("PaymentTypeId", rule.get("PaymentTypeId"));
            method.add("PaidBy", rule.get("PaidBy"));
            method.add("SubType", rule.get("SubType"));
            method.addProperty("Fee", Orders.fee(rule, amount));
            methods.add(method);
        }
        return methods;
    }

    /** PromoCodeResponse: the code's Id and DiscountPercent, or no PromoCode for a code not in PromoCodes. */
    private JsonObject checkPromoCode(Call call) {
        restaurant(Long.parseLong(call.query.get("restaurantId")));
        JsonObject answer = new JsonObject();
        for (JsonElement element : list(data, "PromoCodes")) {
            JsonObject promo = element.getAsJsonObject();
            if (str(promo, "Code").equalsIgnoreCase(String.valueOf(call.query.get("promoCode")).trim())) {
                JsonObject code = object("Id", promo.get("Id"));
                code.add("DiscountPercent", promo.get("DiscountPercent"));
                answer.add("PromoCode", code);
            }
        }
        return answer;
    }

    // Users

    private JsonArray users() {
        return list(data, "Users");
    }

    /** The account of the family whose key has the value (emails ignore case), or null; guests have none. */
    private JsonObject findUser(String familyId, String key, String value) {
        for (JsonElement element : users()) {
            JsonObject user = element.getAsJsonObject();
            String own = str(user, key);
            if (String.valueOf(familyId).equals(str(user, "FamilyId")) && own != null && !own.isEmpty() && !bool(user, "Guest")
                    && (key.equals("Email") ? own.equalsIgnoreCase(String.valueOf(value).trim()) : own.equals(value))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject register(Call call) {
        String familyId = str(call.body, "FamilyId");
        String email = String.valueOf(str(call.body, "Email")).trim();
        String password = str(call.body, "Password");
        familyData(familyId);
        if (!email.contains("@") || password == null || password.isEmpty()) {
            throw new Refusal(400, "An email and a password are needed");
        }
        if (findUser(familyId, "Email", email) != null) {
            throw new Refusal(409, "The email " + email + " is already registered");
        }
        JsonObject user = newUser(familyId, str(call.body, "Name"), email, bool(call.body, "OptIn"));
        setPassword(user, password);
        return session(user);
    }

    private JsonObject login(Call call) {
        JsonObject user = findUser(str(call.body, "FamilyId"), "Email", str(call.body, "Email"));
        String password = String.valueOf(str(call.body, "Password"));
        if (user == null || str(user, "PasswordHash") == null
                || !hash(str(user, "Salt"), password).equals(str(user, "PasswordHash"))) {
            throw new Refusal(403, "Wrong email or password");
        }
        return session(user);
    }

    /**
     * Makes a one-time code for the family's user of the email and "mails" it: there is no mail
     * server, so the mail (To, Code) goes into the data's Outbox and the log.
     */
    private JsonObject requestPasswordReset(Call call) {
        JsonObject user = findUser(str(call.body, "FamilyId"), "Email", str(call.body, "Email"));
        if (user == null) {
            throw new Refusal(404, "No user is registered with the email " + str(call.body, "Email"));
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        user.addProperty("ResetCode", code);
        JsonObject mail = object("To", str(user, "Email"));
        mail.addProperty("Code", code);
        list(data, "Outbox").add(mail);
        System.out.println("Backend stand-in mails the password-reset code " + code + " to " + str(user, "Email"));
        return new JsonObject();
    }

    /** Sets the new password when the code is the user's last mailed one, and spends the code. */
    private JsonObject verifyPasswordReset(Call call) {
        JsonObject user = findUser(str(call.body, "FamilyId"), "Email", str(call.body, "Email"));
        String code = user == null ? null : str(user, "ResetCode");
        String password = str(call.body, "NewPassword");
        if (code == null || !code.equals(str(call.body, "Code"))) {
            JsonObject answer = object("ResultIsOK", false);
            answer.addProperty("Message", "The code is not valid");
            return answer;
        }
        if (password == null || password.isEmpty()) {
            throw new Refusal(400, "A new password is needed");
        }
        setPassword(user, password);
        user.remove("ResetCode");
        return object("ResultIsOK", true);
    }

    /** A guest user of the family with the contact details: no password, orders stored as any user's. */
    private JsonObject guest(Call call) {
        String familyId = str(call.body, "FamilyId");
        familyData(familyId);
        String email = String.valueOf(str(call.body, "Email")).trim();
        String phone = str(call.body, "Phone");
        if (!email.contains("@") || phone == null || phone.isBlank()) {
            throw new Refusal(400, "An email and a phone are needed");
        }
        JsonObject user = newUser(familyId, str(call.body, "Name"), email, bool(call.body, "OptIn"));
        user.addProperty("Phone", phone);
        user.addProperty("Guest", true);
        return session(user);
    }

    /** Logs in the user whose email the provider gives for the token (the app asks only for a registered one). */
    private JsonObject externalLogin(Call call) {
        JsonObject user = findUser(str(call.body, "FamilyId"), "Email", str(externalProfile(call.body), "Email"));
        if (user == null) {
            throw new Refusal(403, "No user is registered with the email of this " + str(call.body, "Provider") + " login");
        }
        return session(user);
    }

    /** Registers the provider's profile of the token: its name and email; no password. */
    private JsonObject externalRegister(Call call) {
        String familyId = str(call.body, "FamilyId");
        familyData(familyId);
        JsonObject profile = externalProfile(call.body);
        if (findUser(familyId, "Email", str(profile, "Email")) != null) {
            throw new Refusal(409, "The email " + str(profile, "Email") + " is already registered");
        }
        return session(newUser(familyId, str(profile, "Name"), str(profile, "Email"), bool(call.body, "OptIn")));
    }

    /**
     * The profile (Name, Email) the provider gives for the request's token. The provider can't be
     * asked here, so its answers are the data's ExternalProfiles; 401 for a token it doesn't know.
     */
    private JsonObject externalProfile(JsonObject body) {
        for (JsonElement element : list(data, "ExternalProfiles")) {
            JsonObject profile = element.getAsJsonObject();
            if (str(profile, "Provider").equals(str(body, "Provider")) && str(profile, "Token").equals(str(body, "Token"))) {
                return profile;
            }
        }
        throw new Refusal(401, "Unknown " + str(body, "Provider") + " token");
    }

    private JsonObject newUser(String familyId, String name, String email, boolean optIn) {
        JsonObject user = object("UserId", next("NextUserId"));
        user.addProperty("FamilyId", familyId);
        user.addProperty("Name", name == null ? "" : name);
        user.addProperty("Email", email);
        user.addProperty("Phone", "");
        for (String channel : new String[]{"SMS", "Push", "Email"}) {
            user.addProperty("WishToBeContactedBy" + channel, optIn);
        }
        user.add("Orders", new JsonArray());
        users().add(user);
        return user;
    }

    /** UserInfoBean with a new session token. */
    private JsonObject session(JsonObject user) {
        String token = randomHex(32);
        sessions.put(token, lng(user, "UserId"));
        JsonObject answer = object("Token", token);
        for (String key : new String[]{"UserId", "Name", "Email", "Phone",
                "WishToBeContactedBySMS", "WishToBeContactedByPush", "WishToBeContactedByEmail"}) {
            answer.add(key, user.get(key));
        }
        return answer;
    }

    /** ReorederBeans: the restaurants of the family (familyId) the user has ordered from. */
    private JsonArray reorder(Call call) {
        String familyId = call.query.get("familyId");
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement order : newestFirst(list(call.user(), "Orders"))) {
            long id = lng(order.getAsJsonObject(), "RestaurantId");
            if (find(list(familyData(familyId), "Restaurants"), "Id", id) != null) {
                ids.add(id);
            }
        }
        JsonArray answer = new JsonArray();
        ids.forEach(id -> answer.add(object("RestaurantId", id)));
        return answer;
    }

    /** The saved card without its server-side flags, or an empty card. */
    private JsonObject creditCard(Call call) {
        JsonObject card = call.user().getAsJsonObject("CreditCard");
        JsonObject answer = new JsonObject();
        if (card != null) {
            for (String key : new String[]{"MaskedNumber", "CardType", "Token"}) {
                answer.add(key, card.get(key));
            }
        }
        return answer;
    }

    /**
     * Saves the card a Braintree nonce stands for (the data's CardNonces: Braintree's test nonces
     * name the card type) as the user's card with a new token, and answers it as GET does.
     */
    private JsonObject saveCreditCard(Call call) {
        JsonObject user = call.user();
        JsonElement card = data.getAsJsonObject("CardNonces").get(String.valueOf(str(call.body, "PaymentMethodNonce")));
        if (card == null) {
            throw new Refusal(422, "Unknown payment method nonce");
        }
        JsonObject saved = card.getAsJsonObject().deepCopy();
        saved.addProperty("Token", "card-" + randomHex(8));
        saved.addProperty("ThreeDSecureRequired", false);
        user.add("CreditCard", saved);
        return creditCard(call);
    }

    private JsonObject createOrder(Call call) {
        JsonObject user = call.user();
        JsonObject restaurant = restaurant(lng(call.body, "RestaurantId"));
        return Orders.place(data, user, restaurant, call.body, () -> next("NextOrderId"));
    }

    // Helpers

    private long next(String counter) {
        long value = lng(data, counter);
        data.addProperty(counter, value + 1);
        return value;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return hex(value);
    }

    /** Stores a new salt and the password's hash for the user. */
    private void setPassword(JsonObject user, String password) {
        String salt = randomHex(8);
        user.addProperty("Salt", salt);
        user.addProperty("PasswordHash", hash(salt, password));
    }

    /**
     * Whether the header is the app's token of the day: MD5 in hex of the GMT date as dd/MM/yyyy.
     * The day before is taken too, for a request sent just before midnight.
     */
    private static boolean isSecurityToken(String token) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        try {
            for (LocalDate day : new LocalDate[]{today, today.minusDays(1)}) {
                byte[] date = day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")).getBytes(StandardCharsets.US_ASCII);
                if (hex(MessageDigest.getInstance("MD5").digest(date)).equals(token)) {
                    return true;
                }
            }
            return false;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256 of "salt:password" in hex. */
    static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /** The decoded parameters of a raw query ("a=1&b=x%20y"); none for null. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static JsonArray list(JsonObject object, String key) {
        if (!(object.get(key) instanceof JsonArray)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static JsonArray newestFirst(JsonArray list) {
        JsonArray reversed = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            reversed.add(list.get(i));
        }
        return reversed;
    }

    /** The element of the list whose key holds the number, or null. */
    static JsonObject find(JsonArray list, String key, long value) {
        for (JsonElement element : list) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && lng(object, key) == value) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof JsonElement element) {
            object.add(key, element);
        } else if (value instanceof Number number) {
            object.addProperty(key, number);
        } else if (value instanceof Boolean flag) {
            object.addProperty(key, flag);
        } else {
            object.addProperty(key, (String) value);
        }
        return object;
    }
}
