// Replacement of the app's backend server (the real one can't be reached from here): an in-memory HTTP server on 127.0.0.1
// for the REST v2 API (/api/v2), the older form-POST API (/ajax.html, captcha /secure.jpeg), uploaded photos (/images/)
// and the Foursquare venue search (/v2/venues/search), answered from the data it is sent and a little seed data.
// Start: new ReplacementServer().start() (returns the base URL), or: java -cp gson.jar ReplacementServer.java [port]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ReplacementServer {
    /** The settings that point the app's base URLs at a server (see NetworkManager, ServerConnector, Register, SponsorManager, FoursquareRequestModel). */
    public static final String[] URL_PROPERTIES = {"ralrinor.api.base", "ralrinor.legacy.base", "ralrinor.captcha.base", "ralrinor.images.base",
            "ralrinor.foursquare.base", "ralrinor.geoip.base"};

    private static final Gson GSON = new Gson();
    private static final String[] CHILDREN = {"reminder", "event", "regulation"};
    private static final Map<String, String> ID_KEY = Map.of("car", "id", "event", "action_id", "reminder", "reminder_id",
            "regulation", "regulation_id", "notification", "notification_id", "image", "image_id", "fuel_card", "id");
    private static final String[] PROFILE_KEYS = {"name", "email", "phone", "stage", "self_service", "city_id", "city_name"};
    private static final String[] LEGACY_CAR_KEYS = {"model_id", "car_year", "country_id", "car_vin_code", "body_type_id", "transmission_id",
            "fuel_id", "car_volume_engine", "car_run", "car_month_run", "car_description", "car_fuel_consumption", "car_preview_counter",
            "car_buy_date", "car_buy_run", "currency_id", "color_id", "odometer_type_id"};
    private static final String[] LEGACY_ACTION_KEYS = {"action_type_id", "action_date", "action_run", "repair_sto_name", "repair_job_price",
            "fuelling_type_id", "fuelling_azs_id", "fuelling_azs_title", "fuelling_liters_amount", "fuelling_liters_price", "event_type_id",
            "event_type_title", "event_issuer", "action_rating", "action_public", "action_note"};
    private static final String SEP = "\u0001"; // joins the values of a form name ending in []
    private static final long[] PERIOD_SECONDS = {86400, 604800, 2629743, 31556926}; // frequency_date_type 1 day .. 4 year

    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "replacement-server");
        thread.setDaemon(true);
        return thread;
    });
    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed = JsonParser.parseString(SEED).getAsJsonObject();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Map<Integer, JsonObject>> rows = new HashMap<>();
    private final Map<String, Integer> localIds = new HashMap<>();
    private final Map<String, Long> createdAt = new HashMap<>(); // "kind/id" -> server time (s) the row was made
    private final Map<String, String> changedBy = new HashMap<>(); // "kind/id" -> DeviceID of the request that last changed the row
    private final List<JsonObject> deletions = new ArrayList<>(); // what delete() removed: kind, id, car_id, user_id, at (s), device
    private String device; // the DeviceID header of the request being handled ("null" without one)
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<Integer, JsonObject> legacyCars = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> legacyActions = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> mails = new ArrayList<>();
    // Server ids start at 100: the app takes car ids below 100 for local ones (DNReminder.isForLocalCar, CreateRemindersUseCase).
    private int nextId = 100;

    static class User {
        int id;
        String hash;
        String email;
        String password;
        String provider = "";
        String providerUserId = "";
        JsonObject profile = new JsonObject();
        Set<Integer> favourites = new HashSet<>();
    }

    /** A request the server turns down; its message goes back to the client. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    public ReplacementServer() throws IOException {
        this(0);
    }

    public ReplacementServer(int port) throws IOException {
        for (String kind : ID_KEY.keySet()) {
            rows.put(kind, new LinkedHashMap<>());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
    }

    /** Starts listening and returns the base URL, e.g. http://127.0.0.1:41234 */
    public String start() {
        http.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Starts a server where the app's settings already point (their port: set them for the whole test JVM, since
     * ServerConnector reads its setting once), or else on a free port, and points the settings at it.
     */
    public static ReplacementServer startForApp() throws IOException {
        String base = System.getProperty(URL_PROPERTIES[0]);
        ReplacementServer server = new ReplacementServer(base == null ? 0 : URI.create(base).getPort());
        server.start();
        server.pointAppHere();
        return server;
    }

    /** Points every base URL setting of the app at this server (system properties, read when a request is built). */
    public void pointAppHere() {
        for (String property : URL_PROPERTIES) {
            System.setProperty(property, baseUrl());
        }
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String url = server.start();
        System.out.println(url);
        StringBuilder flags = new StringBuilder();
        for (String property : URL_PROPERTIES) {
            flags.append(" -D").append(property).append('=').append(url);
        }
        System.out.println("app settings:" + flags);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("/api/v2/")) {
                    rest(ex, path.substring("/api/v2".length()), body);
                } else if (path.equals("/ajax.html")) {
                    send(ex, 200, "application/json", legacy(form(new String(body, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/secure.jpeg")) {
                    captcha(ex);
                } else if (path.startsWith("/images/") && files.containsKey(path.substring(8))) {
                    send(ex, 200, "image/jpeg", files.get(path.substring(8)));
                } else if (path.equals("/json/")) {
                    // the IP geolocation service: this machine is in the centre of Kyiv
                    send(ex, 200, "application/json", obj("latitude", 50.4501, "longitude", 30.5234).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/v2/venues/search")) {
                    send(ex, 200, "application/json", venues(form(ex.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The REST v2 envelope: always 200, {"status":"OK","data":{..}} or {"status":"ERROR","message":".."}. Only /sync
     * answers carry the servertime header (unix seconds): the app takes it as the date its next sync starts from.
     */
    private void rest(HttpExchange ex, String path, byte[] raw) throws IOException {
        device = String.valueOf(ex.getRequestHeaders().getFirst("DeviceID"));
        JsonObject answer;
        try {
            answer = obj("status", "OK", "data", route(ex, path, raw));
        } catch (Refused e) {
            answer = obj("status", "ERROR", "message", e.getMessage());
        }
        if (path.equals("/sync")) {
            ex.getResponseHeaders().set("servertime", String.valueOf(now()));
        }
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- REST v2

    private JsonObject route(HttpExchange ex, String path, byte[] raw) throws Refused {
        String verb = ex.getRequestMethod();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = raw.length > 0 && type != null && type.startsWith("application/json")
                ? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        User user = userByHash(ex.getRequestHeaders().getFirst("Authorization"));
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        List<Integer> n = new ArrayList<>();
        for (Matcher m = Pattern.compile("/(\\d+)").matcher(path); m.find(); ) {
            n.add(Integer.parseInt(m.group(1)));
        }
        if (path.startsWith("/find-city/")) {
            String name = decode(path.substring("/find-city/".length())).toLowerCase(Locale.ROOT);
            return obj("cities", filter(seed.getAsJsonArray("cities"), c -> str(c, "name").toLowerCase(Locale.ROOT).contains(name)));
        }
        if (path.startsWith("/repair-parts-order/find-part/")) {
            String text = decode(path.substring("/repair-parts-order/find-part/".length())).toLowerCase(Locale.ROOT);
            return obj("parts", filter(seed.getAsJsonArray("parts"), p -> str(p, "part_title").toLowerCase(Locale.ROOT).contains(text)));
        }
        switch (verb + " " + path.replaceAll("/\\d+", "/#")) {
            case "POST /login":
                return login(body);
            case "POST /check/email2":
                if (userByEmail(str(body, "email")) != null) {
                    throw new Refused("This e-mail is already registered");
                }
                return new JsonObject();
            case "POST /registration2":
                return register(body);
            case "POST /recovery/pass": {
                User forgetful = userByEmail(str(body, "email"));
                if (forgetful == null) {
                    throw new Refused("No user with this e-mail");
                }
                byte[] password = new byte[4];
                random.nextBytes(password);
                forgetful.password = hex(password);
                mails.add(obj("to", forgetful.email, "password", forgetful.password));
                System.out.println("Mail to " + forgetful.email + ": your new password is " + forgetful.password);
                return new JsonObject();
            }
            case "GET /lang-table":
                return langTables(ex.getRequestHeaders().getFirst("locale"));
            case "GET /get-catalog-car-tech/#": {
                JsonObject tech = seed.getAsJsonObject("catalog_tech").getAsJsonObject(String.valueOf(n.get(0)));
                if (tech == null) {
                    throw new Refused("Unknown catalog car");
                }
                return tech;
            }
            case "GET /repair-parts-order/#/init":
                return obj("sections", seed.getAsJsonArray("part_sections"));
            case "GET /init-insurance":
                return seed.getAsJsonObject("insurance_types");
            case "GET /init-promo":
                return promoInit(user);
            case "GET /get-promo":
                return obj("promos", promos(user, query));
            case "GET /promo/#":
                return promo(user, n.get(0));
            case "GET /geo-promo/#":
                return obj("geo_points", seedPromo(n.get(0)).getAsJsonArray("geo_points"));
            case "GET /promo-code/#":
                return obj("code", str(seedPromo(n.get(0)), "code"));
            case "GET /promo-location":
                return obj("promo_locations", promoLocations(num(query, "location_id")));
            case "POST /sponsors":
                return sponsors(ex, body);
        }
        if (user == null) {
            throw new Refused("Unauthorized");
        }
        switch (verb + " " + path.replaceAll("/\\d+", "/#")) {
            case "PUT /user/#":
                if (n.get(0) != user.id) {
                    throw new Refused("Unknown user");
                }
                updateProfile(user, body.getAsJsonObject("user"));
                return user.profile;
            case "POST /update-user-login-info": { // an anonymous user gets an e-mail login and a password, keeping the account
                User other = userByEmail(str(body, "user_login"));
                if (str(body, "user_login").isEmpty() || str(body, "user_password").isEmpty()) {
                    throw new Refused("E-mail and password are required");
                } else if (other != null && other != user) {
                    throw new Refused("This e-mail is already registered");
                }
                user.password = str(body, "user_password");
                updateProfile(user, obj("email", str(body, "user_login"), "name", str(body, "name")));
                return user.profile;
            }
            case "POST /upload-photos":
                return uploadPhotos(ex, user, raw);
            case "POST /sync":
                return sync(user, body, ex.getRequestHeaders().getFirst("locale"));
            case "POST /car": {
                JsonObject car = save(user, "car", body, 0);
                return obj("car_id", num(car, "id"), "updated_at", num(car, "updated_at"), "regulations", defaultSchedule(user, num(car, "id")));
            }
            case "PUT /car/#": {
                JsonObject car = save(user, "car", body, owned(user, "car", n.get(0)));
                return obj("car_id", num(car, "id"), "updated_at", num(car, "updated_at"));
            }
            case "DELETE /car/#":
                delete(user, "car", owned(user, "car", n.get(0)));
                return new JsonObject();
            case "POST /car/#/action":
            case "PUT /car/#/action/#": {
                owned(user, "car", n.get(0));
                body.addProperty("car_id", n.get(0));
                JsonObject event = save(user, "event", body, n.size() > 1 ? owned(user, "event", n.get(1)) : 0);
                return obj("action_id", num(event, "action_id"), "updated_at", num(event, "updated_at"),
                        "statistic", quickStatistic(n.get(0), num(event, "action_id")));
            }
            case "DELETE /car/#/action/#":
                delete(user, "event", owned(user, "event", n.get(1)));
                return new JsonObject();
            case "PATCH /car/#/action":
                for (JsonElement id : array(body, "action_ids")) {
                    delete(user, "event", id.getAsInt());
                }
                return new JsonObject();
            case "POST /reminder":
            case "PUT /reminder/#": {
                owned(user, "car", num(body, "car_id"));
                JsonObject reminder = save(user, "reminder", body, n.isEmpty() ? 0 : owned(user, "reminder", n.get(0)));
                return obj("reminder_id", num(reminder, "reminder_id"), "updated_at", num(reminder, "updated_at"));
            }
            case "DELETE /reminder/#":
                delete(user, "reminder", owned(user, "reminder", n.get(0)));
                return new JsonObject();
            case "POST /car/#/regulation":
            case "PUT /car/#/regulation/#":
                return saveRegulation(user, n.get(0), n.size() > 1 ? owned(user, "regulation", n.get(1)) : 0, body);
            case "DELETE /car/#/regulation/#":
                delete(user, "regulation", owned(user, "regulation", n.get(1)));
                return new JsonObject();
            case "GET /notification/#":
                return rows.get("notification").get(owned(user, "notification", n.get(0)));
            case "PUT /notification/#": {
                JsonObject notification = rows.get("notification").get(owned(user, "notification", n.get(0)));
                notification.addProperty("status", 1);
                notification.addProperty("updated_at", now());
                return new JsonObject();
            }
            case "POST /car_statistics":
                owned(user, "car", num(body, "car_id"));
                return statistics(num(body, "car_id"));
            case "POST /repair-parts-order/#/ordering":
                owned(user, "car", n.get(0));
                return order(user, n.get(0), "Repair parts order", body);
            case "POST /order-insurance":
                return order(user, 0, "Insurance order", body);
            case "POST /fuel_card":
                return obj("id", num(save(user, "fuel_card", body, 0), "id"));
            case "POST /set-promo-fav":
                seedPromo(num(body, "promo_id"));
                if (bool(body, "promo_in_fav")) {
                    user.favourites.add(num(body, "promo_id"));
                } else {
                    user.favourites.remove(num(body, "promo_id"));
                }
                return new JsonObject();
        }
        throw new Refused("Unknown request " + verb + " " + path);
    }

    private JsonObject login(JsonObject body) throws Refused {
        User user;
        if (!str(body, "user_provider_id").isEmpty()) {
            user = null;
            for (User u : users) {
                if (u.provider.equals(str(body, "provider_type_id")) && u.providerUserId.equals(str(body, "user_provider_id"))) {
                    user = u;
                }
            }
            if (user == null) {
                throw new Refused("User not found");
            }
        } else {
            user = userByEmail(str(body, "user_login"));
            if (user == null || !user.password.equals(str(body, "user_password"))) {
                throw new Refused("Wrong e-mail or password");
            }
        }
        return obj("user_id", user.id, "user_hash", user.hash);
    }

    /** Sign-up with e-mail and password, or with a social id; the first car comes along. */
    private JsonObject register(JsonObject body) throws Refused {
        String email = str(body, "user_login").isEmpty() ? str(body, "email") : str(body, "user_login");
        boolean social = !str(body, "user_provider_id").isEmpty() && !str(body, "user_provider_id").equals("0");
        if (!social && (email.isEmpty() || str(body, "user_password").isEmpty())) {
            throw new Refused("E-mail and password are required");
        }
        if (!email.isEmpty() && userByEmail(email) != null) {
            throw new Refused("This e-mail is already registered");
        }
        User user = newUser(email, str(body, "user_password"));
        if (social) {
            user.provider = str(body, "provider_type_id");
            user.providerUserId = str(body, "user_provider_id");
        }
        updateProfile(user, body);
        JsonArray carIds = new JsonArray();
        for (JsonElement car : array(body, "cars")) {
            JsonObject first = car.getAsJsonObject().deepCopy();
            first.addProperty("method", 1); // a new account's cars are all new, whatever method the client's draft car holds
            JsonObject saved = syncCar(user, first);
            if (saved != null) {
                carIds.add(num(saved, "id"));
                defaultSchedule(user, num(saved, "id"));
            }
        }
        // the schedule is stored but not answered: the whole-state first sync that follows a registration brings it
        return obj("user_id", user.id, "user_hash", user.hash, "car_id", carIds, "regulations", new JsonArray());
    }

    private User newUser(String email, String password) {
        User user = new User();
        user.id = nextId++;
        byte[] hash = new byte[16];
        random.nextBytes(hash);
        user.hash = hex(hash);
        user.email = email;
        user.password = password;
        user.profile = obj("user_id", user.id, "name", "", "email", email, "phone", "", "avatar", "", "avatar_updated_at", 0,
                "stage", 0, "score", 0, "self_service", 0, "city_id", 0, "city_name", "", "updated_at", now());
        users.add(user);
        return user;
    }

    private void updateProfile(User user, JsonObject in) {
        if (in == null) {
            return;
        }
        for (String key : PROFILE_KEYS) {
            if (in.has(key) && !in.get(key).isJsonNull()) {
                user.profile.add(key, in.get(key));
            }
        }
        if (!str(user.profile, "email").isEmpty()) {
            user.email = str(user.profile, "email");
        }
        user.profile.addProperty("updated_at", now());
    }

    /**
     * POST /sync. Without "user" (first sync) the answer is the whole stored state. Otherwise each sent car and child is
     * applied by its method (1 create, reusing an id already made for the same local_id; 2 update; 3 delete) and echoed
     * back with the server ids and the client's local_id, as method 2 (3 for deletions), so the client updates its rows;
     * then comes what changed after the client's "date" and it did not send (addChangedElsewhere). "static" holds the
     * static-table rows changed after that date (no date: a first sync, which gets every change since the bundled ones).
     */
    private JsonObject sync(User user, JsonObject body, String locale) {
        JsonArray cars = new JsonArray();
        JsonObject sent = body.has("user") ? body.getAsJsonObject("user") : null;
        long date = lng(body, "date");
        if (sent == null) {
            for (JsonObject car : owned(user, "car")) {
                JsonObject copy = car.deepCopy();
                copy.addProperty("method", 0);
                for (String kind : CHILDREN) {
                    JsonArray children = new JsonArray();
                    for (JsonObject child : owned(user, kind)) {
                        if (num(child, "car_id") == num(car, "id")) {
                            JsonObject c = child.deepCopy();
                            c.addProperty("method", 0);
                            children.add(c);
                        }
                    }
                    copy.add(kind + "s", children);
                }
                cars.add(copy);
            }
        } else {
            updateProfile(user, sent);
            for (JsonElement car : array(sent, "cars")) {
                JsonObject echo = syncCar(user, car.getAsJsonObject());
                if (echo != null) {
                    cars.add(echo);
                }
            }
            addChangedElsewhere(user, cars, date);
        }
        JsonObject data = user.profile.deepCopy();
        data.add("cars", cars);
        data.add("notifications", toArray(owned(user, "notification")));
        data.add("images", toArray(owned(user, "image")));
        data.add("badges", new JsonArray());
        data.add("static", changedStatic(locale, date));
        return data;
    }

    /**
     * Adds to a sync answer the user's cars and children that another device changed after {@code date} and that it
     * does not hold (what the requesting device changed itself, by REST or an earlier sync, it has already): a car the
     * client did not send comes whole when it was made after that date; a sent car turns method 2 when changed, and
     * gets its changed children. What was made after that date is method 1 (new to the client), the rest method 2;
     * local_id is 0, since only the device that sent a row knows its local_id. A car or child that another device
     * deleted after that date comes as method 3 with its id.
     */
    private void addChangedElsewhere(User user, JsonArray cars, long date) {
        for (JsonObject car : owned(user, "car")) {
            JsonObject echo = find(cars, "id", num(car, "id"));
            if (!echo.has("id")) {
                if (createdAt.getOrDefault("car/" + num(car, "id"), 0L) <= date || !elsewhere("car", num(car, "id"))) {
                    continue;
                }
                echo = car.deepCopy();
                echo.addProperty("method", 1);
                echo.addProperty("local_id", 0);
                for (String kind : CHILDREN) {
                    echo.add(kind + "s", new JsonArray());
                }
                cars.add(echo);
            } else if (lng(car, "updated_at") > date && elsewhere("car", num(car, "id"))) {
                echo.addProperty("method", 2);
            }
            for (String kind : CHILDREN) {
                String idKey = ID_KEY.get(kind);
                JsonArray children = echo.getAsJsonArray(kind + "s");
                for (JsonObject child : owned(user, kind)) {
                    if (num(child, "car_id") == num(car, "id") && lng(child, "updated_at") > date && elsewhere(kind, num(child, idKey))
                            && !find(children, idKey, num(child, idKey)).has(idKey)) {
                        JsonObject copy = child.deepCopy();
                        copy.addProperty("method", createdAt.getOrDefault(kind + "/" + num(child, idKey), 0L) > date ? 1 : 2);
                        copy.addProperty("local_id", 0);
                        children.add(copy);
                    }
                }
            }
        }
        for (JsonObject deletion : deletions) { // deleted by another device after that date: method 3
            int id = num(deletion, "id");
            if (num(deletion, "user_id") != user.id || lng(deletion, "at") <= date || device.equals(str(deletion, "device"))) {
                continue;
            }
            String kind = str(deletion, "kind");
            String idKey = ID_KEY.get(kind);
            if (kind.equals("car")) {
                if (!find(cars, "id", id).has("id")) {
                    cars.add(obj("id", id, "method", 3, "local_id", 0));
                }
            } else {
                JsonObject echo = find(cars, "id", num(deletion, "car_id"));
                if (echo.has(kind + "s") && !find(echo.getAsJsonArray(kind + "s"), idKey, id).has(idKey)) {
                    echo.getAsJsonArray(kind + "s").add(obj(idKey, id, "method", 3));
                }
            }
        }
    }

    /** Whether another device than the requesting one made the last change to that row. */
    private boolean elsewhere(String kind, int id) {
        return !device.equals(changedBy.get(kind + "/" + id));
    }

    /** The static-table rows changed after {@code date}, in the client's language, in the form of "static" (method 1 = upsert). */
    private JsonArray changedStatic(String locale, long date) {
        JsonArray changed = new JsonArray();
        for (JsonElement table : langTables(locale).getAsJsonArray("tables")) {
            JsonArray rows = filter(table.getAsJsonObject().getAsJsonArray("data"), row -> lng(row, "updated_at") > date);
            rows.forEach(row -> row.getAsJsonObject().addProperty("method", 1));
            if (rows.size() > 0) {
                changed.add(obj("table_id", num(table.getAsJsonObject(), "table_id"), "data", rows));
            }
        }
        return changed;
    }

    private JsonObject syncCar(User user, JsonObject in) {
        int method = num(in, "method");
        int carId = num(in, "id");
        if (method == 3) {
            delete(user, "car", carId);
            return carId == 0 ? null : obj("id", carId, "method", 3, "local_id", num(in, "local_id"));
        }
        JsonObject car = method == 0 ? rows.get("car").get(carId) : save(user, "car", in, carId);
        if (car == null || num(car, "user_id") != user.id) {
            return null;
        }
        JsonObject echo = car.deepCopy();
        echo.addProperty("method", method == 0 ? 0 : 2);
        echo.addProperty("local_id", num(in, "local_id"));
        for (String kind : CHILDREN) {
            String idKey = ID_KEY.get(kind);
            JsonArray out = new JsonArray();
            for (JsonElement element : array(in, kind + "s")) {
                JsonObject child = element.getAsJsonObject();
                int childMethod = num(child, "method");
                if (childMethod == 3) {
                    delete(user, kind, num(child, idKey));
                    if (num(child, idKey) != 0) {
                        out.add(obj(idKey, num(child, idKey), "method", 3));
                    }
                } else if (childMethod == 1 || childMethod == 2) {
                    child.addProperty("car_id", num(car, "id"));
                    JsonObject saved = save(user, kind, child, num(child, idKey)).deepCopy();
                    saved.addProperty("method", 2);
                    out.add(saved);
                }
            }
            echo.add(kind + "s", out);
        }
        return echo;
    }

    /** Creates or updates a row of {@code kind} from what the client sent; an unknown id, or a local_id seen before, is mapped to the row made for it. */
    private JsonObject save(User user, String kind, JsonObject in, int id) {
        Map<Integer, JsonObject> table = rows.get(kind);
        String localKey = user.id + "/" + kind + "/" + num(in, "local_id");
        id = resolve(user, kind, in, id);
        JsonObject row = table.get(id);
        if (row == null || num(row, "user_id") != user.id) {
            row = new JsonObject();
            id = nextId++;
            table.put(id, row);
            createdAt.put(kind + "/" + id, now());
        }
        if (num(in, "local_id") != 0) {
            localIds.put(localKey, id);
        }
        for (Map.Entry<String, JsonElement> entry : in.entrySet()) {
            if (!entry.getKey().equals("method") && !(kind.equals("car") && entry.getValue().isJsonArray())) {
                row.add(entry.getKey(), entry.getValue());
            }
        }
        row.addProperty(ID_KEY.get(kind), id);
        row.addProperty("user_id", user.id);
        row.addProperty("updated_at", now());
        changedBy.put(kind + "/" + id, device);
        return row;
    }

    /** The row id the client means: the id it sent, else the row made before for its local_id (0: none). */
    private int resolve(User user, String kind, JsonObject in, int id) {
        if (!rows.get(kind).containsKey(id) && num(in, "local_id") != 0) {
            return localIds.getOrDefault(user.id + "/" + kind + "/" + num(in, "local_id"), 0);
        }
        return id;
    }

    private void delete(User user, String kind, int id) {
        JsonObject row = rows.get(kind).get(id);
        if (row == null || num(row, "user_id") != user.id) {
            return;
        }
        rows.get(kind).remove(id);
        deletions.add(obj("kind", kind, "id", id, "car_id", kind.equals("car") ? id : num(row, "car_id"), "user_id", user.id, "at", now(), "device", device));
        if (kind.equals("car")) {
            for (String child : CHILDREN) {
                rows.get(child).values().removeIf(r -> num(r, "car_id") == id);
            }
        } else if (kind.equals("regulation")) {
            rows.get("reminder").remove(num(row, "reminder_id"));
        }
    }

    /** The id, when that row exists and belongs to the user. */
    private int owned(User user, String kind, int id) throws Refused {
        JsonObject row = rows.get(kind).get(id);
        if (row == null || num(row, "user_id") != user.id) {
            throw new Refused("Unknown " + kind + " " + id);
        }
        return id;
    }

    private List<JsonObject> owned(User user, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows.get(kind).values()) {
            if (num(row, "user_id") == user.id) {
                list.add(row);
            }
        }
        return list;
    }

    /**
     * A maintenance-schedule item and the reminder that follows it: due at the last execution plus the period
     * (frequency_date units of frequency_date_type), or at the last run plus frequency_run. One option per car.
     */
    private JsonObject saveRegulation(User user, int carId, int id, JsonObject body) throws Refused {
        owned(user, "car", carId);
        int target = resolve(user, "regulation", body, id);
        for (JsonObject other : owned(user, "regulation")) {
            if (num(other, "car_id") == carId && num(other, "option_id") == num(body, "option_id") && num(other, "regulation_id") != target) {
                return obj("errors", "This option is already in the schedule");
            }
        }
        body.addProperty("car_id", carId);
        JsonObject regulation = save(user, "regulation", body, id);
        int type = Math.max(1, Math.min(4, num(regulation, "frequency_date_type")));
        long remindDate = num(regulation, "prev_execution_date") + num(regulation, "frequency_date") * PERIOD_SECONDS[type - 1];
        JsonObject reminder = obj("car_id", carId, "remind_on", num(regulation, "frequency_on") == 1 ? "run" : "date",
                "reminder_title", str(regulation, "option_title"), "remind_date", remindDate,
                "remind_run", num(regulation, "prev_execution_run") + num(regulation, "frequency_run"),
                "is_finished", 0, "is_sent", 0, "reminder_comment", str(regulation, "comment"), "action_id", 0, "created_at", now());
        reminder = save(user, "reminder", reminder, num(regulation, "reminder_id"));
        regulation.addProperty("reminder_id", num(reminder, "reminder_id"));
        return obj("regulation_id", num(regulation, "regulation_id"), "option_id", num(regulation, "option_id"),
                "option_title", str(regulation, "option_title"), "updated_at", num(regulation, "updated_at"),
                "frequency_date", num(regulation, "frequency_date"), "frequency_run", num(regulation, "frequency_run"),
                "reminder_id", num(reminder, "reminder_id"), "reminder_date", remindDate);
    }

    /**
     * A new car's maintenance schedule: the default rules held in the seed, last done at the car's run today, stored as
     * the car's regulations (as those a sync brings, without reminders); an option the car already has keeps its own rule.
     */
    private JsonArray defaultSchedule(User user, int carId) {
        JsonArray schedule = new JsonArray();
        for (JsonElement rule : seed.getAsJsonArray("regulations")) {
            JsonObject regulation = rule.getAsJsonObject().deepCopy();
            if (owned(user, "regulation").stream().noneMatch(r -> num(r, "car_id") == carId && num(r, "option_id") == num(regulation, "option_id"))) {
                regulation.addProperty("car_id", carId);
                regulation.addProperty("prev_execution_run", num(rows.get("car").get(carId), "car_run"));
                regulation.addProperty("prev_execution_date", now());
                schedule.add(save(user, "regulation", regulation, 0));
            }
        }
        return schedule;
    }

    private JsonObject uploadPhotos(HttpExchange ex, User user, byte[] raw) throws Refused {
        Map<String, List<byte[]>> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), raw);
        List<byte[]> images = parts.getOrDefault("image[]", List.of());
        if (images.isEmpty()) {
            throw new Refused("No image");
        }
        JsonArray answer = new JsonArray();
        for (int i = 0; i < images.size(); i++) {
            int type = partNumber(parts, "type[]", i);
            int itemId = partNumber(parts, "item_id[]", i);
            boolean avatar = type <= 1;
            if (!avatar) {
                owned(user, "car", itemId);
            }
            int imageId = nextId++;
            files.put(imageId + ".jpg", images.get(i));
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + imageId + ".jpg";
            rows.get("image").put(imageId, obj("image_id", imageId, "item_id", avatar ? user.id : itemId, "type", avatar ? 1 : type,
                    "top", false, "title", "", "url", url, "method", 0, "user_id", user.id));
            if (avatar) {
                user.profile.addProperty("avatar", url);
                user.profile.addProperty("avatar_updated_at", now());
            }
            answer.add(obj("url", url, "image_id", imageId));
        }
        return obj("image", answer);
    }

    /** The names of the static tables in the client's language ("locale" header, e.g. ru_RU), else in English. */
    private JsonObject langTables(String locale) {
        String nameKey = "name_" + (locale == null ? "" : locale.split("_")[0]);
        JsonArray tables = new JsonArray();
        for (Map.Entry<String, JsonElement> table : seed.getAsJsonObject("static").entrySet()) {
            JsonArray data = new JsonArray();
            for (JsonElement element : table.getValue().getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject().deepCopy();
                if (row.has(nameKey)) {
                    row.add("name", row.get(nameKey));
                }
                row.keySet().removeIf(key -> key.startsWith("name_"));
                data.add(row);
            }
            tables.add(obj("table_id", Integer.parseInt(table.getKey()), "data", data));
        }
        return obj("tables", tables);
    }

    /**
     * Run, fuel consumption and costs of one car from its stored events (type 1 repair, 2 refuelling, 3 other, 4 tuning).
     * Consumption between refuellings = litres of the later one per 100 km driven since the earlier one.
     */
    private JsonObject statistics(int carId) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : rows.get("event").values()) {
            if (num(event, "car_id") == carId) {
                events.add(event);
            }
        }
        events.sort((a, b) -> Long.compare(lng(a, "action_date"), lng(b, "action_date")));
        JsonObject car = rows.get("car").get(carId);
        JsonArray runs = new JsonArray();
        JsonArray costs = new JsonArray();
        double[] totals = new double[5];
        int runMin = Integer.MAX_VALUE;
        int runMax = 0;
        for (JsonObject event : events) {
            int run = num(event, "action_run");
            int type = Math.max(1, Math.min(4, num(event, "action_type_id")));
            double price = dbl(event, "action_price_total");
            totals[type] += price;
            if (run > 0) {
                runs.add(obj("date", lng(event, "action_date"), "value", run));
                runMin = Math.min(runMin, run);
                runMax = Math.max(runMax, run);
            }
            costs.add(obj("date", lng(event, "action_date"), "fuel_expenses", type == 2 ? price : 0, "repair_expenses", type == 1 ? price : 0,
                    "tuning_expenses", type == 4 ? price : 0, "other_expenses", type == 3 ? price : 0));
        }
        runMin = runMin == Integer.MAX_VALUE ? 0 : runMin;
        long days = events.isEmpty() ? 1 : Math.max(1, (lng(events.get(events.size() - 1), "action_date") - lng(events.get(0), "action_date")) / 86400);
        int dayRun = (int) ((runMax - runMin) / days);
        JsonObject summs = obj("cnt", events.size(), "run_max", runMax, "run_min", runMin, "summa", (int) (totals[1] + totals[2] + totals[3] + totals[4]),
                "total_run", runMax - runMin, "month_run", dayRun * 30, "day_run", dayRun, "car_run", num(car, "car_run"));
        double all = Math.max(1, totals[1] + totals[2] + totals[3] + totals[4]);
        JsonObject summary = obj("run_min", runMin, "run_max", runMax, "total_fuel_expenses", totals[2], "total_repair_expenses", totals[1],
                "total_tuning_expenses", totals[4], "total_other_expenses", totals[3], "fuel_percent", (int) (100 * totals[2] / all),
                "repair_percent", (int) (100 * totals[1] / all), "tuning_percent", (int) (100 * totals[4] / all),
                "other_percent", (int) (100 * totals[3] / all), "data", costs);
        return obj("data_1", obj("data", runs, "summs", summs, "percent", 0), "data_8", fuelConsumption(car, events), "data_9", summary);
    }

    /**
     * Quick statistics of a car after one of its events was saved (E7): "cur" with that event, "prev" without it,
     * "other" the mean over every car stored here. Runs per 30 days, consumption in litres per 100 km, costs per km.
     */
    private JsonObject quickStatistic(int carId, int eventId) {
        Map<Integer, List<JsonObject>> byCar = new LinkedHashMap<>();
        for (JsonObject event : rows.get("event").values()) {
            byCar.computeIfAbsent(num(event, "car_id"), k -> new ArrayList<>()).add(event);
        }
        List<JsonObject> cur = byCar.getOrDefault(carId, new ArrayList<>());
        List<JsonObject> prev = new ArrayList<>(cur);
        prev.removeIf(e -> num(e, "action_id") == eventId);
        double[] c = figures(cur);
        double[] p = figures(prev);
        double[] o = new double[c.length];
        for (List<JsonObject> events : byCar.values()) {
            double[] f = figures(events);
            for (int i = 0; i < o.length; i++) {
                o[i] += f[i] / byCar.size();
            }
        }
        return obj("car_id", carId, "cur_avg_run", (int) c[0], "prev_avg_run", (int) p[0], "other_avg_run", (int) o[0],
                "cur_avg_fuel_consumption", cents(c[1]), "prev_avg_fuel_consumption", cents(p[1]), "other_avg_fuel_consumption", cents(o[1]),
                "cur_fuel_consumption", cents(c[2]), "prev_cur_fuel_consumption", cents(p[2]),
                "cur_all_cost_km", cents(c[3]), "prev_all_cost_km", cents(p[3]), "other_all_cost_km", (int) o[3], "avg_id", 0, "cur_fuel_name", "",
                "price_repair", cents(c[4]), "price_fueling", cents(c[5]), "price_other", cents(c[6]), "price_tuning", cents(c[7]),
                "price_all", cents(c[4] + c[5] + c[6] + c[7]));
    }

    /** A figure rounded to 2 decimals, as the app keeps money. */
    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Of one car's events: run per 30 days, mean and last consumption, cost per km, money per action type 1..4. */
    private static double[] figures(List<JsonObject> events) {
        List<JsonObject> sorted = new ArrayList<>(events);
        sorted.sort((a, b) -> Long.compare(lng(a, "action_date"), lng(b, "action_date")));
        double[] f = new double[8];
        int runMin = Integer.MAX_VALUE;
        int runMax = 0;
        double consumptionSum = 0;
        int consumptions = 0;
        JsonObject previousRefill = null;
        for (JsonObject event : sorted) {
            int type = Math.max(1, Math.min(4, num(event, "action_type_id")));
            f[3 + type] += dbl(event, "action_price_total");
            if (num(event, "action_run") > 0) {
                runMin = Math.min(runMin, num(event, "action_run"));
                runMax = Math.max(runMax, num(event, "action_run"));
            }
            if (type == 2) {
                if (previousRefill != null && num(event, "action_run") > num(previousRefill, "action_run")) {
                    f[2] = 100 * dbl(event, "fuelling_liters_amount") / (num(event, "action_run") - num(previousRefill, "action_run"));
                    consumptionSum += f[2];
                    consumptions++;
                }
                previousRefill = event;
            }
        }
        if (sorted.size() > 1 && runMax > runMin) {
            long days = Math.max(1, (lng(sorted.get(sorted.size() - 1), "action_date") - lng(sorted.get(0), "action_date")) / 86400);
            f[0] = 30.0 * (runMax - runMin) / days;
            f[3] = (f[4] + f[5] + f[6] + f[7]) / (runMax - runMin);
        }
        f[1] = consumptions == 0 ? 0 : consumptionSum / consumptions;
        return f;
    }

    /** Fuel consumption under the key of the car's fuel (1 petrol, 5 diesel, 2 gas), per fuelling type and "all". */
    private JsonObject fuelConsumption(JsonObject car, List<JsonObject> events) {
        int carFuel = num(car, "fuel_id");
        int key = carFuel == 1 || carFuel == 5 ? carFuel : 2;
        Map<String, JsonArray> points = new LinkedHashMap<>();
        points.put("all", new JsonArray());
        JsonArray types = new JsonArray();
        JsonObject previous = null;
        for (JsonObject event : events) {
            if (num(event, "action_type_id") != 2) {
                continue;
            }
            String fuelId = String.valueOf(num(event, "fuelling_type_id"));
            if (previous != null && num(event, "action_run") > num(previous, "action_run")) {
                double value = 100 * dbl(event, "fuelling_liters_amount") / (num(event, "action_run") - num(previous, "action_run"));
                if (!points.containsKey(fuelId)) { // a fuel type is listed once it has a consumption point
                    points.put(fuelId, new JsonArray());
                    types.add(obj("id", num(event, "fuelling_type_id")));
                }
                points.get(fuelId).add(obj("date", lng(event, "action_date"), "value", value));
                points.get("all").add(obj("date", lng(event, "action_date"), "value", value));
            }
            previous = event;
        }
        if (types.size() == 0) {
            return obj("default", 0);
        }
        JsonObject total = new JsonObject();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonArray> series : points.entrySet()) {
            double sum = 0;
            double max = 0;
            double min = Double.MAX_VALUE;
            for (JsonElement point : series.getValue()) {
                double value = point.getAsJsonObject().get("value").getAsDouble();
                sum += value;
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
            int count = series.getValue().size();
            total.add(series.getKey(), obj("average", count == 0 ? 0 : sum / count, "max", max, "min", count == 0 ? 0 : min));
            data.add(series.getKey(), series.getValue());
        }
        String k = String.valueOf(key);
        return obj("default", key, "summs", obj("keys", List.of(key), "ftypes", obj(k, types), "total", obj(k, total, "percent", 0)), "data", obj(k, data));
    }

    /** Keeps an order (repair parts or insurance) and tells the user so with a notification of the orders' kind (type 2). */
    private JsonObject order(User user, int carId, String title, JsonObject body) {
        orders.add(obj("user_id", user.id, "car_id", carId, "title", title, "order", body, "date", now()));
        int id = nextId++;
        JsonObject notification = obj("notification_id", id, "user_id", user.id, "car_id", carId, "title", title,
                "message", title + " received", "description", "We will call you back to confirm the order.", "date", now(),
                "reminder_id", 0, "static_id", 0, "notification_action_type", 0, "notification_action_value", "", "updated_at", now(),
                "status", 0, "method", 0, "html_version", "", "local_reminder_id", 0, "notification_type", 2, "internal_id", orders.size());
        rows.get("notification").put(id, notification);
        return obj("notification", notification);
    }

    /** The body of the last order received (repair parts or insurance), as JSON text; null before any. */
    public synchronized String lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).get("order").toString();
    }

    /** The last mail of a password recovery, as JSON text {"to":e-mail,"password":new password}; null before any. */
    public synchronized String lastMail() {
        return mails.isEmpty() ? null : mails.get(mails.size() - 1).toString();
    }

    /**
     * What the backend's own services send a user (news, offers, reminders): a notification with the given fields
     * (E5 keys, e.g. title, message, notification_action_type and _value) over defaults, unread. Returns its id.
     */
    public synchronized int sendNotification(int userId, String fields) {
        int id = nextId++;
        JsonObject notification = obj("notification_id", id, "user_id", userId, "car_id", 0, "title", "", "message", "",
                "description", "", "date", now(), "reminder_id", 0, "static_id", 0, "notification_action_type", 0,
                "notification_action_value", "", "updated_at", now(), "status", 0, "method", 0, "html_version", "",
                "local_reminder_id", 0, "notification_type", 0, "internal_id", 0);
        JsonParser.parseString(fields).getAsJsonObject().entrySet().forEach(e -> notification.add(e.getKey(), e.getValue()));
        rows.get("notification").put(id, notification);
        return id;
    }

    // ---------------------------------------------------------------- sponsors

    /**
     * POST /sponsors: for each slot the app sends (id -1: empty), the sponsor of that type when the app's copy is missing
     * or older, or {id:-1, type} when the server has none of that type any more. "status" is repeated inside data, where
     * the app reads it. Logo and card images are served under /images/.
     */
    private JsonObject sponsors(HttpExchange ex, JsonObject body) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : array(body, "sponsors")) {
            JsonObject slot = element.getAsJsonObject();
            JsonObject sponsor = find(seed.getAsJsonArray("sponsors"), "type", num(slot, "type"));
            if (sponsor.size() == 0) {
                if (num(slot, "id") != -1) {
                    answer.add(obj("id", -1, "type", num(slot, "type")));
                }
            } else if (num(slot, "id") != num(sponsor, "id") || lng(slot, "updated_at") < lng(sponsor, "updated_at")) {
                JsonObject copy = sponsor.deepCopy();
                for (String key : new String[]{"big_logo_url", "small_logo_url", "card_image"}) {
                    String name = "sponsor_" + num(sponsor, "type") + "_" + key + ".png";
                    files.computeIfAbsent(name, n -> picture(0x2E7D32));
                    copy.addProperty(key, "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + name);
                }
                answer.add(copy);
            }
        }
        return obj("status", "OK", "sponsors", answer);
    }

    /** A small PNG of one colour. */
    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    // ---------------------------------------------------------------- promotions

    /** The filter to start from: the categories, the countries, and the user's city (else the first city). */
    private JsonObject promoInit(User user) {
        JsonObject city = null;
        for (JsonElement element : seed.getAsJsonArray("promo_locations")) {
            JsonObject location = element.getAsJsonObject();
            if (num(location, "location_type_id") == 1
                    && (city == null || (user != null && num(location, "location_id") == num(user.profile, "city_id")))) {
                city = withPromoCounter(location);
            }
        }
        return obj("promo_categories", seed.getAsJsonArray("promo_categories"), "promo_locations", promoLocations(0), "user", city);
    }

    /** The places inside a location (a country's regions, a region's cities; 0: the countries), each with its number of promotions. */
    private JsonArray promoLocations(int parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("promo_locations")) {
            if (num(element.getAsJsonObject(), "parent_id") == parentId) {
                list.add(withPromoCounter(element.getAsJsonObject()));
            }
        }
        return list;
    }

    private JsonObject withPromoCounter(JsonObject location) {
        JsonObject copy = location.deepCopy();
        copy.addProperty("promo_counter", promosIn(num(location, "location_id")).size());
        return copy;
    }

    /** The promotions of a location (location types: 3 country, 2 region, 1 city): those of the cities inside it. */
    private List<JsonObject> promosIn(int locationId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("promos")) {
            for (JsonElement city : element.getAsJsonObject().getAsJsonArray("city_ids")) {
                if (isInside(city.getAsInt(), locationId)) {
                    list.add(element.getAsJsonObject());
                    break;
                }
            }
        }
        return list;
    }

    /** Whether the location is the place itself or lies within it (following parent_id upwards). */
    private boolean isInside(int locationId, int placeId) {
        while (locationId != 0) {
            if (locationId == placeId) {
                return true;
            }
            JsonObject location = find(seed.getAsJsonArray("promo_locations"), "location_id", locationId);
            locationId = num(location, "parent_id");
        }
        return false;
    }

    private JsonArray promos(User user, Map<String, String> query) throws Refused {
        JsonArray list = new JsonArray();
        String categories = query.getOrDefault("category_ids[]", "");
        for (JsonObject promo : promosIn(num(query, "location_id"))) {
            if (categories.isEmpty() || List.of(categories.split(SEP)).contains(str(promo, "category_id"))) {
                list.add(promo(user, num(promo, "promo_id")));
            }
        }
        return list;
    }

    private JsonObject promo(User user, int id) throws Refused {
        JsonObject promo = seedPromo(id).deepCopy();
        promo.addProperty("promo_in_fav", user != null && user.favourites.contains(id));
        promo.remove("code");
        return promo;
    }

    private JsonObject seedPromo(int id) throws Refused {
        for (JsonElement promo : seed.getAsJsonArray("promos")) {
            if (num(promo.getAsJsonObject(), "promo_id") == id) {
                return promo.getAsJsonObject();
            }
        }
        throw new Refused("Unknown promotion " + id);
    }

    // ---------------------------------------------------------------- Foursquare venue search

    /** {"response":{"venues":[..]}} of the places held within radius metres of ll, of the given categories, whose name holds query. */
    private JsonObject venues(Map<String, String> query) {
        String[] ll = query.getOrDefault("ll", "0,0").split(",");
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        double radius = Double.parseDouble(query.getOrDefault("radius", "1000"));
        List<String> categories = List.of(query.getOrDefault("categoryId", "").split(","));
        String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JsonArray venues = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double distance = distanceMetres(lat, lng, dbl(place, "lat"), dbl(place, "lng"));
            JsonObject category = place.getAsJsonArray("categories").get(0).getAsJsonObject();
            if (distance <= radius && (categories.contains("") || categories.contains(str(category, "id")))
                    && str(place, "name").toLowerCase(Locale.ROOT).contains(text)) {
                venues.add(obj("id", str(place, "id"), "name", str(place, "name"), "categories", place.get("categories"),
                        "contact", obj("phone", str(place, "phone")),
                        "location", obj("lat", dbl(place, "lat"), "lng", dbl(place, "lng"), "address", str(place, "address"), "distance", (int) distance)));
            }
        }
        return obj("meta", obj("code", 200), "response", obj("venues", venues));
    }

    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- older form-POST protocol (ajax.html?act=...)

    /** Bare JSON answers; a failure is any answer with an "error" key. Users are the same as in the REST API. */
    private JsonObject legacy(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        switch (act) {
            case "json-auth-login": {
                User user = userByEmail(p.getOrDefault("user_login", ""));
                if (user == null || !user.password.equals(p.get("user_password"))) {
                    return obj("error", "Wrong e-mail or password");
                }
                return obj("auth_token", user.id, "hash_key", user.hash);
            }
            case "json-auth-register": {
                String code = captchas.remove(p.getOrDefault("auth", ""));
                String email = p.getOrDefault("reg_email", "");
                if (code == null || !code.equals(p.get("reg_code"))) {
                    return obj("error", "Wrong code from the picture");
                } else if (!"1".equals(p.get("reg_checkbox"))) {
                    return obj("error", "Please accept the license agreement");
                } else if (email.isEmpty() || p.getOrDefault("reg_pass1", "").isEmpty() || !p.get("reg_pass1").equals(p.get("reg_pass2"))) {
                    return obj("error", "Enter an e-mail and the same password twice");
                } else if (userByEmail(email) != null) {
                    return obj("error", "This e-mail is already registered");
                }
                User user = newUser(email, p.get("reg_pass1"));
                updateProfile(user, obj("name", p.getOrDefault("reg_name", "")));
                return new JsonObject();
            }
            case "json-marks-load":
                return obj("values", seed.getAsJsonArray("marks"));
            case "json-models-load": {
                JsonArray values = new JsonArray();
                for (JsonElement m : filter(seed.getAsJsonArray("models"), model -> num(model, "mark_id") == num(p, "mark_id"))) {
                    values.add(obj("id", num(m.getAsJsonObject(), "id"), "name", str(m.getAsJsonObject(), "name")));
                }
                return obj("values", values);
            }
            case "json-modifications-load": {
                JsonArray values = new JsonArray();
                for (JsonElement m : seed.getAsJsonArray("modifications")) {
                    JsonObject mod = m.getAsJsonObject();
                    int year = num(p, "car_year");
                    if (num(mod, "model_id") == num(p, "model_id") && (year == 0 || (year >= num(mod, "year_from") && year <= num(mod, "year_to")))) {
                        values.add(obj("id", num(mod, "id"), "modification", str(mod, "modification"), "model_type", str(mod, "model_type"),
                                "model_type_id", num(mod, "model_type_id")));
                    }
                }
                return obj("values", values);
            }
            case "json-get-modification":
                for (JsonElement m : seed.getAsJsonArray("modifications")) {
                    if (num(m.getAsJsonObject(), "id") == num(p, "ar_car_id")) {
                        return obj("values", obj("id", num(m.getAsJsonObject(), "id"), "modification", str(m.getAsJsonObject(), "modification"),
                                "model_type_id", num(m.getAsJsonObject(), "model_type_id")));
                    }
                }
                return obj("error", "Unknown modification");
            case "json-node-details-load": {
                JsonArray values = new JsonArray();
                for (JsonElement option : seed.getAsJsonObject("static").getAsJsonArray("9")) {
                    if (num(option.getAsJsonObject(), "node_id") == num(p, "node_id")) {
                        values.add(obj("id", num(option.getAsJsonObject(), "id"), "detail", str(option.getAsJsonObject(), "name"), "coef", 1));
                    }
                }
                return obj("values", values);
            }
        }
        User user = null;
        for (User u : users) {
            if (u.hash.equals(p.get("auth_hash")) && String.valueOf(u.id).equals(p.containsKey("user") ? p.get("user") : p.get("user_id"))) {
                user = u;
            }
        }
        if (user == null && act.equals("json-car-create")) { // sends only the car row's user_id
            user = userByHash(p.get("auth_hash"));
        }
        if (user == null) {
            return obj("error", "Not authorized");
        }
        String date = p.getOrDefault("date", "");
        switch (act) {
            case "json-get-cars": {
                JsonArray cars = new JsonArray();
                for (JsonObject car : legacyCars.values()) {
                    if (num(car, "user_id") == user.id) {
                        cars.add(obj("id", num(car, "car_id"), "mark", str(car, "mark"), "model", str(car, "model"), "year", num(car, "car_year")));
                    }
                }
                return obj("cars", cars);
            }
            case "json-get-cars-from-date": {
                JsonArray values = new JsonArray();
                for (JsonObject car : legacyCars.values()) {
                    if (num(car, "user_id") == user.id && str(car, "updated_at").compareTo(date) >= 0) {
                        values.add(car);
                    }
                }
                return obj("values", values);
            }
            case "json-car-create":
            case "car-edit": {
                JsonObject car = act.equals("car-edit") ? legacyCars.get(num(p, "car_id")) : null;
                if (act.equals("car-edit") && (car == null || num(car, "user_id") != user.id)) {
                    return obj("error", "Unknown car");
                }
                if (car == null) {
                    car = obj("car_id", nextId, "user_id", user.id, "created", dateTime(new Date()));
                    legacyCars.put(nextId++, car);
                }
                for (String key : LEGACY_CAR_KEYS) {
                    car.addProperty(key, p.getOrDefault(key, ""));
                }
                JsonObject model = find(seed.getAsJsonArray("models"), "id", num(p, "model_id"));
                JsonObject mark = find(seed.getAsJsonArray("marks"), "id", num(model, "mark_id"));
                String[] modification = p.getOrDefault("car_modification", "").split("-");
                car.addProperty("mark", str(mark, "name"));
                car.addProperty("model", str(model, "name"));
                car.addProperty("mark_id", str(model, "mark_id"));
                car.addProperty("ar_car_id", modification.length > 1 ? modification[1] : "0");
                car.addProperty("updated_at", dateTime(new Date()));
                return act.equals("car-edit") ? new JsonObject() : obj("car_id", str(car, "car_id"));
            }
            case "json-del-car": {
                JsonObject car = legacyCars.get(num(p, "car_id"));
                if (car == null || num(car, "user_id") != user.id) {
                    return obj("error", "Unknown car");
                }
                legacyCars.remove(num(p, "car_id"));
                legacyActions.values().removeIf(a -> num(a, "car_id") == num(p, "car_id"));
                return new JsonObject();
            }
            case "action-create":
            case "action-edit": {
                JsonObject car = legacyCars.get(num(p, "car_id"));
                JsonObject action = act.equals("action-edit") ? legacyActions.get(num(p, "action_id")) : null;
                if (car == null || num(car, "user_id") != user.id || (act.equals("action-edit") && action == null)) {
                    return obj("error", "Unknown car or event");
                }
                if (action == null) {
                    action = obj("id", nextId);
                    legacyActions.put(nextId++, action);
                }
                for (String key : LEGACY_ACTION_KEYS) {
                    action.addProperty(key, p.getOrDefault(key, ""));
                }
                String remind = p.containsKey("repair_remind") ? "repair_remind" : "event_remind";
                action.addProperty("car_id", p.get("car_id"));
                action.addProperty("action_price_total", p.getOrDefault("event_price_total", "0"));
                action.addProperty("action_remind_run", "run".equals(p.get(remind)) ? p.get(remind + "_run") : "0");
                action.addProperty("action_remind_date", "date".equals(p.get(remind)) ? p.get(remind + "_date") : "0000-00-00 00:00:00");
                for (String flag : new String[]{"fuelling_is_full_tank", "fuelling_is_forgot_prev", "repair_due_accident"}) {
                    action.addProperty(flag, p.getOrDefault(flag, "0"));
                }
                JsonArray details = new JsonArray();
                String[] ids = p.getOrDefault("repair_detail_option_id[]", "").split(SEP, -1);
                for (int i = 0; p.containsKey("repair_detail_option_id[]") && i < ids.length; i++) {
                    JsonObject detail = new JsonObject();
                    for (String field : new String[]{"option_id", "title", "vendor", "model", "price"}) {
                        String[] values = p.getOrDefault("repair_detail_" + field + "[]", "").split(SEP, -1);
                        detail.addProperty("repair_detail_" + field, i < values.length ? values[i] : "");
                    }
                    details.add(detail);
                }
                action.add("repair_details", details);
                action.addProperty("action_title", !str(action, "event_type_title").isEmpty() ? str(action, "event_type_title")
                        : num(action, "action_type_id") == 3 // other, of a listed type: that type's title
                        ? str(find(seed.getAsJsonObject("static").getAsJsonArray("3"), "id", num(action, "event_type_id")), "name")
                        : !str(action, "fuelling_azs_title").isEmpty() ? str(action, "fuelling_azs_title") : str(action, "repair_sto_name"));
                action.addProperty("updated_at", dateTime(new Date()));
                return act.equals("action-edit") ? new JsonObject() : obj("action_id", str(action, "id"));
            }
            case "json-del-event": {
                JsonObject action = legacyActions.get(num(p, "event_id"));
                if (action == null || num(legacyCars.get(num(action, "car_id")), "user_id") != user.id) {
                    return obj("error", "Unknown event");
                }
                legacyActions.remove(num(p, "event_id"));
                return new JsonObject();
            }
            case "json-get-actions-from-date":
            case "json-get-actions-by-ids": {
                JsonArray values = new JsonArray();
                for (JsonObject action : legacyActions.values()) {
                    JsonObject car = legacyCars.get(num(action, "car_id"));
                    if (car == null || num(car, "user_id") != user.id) {
                        continue;
                    }
                    if (act.equals("json-get-actions-by-ids") && List.of(p.getOrDefault("ids", "").split(",")).contains(str(action, "id"))) {
                        values.add(action);
                    } else if (act.equals("json-get-actions-from-date") && str(action, "updated_at").compareTo(date) >= 0) {
                        values.add(obj("action_id", str(action, "id"), "updated_at", str(action, "updated_at"), "action_title", str(action, "action_title")));
                    }
                }
                return obj("values", values);
            }
        }
        return obj("error", "Unknown act " + act);
    }

    /** GET /secure.jpeg: a picture of a 4-digit code, remembered under the cookie it sets; registration sends both back. */
    private void captcha(HttpExchange ex) throws IOException {
        String code = String.valueOf(1000 + random.nextInt(9000));
        byte[] token = new byte[8];
        random.nextBytes(token);
        captchas.put(hex(token), code);
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F}; // seven-segment digits, bit 0 = top .. bit 6 = middle
        int[][] bars = {{2, 0, 14, 3}, {14, 0, 3, 14}, {14, 14, 3, 14}, {2, 25, 14, 3}, {0, 14, 3, 14}, {0, 0, 3, 14}, {2, 12, 14, 3}};
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int d = 0; d < 4; d++) {
            for (int s = 0; s < 7; s++) {
                if ((segments[code.charAt(d) - '0'] & (1 << s)) != 0) {
                    for (int y = 0; y < bars[s][3]; y++) {
                        for (int x = 0; x < bars[s][2]; x++) {
                            image.setRGB(10 + d * 28 + bars[s][0] + x, 6 + bars[s][1] + y, 0x202020);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        ex.getResponseHeaders().add("Set-Cookie", "captcha=" + hex(token) + "; Path=/");
        send(ex, 200, "image/jpeg", jpeg.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private User userByHash(String hash) {
        for (User user : users) {
            if (user.hash.equals(hash)) {
                return user;
            }
        }
        return null;
    }

    private User userByEmail(String email) {
        for (User user : users) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String dateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Form or query parameters: a name ending in [] keeps all its values, joined by SEP; any other name keeps its last value. */
    private static Map<String, String> form(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.merge(key, value, (a, b) -> key.endsWith("[]") ? a + SEP + b : b);
        }
        return params;
    }

    /** The parts of a multipart/form-data body by name, in order. */
    private static Map<String, List<byte[]>> multipart(String contentType, byte[] raw) {
        Map<String, List<byte[]>> parts = new HashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static int partNumber(Map<String, List<byte[]>> parts, String name, int index) {
        List<byte[]> values = parts.getOrDefault(name, List.of());
        return index < values.size() ? Integer.parseInt(new String(values.get(index), StandardCharsets.UTF_8).trim()) : 0;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray filter(JsonArray in, java.util.function.Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray in, String key, int value) {
        for (JsonElement e : in) {
            if (num(e.getAsJsonObject(), key) == value) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(JsonObject o, String key) {
        String text = str(o, key);
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return text.equals("true") ? 1 : 0;
        }
    }

    private static long lng(JsonObject o, String key) {
        return (long) dbl(o, key);
    }

    private static int num(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return dbl(o, key) != 0;
    }

    /**
     * What the server holds from the start: reference tables, catalog, cities, promotions, places, order forms. A
     * "static" row's updated_at is when it changed; one without it is as old as the app's bundled static tables.
     */
    private static final String SEED = """
        {
          "static": {
            "1": [{"id": 1, "name": "Sedan", "name_ru": "\u0421\u0435\u0434\u0430\u043d"},
                  {"id": 2, "name": "Hatchback", "name_ru": "\u0425\u044d\u0442\u0447\u0431\u0435\u043a"},
                  {"id": 3, "name": "Wagon", "name_ru": "\u0423\u043d\u0438\u0432\u0435\u0440\u0441\u0430\u043b"},
                  {"id": 4, "name": "SUV", "name_ru": "\u0412\u043d\u0435\u0434\u043e\u0440\u043e\u0436\u043d\u0438\u043a"},
                  {"id": 5, "name": "Minivan", "name_ru": "\u041c\u0438\u043d\u0438\u0432\u044d\u043d"}],
            "2": [{"id": 1, "name": "Black"}, {"id": 2, "name": "White"}, {"id": 3, "name": "Silver"}, {"id": 4, "name": "Red"}, {"id": 5, "name": "Blue"}],
            "3": [{"id": 1, "name": "Parking"}, {"id": 2, "name": "Tax"}, {"id": 3, "name": "Insurance"}, {"id": 4, "name": "Fine"}, {"id": 5, "name": "Car wash"}],
            "4": [{"id": 1, "name": "Petrol", "name_ru": "\u0411\u0435\u043d\u0437\u0438\u043d"},
                  {"id": 2, "name": "Gas", "name_ru": "\u0413\u0430\u0437"},
                  {"id": 5, "name": "Diesel", "name_ru": "\u0414\u0438\u0437\u0435\u043b\u044c"}],
            "5": [{"id": 1, "name": "OKKO"}, {"id": 2, "name": "WOG"}, {"id": 3, "name": "Shell"}],
            "6": [{"id": 1, "name": "A-92"}, {"id": 2, "name": "A-95"}, {"id": 3, "name": "Diesel"}, {"id": 4, "name": "LPG"}],
            "8": [{"id": 1, "name": "Engine"}, {"id": 2, "name": "Brakes"}, {"id": 3, "name": "Suspension"}, {"id": 4, "name": "Electrical"}],
            "9": [{"id": 1, "node_id": 1, "name": "Engine oil"}, {"id": 2, "node_id": 1, "name": "Oil filter"}, {"id": 3, "node_id": 1, "name": "Air filter"},
                  {"id": 4, "node_id": 2, "name": "Brake pads"}, {"id": 5, "node_id": 2, "name": "Brake fluid"}, {"id": 6, "node_id": 3, "name": "Shock absorbers"},
                  {"id": 7, "node_id": 4, "name": "Battery"}],
            "10": [{"id": 1, "name": "Manual"}, {"id": 2, "name": "Automatic"}, {"id": 3, "name": "Robotized"}, {"id": 4, "name": "CVT"}],
            "18": [{"id": 4, "name": "Skoda", "updated_at": 1700000000}],
            "19": [{"id": 5, "mark_id": 4, "name": "Octavia", "updated_at": 1700000000}]
          },
          "marks": [{"id": 1, "name": "Toyota"}, {"id": 2, "name": "Volkswagen"}],
          "models": [{"id": 1, "mark_id": 1, "name": "Corolla"}, {"id": 2, "mark_id": 1, "name": "Camry"}, {"id": 3, "mark_id": 2, "name": "Golf"}],
          "modifications": [
            {"id": 1, "model_id": 1, "modification": "1.6 MT", "model_type": "Sedan", "model_type_id": 1, "year_from": 2007, "year_to": 2013},
            {"id": 2, "model_id": 1, "modification": "1.8 AT", "model_type": "Sedan", "model_type_id": 1, "year_from": 2013, "year_to": 2019},
            {"id": 3, "model_id": 2, "modification": "2.5 AT", "model_type": "Sedan", "model_type_id": 1, "year_from": 2011, "year_to": 2020},
            {"id": 4, "model_id": 3, "modification": "1.4 TSI", "model_type": "Hatchback", "model_type_id": 2, "year_from": 2008, "year_to": 2020}],
          "catalog_tech": {
            "1": {"engine_volume": 1600, "transmission_type": 1, "fuel_type": 1, "body_type": 1, "axle_type": 1},
            "2": {"engine_volume": 1800, "transmission_type": 2, "fuel_type": 1, "body_type": 1, "axle_type": 1},
            "3": {"engine_volume": 2500, "transmission_type": 2, "fuel_type": 1, "body_type": 1, "axle_type": 1},
            "4": {"engine_volume": 1400, "transmission_type": 1, "fuel_type": 1, "body_type": 2, "axle_type": 1}},
          "regulations": [
            {"option_id": 1, "option_title": "Engine oil", "action_type_id": 1, "status": 2, "frequency_on": 0, "frequency_run": 10000,
             "frequency_date": 1, "frequency_date_type": 4, "comment": ""},
            {"option_id": 6, "option_title": "Shock absorbers", "action_type_id": 1, "status": 2, "frequency_on": 0, "frequency_run": 60000,
             "frequency_date": 4, "frequency_date_type": 4, "comment": ""}],
          "cities": [{"id": 1, "name": "Kyiv"}, {"id": 2, "name": "Lviv"}, {"id": 3, "name": "Odesa"}, {"id": 4, "name": "Kharkiv"}, {"id": 5, "name": "Dnipro"}],
          "part_sections": [{"id": 1, "title": "Engine"}, {"id": 2, "title": "Brakes"}, {"id": 3, "title": "Suspension"}],
          "parts": [{"part_id": 1, "section_id": 1, "part_title": "Oil filter", "part_side": false},
                    {"part_id": 2, "section_id": 1, "part_title": "Spark plugs", "part_side": false},
                    {"part_id": 3, "section_id": 2, "part_title": "Brake pads", "part_side": true},
                    {"part_id": 4, "section_id": 3, "part_title": "Shock absorber", "part_side": true}],
          "insurance_types": {
            "driver_stage_types": [{"id": 1, "name": "Less than 3 years"}, {"id": 2, "name": "3 years or more"}],
            "driver_age_types": [{"id": 1, "name": "Under 23"}, {"id": 2, "name": "23 or older"}],
            "engine_volume_types": [{"id": 1, "name": "Up to 1600 cc"}, {"id": 2, "name": "1601 to 2000 cc"}, {"id": 3, "name": "2001 to 3000 cc"}, {"id": 4, "name": "Over 3000 cc"}]},
          "sponsors": [
            {"id": 7, "type": 0, "name": "Service Plus", "description": "Brake check for free at every visit", "landing_url": "https://service-plus.example",
             "updated_at": 1700000000}],
          "promo_categories": [{"id": 1, "name": "Fuel"}, {"id": 2, "name": "Service"}],
          "promo_locations": [
            {"location_id": 1000, "location_type_id": 3, "location_name": "Ukraine", "parent_id": 0},
            {"location_id": 100, "location_type_id": 2, "location_name": "Kyiv region", "parent_id": 1000},
            {"location_id": 1, "location_type_id": 1, "location_name": "Kyiv", "parent_id": 100},
            {"location_id": 101, "location_type_id": 2, "location_name": "Lviv region", "parent_id": 1000},
            {"location_id": 2, "location_type_id": 1, "location_name": "Lviv", "parent_id": 101}],
          "promos": [
            {"promo_id": 1, "category_id": 1, "city_ids": [1, 2], "title": "5% off every refuelling", "name": "OKKO", "description": "Show the code at the till.",
             "short_description": "5% off fuel", "deal_of_the_day": true, "start_date": 1700000000, "end_date": 1900000000, "image_logo_url": "",
             "image_small_url": "", "image_big_url": "", "economy": "5%", "landing_page": "", "phone_number": "+380440000001", "has_geo": true,
             "code_type_id": 1, "updated_at": 1700000000, "promo_url": "https://promo.example/okko-5", "code": "FUEL5",
             "geo_points": [{"lat": 50.4501, "lon": 30.5234, "title": "OKKO", "city_name": "Kyiv", "phone_number": "+380440000001", "email": "",
                             "site_url": "", "address": "Khreshchatyk 1"}]},
            {"promo_id": 2, "category_id": 2, "city_ids": [1], "title": "Free brake check", "name": "Service Plus", "description": "Book by phone.",
             "short_description": "Brake check for free", "deal_of_the_day": false, "start_date": 1700000000, "end_date": 1900000000, "image_logo_url": "",
             "image_small_url": "", "image_big_url": "", "economy": "200 UAH", "landing_page": "", "phone_number": "+380440000002", "has_geo": false,
             "code_type_id": 1, "updated_at": 1700000000, "promo_url": "", "code": "BRAKES", "geo_points": []}],
          "places": [
            {"id": "p1", "name": "OKKO", "lat": 50.4501, "lng": 30.5234, "address": "Khreshchatyk 1", "phone": "+380440000001",
             "categories": [{"id": "4bf58dd8d48988d113951735", "name": "Gas Station"}]},
            {"id": "p2", "name": "WOG", "lat": 50.4547, "lng": 30.5238, "address": "Volodymyrska 10", "phone": "+380440000003",
             "categories": [{"id": "4bf58dd8d48988d113951735", "name": "Gas Station"}]},
            {"id": "p3", "name": "Service Plus", "lat": 50.4480, "lng": 30.5150, "address": "Saksahanskoho 5", "phone": "+380440000002",
             "categories": [{"id": "52f2ab2ebcbc57f1066b8b44", "name": "Automotive Repair Shop"}]},
            {"id": "p4", "name": "Clean Car", "lat": 50.4440, "lng": 30.5300, "address": "Velyka Vasylkivska 20", "phone": "",
             "categories": [{"id": "4f04ae1f2fb6e1c99f3db0ba", "name": "Car Wash"}]}]
        }
        """;
}
