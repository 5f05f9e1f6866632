/*
 * Stand-in for the app's own backend server (the single endpoint at Global.URL; the POST field
 * "action" picks the operation, see shared/BACKEND.md). The real server can't be had, so this one
 * keeps its data in memory, seeded from seed.json on the class path, and does the real work:
 * checks passwords, pages and filters lists, toggles favourites, saves uploads to a temp directory
 * and serves them back under /uploads/. The card charge (paymentpaykings) is billing: it always
 * answers unpaid unless a test subclass overrides charge().
 *
 * Run alone: java -cp <test-classes>:<test class path> com.galmemex.backend.BackendServer [port]
 */
package com.galmemex.backend;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer extends NanoHTTPD {

    /** Page size of the paged lists (friend, myFavouriteList, searchPartner, getClassified). */
    public static final int PAGE_LIMIT = 2;

    /** Profile fields that registration and editprofile take from the request as they are named. */
    private static final String[] PROFILE = {"firstName", "age", "address", "gender", "country_id", "state_id",
            "city_id", "about_me", "about_persone_to_meet", "match_desired_age_from", "match_desired_age_to",
            "pet_peeves"};
    /** Stored text fields copied as they are into the full user object. */
    private static final String[] DETAILS = {"about_me", "about_persone_to_meet", "match_desired_age_from",
            "match_desired_age_to", "pet_peeves", "looking_for", "here_for", "sexula_orientation", "your_status",
            "visibility", "enableDisablePushNotification"};
    private static final String[] ORDINAL = {"first", "second", "third"};

    /** A "Fail" answer with its msg, thrown by the helpers and turned into the reply by dispatch. */
    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    interface Item {
        JSONObject of(JSONObject o) throws JSONException;
    }

    private final JSONObject db;                                  // seed lists, changed in place
    private final Set<String> friends = new HashSet<>();          // "a>b", stored both ways
    private final Set<String> favourites = new HashSet<>();       // "who>whom"
    private final Set<String> requests = new LinkedHashSet<>();   // pending friend requests "from>to"
    private final Set<String> paid = new HashSet<>();             // "email>packageId" charged, not yet saved
    private final Path uploads;
    private int seq = 1000;

    /** A server on 127.0.0.1:port (0 = any free port) with fresh data from seed.json. Call start(). */
    public BackendServer(int port) {
        super("127.0.0.1", port);
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            uploads = Files.createTempDirectory("galmemex-uploads");
            // The seeded users, photos and flyers all show the one small image of the seed file.
            byte[] image = Base64.getDecoder().decode(db.getString("image"));
            String[][] files = {{"users", "image"}, {"gallery", "file"}, {"classifieds", "flyer"}};
            for (String[] f : files) {
                for (JSONObject o : list(f[0])) {
                    if (!o.optString(f[1]).isEmpty()) Files.write(uploads.resolve(o.getString(f[1])), image);
                }
            }
            load("friends", friends, true);
            load("favourites", favourites, false);
            load("requests", requests, false);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load seed.json", e);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Backend stand-in listening at " + server.url());
    }

    /** The base URL the app posts to, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public void stop() {
        super.stop();
        try (var paths = Files.walk(uploads)) {
            paths.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
            // the temp directory is left behind
        }
    }

    /** The card charge. Billing: the stand-in never takes money, only a test subclass may answer true. */
    protected boolean charge(Map<String, String> params) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (session.getMethod() == Method.GET) return get(session.getUri());
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            Map<String, String> p = new HashMap<>(session.getParms());
            // Multipart text parts sent with a Content-Type header (httpmime's StringBody) are kept by
            // NanoHTTPD as temp files with no file name ("" path when empty): read them back as text.
            // Parts with a file name are uploads.
            for (Iterator<Map.Entry<String, String>> it = files.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> e = it.next();
                if (!e.getKey().equals("postData") && p.get(e.getKey()) == null) {
                    String tmp = e.getValue();
                    p.put(e.getKey(), tmp.isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(tmp)), StandardCharsets.UTF_8));
                    it.remove();
                }
            }
            // A JSON body (UpdateSecurityQuestions) carries its fields at the top level.
            String body = files.remove("postData");
            if (body != null) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    p.put(k, json.optString(k));
                }
            }
            JSONObject reply;
            synchronized (this) {
                reply = dispatch(p, files);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response get(String uri) throws IOException, JSONException {
        String page = uri.substring(1);
        if (page.equals("terms") || page.equals("privacy")) {
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                    db.getJSONObject("pages").getString(page));
        }
        if (uri.startsWith("/uploads/")) {
            Path f = uploads.resolve(uri.substring("/uploads/".length())).normalize();
            if (f.startsWith(uploads) && Files.isRegularFile(f)) {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(f.toString()),
                        Files.newInputStream(f), Files.size(f));
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private JSONObject dispatch(Map<String, String> p, Map<String, String> files) throws Exception {
        try {
            switch (v(p, "action")) {
                case "login": {
                    JSONObject u = find("users", "emailId", v(p, "emailId"));
                    if (u == null || !u.getString("password").equals(v(p, "password"))) {
                        throw new Fail("Invalid email or password");
                    }
                    return ok("Login successful").put("response", user(u, u, true));
                }
                case "forgatpassword":
                    if (find("users", "emailId", v(p, "emailId")) == null) throw new Fail("This email is not registered");
                    return ok("Password reset instructions have been sent to your email");
                case "registration": {
                    if (find("users", "emailId", v(p, "emailId")) != null) {
                        throw new Fail("This email is already registered");
                    }
                    JSONObject u = new JSONObject().put("id", next()).put("emailId", v(p, "emailId"))
                            .put("password", v(p, "password")).put("quickbloxID", "").put("image", "")
                            .put("dob", "").put("hear_about", "").put("options", new JSONArray());
                    for (String f : PROFILE) u.put(f, "");
                    for (String f : DETAILS) u.put(f, "");
                    u.put("visibility", "1").put("enableDisablePushNotification", "1");
                    edit(u, p, files);
                    db.getJSONArray("users").put(u);
                    return ok("Registration successful").put("response", user(u, u, true));
                }
                case "registerQuicbox": {
                    JSONObject u = need(p, "userId").put("quickbloxID", v(p, "quickbloxID"));
                    return ok("Chat account saved").put("response", user(u, u, true));
                }
                case "editprofile": {
                    JSONObject u = need(p, "userId");
                    edit(u, p, files);
                    return ok("Profile updated successfully").put("response", user(u, u, true));
                }
                case "changePassword": {
                    JSONObject u = need(p, "userId");
                    if (!u.getString("password").equals(v(p, "oldPassword"))) throw new Fail("Old password is incorrect");
                    u.put("password", v(p, "newPassword"));
                    return ok("Password changed successfully");
                }
                case "profileDetails": {
                    JSONObject u = need(p, "userId");
                    JSONObject viewer = v(p, "loginId").isEmpty() ? u : need(p, "loginId");
                    return ok("Profile details").put("response", user(u, viewer, true));
                }
                case "getgender":
                    return ok("Genders").put("data", db.getJSONArray("genders"));
                case "country":
                    return ok("Countries").put("data", db.getJSONArray("countries"));
                case "state":
                    return ok("States").put("data", where("states", "country_id", v(p, "country_id"), "No states found"));
                case "city":
                    return ok("Cities").put("data", where("cities", "state_id", v(p, "state_id"), "No cities found"));
                case "friend":
                    return related(p, friends);
                case "myFavouriteList":
                    return related(p, favourites);
                case "searchPartner":
                    return searchPartner(p);
                case "getNotification": {
                    JSONObject me = need(p, "userId");
                    JSONArray out = new JSONArray();
                    for (JSONObject o : list("users")) {
                        if (requests.contains(id(o) + ">" + id(me))) out.put(user(o, me, false));
                    }
                    return ok(out.length() == 0 ? "No Notifications Found" : "Notifications").put("response", out);
                }
                case "makeFavourite": {
                    String key = id(need(p, "loginId")) + ">" + id(need(p, "userId"));
                    if (favourites.remove(key)) return ok("Removed from favourites");
                    favourites.add(key);
                    return ok("Added to favourites");
                }
                case "removeFriend": {
                    JSONObject a = find("users", "quickbloxID", v(p, "login_quickbloxID"));
                    JSONObject b = find("users", "quickbloxID", v(p, "friend_quickbloxID"));
                    if (a == null || b == null || !friends.remove(id(a) + ">" + id(b))) throw new Fail("You are not friends");
                    friends.remove(id(b) + ">" + id(a));
                    return ok("Friend removed");
                }
                case "getGallary": {
                    String me = id(need(p, "userId"));
                    String type = v(p, "type").isEmpty() ? "photo" : v(p, "type");
                    JSONArray out = new JSONArray();
                    for (JSONObject g : list("gallery")) {
                        if (g.getString("user_id").equals(me) && g.getString("type").equals(type)) out.put(galleryItem(g));
                    }
                    return ok(out.length() == 0 ? "No Photos Found" : "Gallery").put("response", out);
                }
                case "uploadGallery": {
                    JSONObject u = need(p, "userId");
                    String file = save(p, files, "image");
                    if (file == null) throw new Fail("Please select a file to upload");
                    JSONObject g = new JSONObject().put("id", next()).put("user_id", id(u))
                            .put("type", v(p, "type").isEmpty() ? "photo" : v(p, "type")).put("file", file);
                    db.getJSONArray("gallery").put(g);
                    return ok("Uploaded successfully").put("response", galleryItem(g));
                }
                case "deleteGallery": {
                    JSONArray gallery = db.getJSONArray("gallery");
                    for (int i = 0; i < gallery.length(); i++) {
                        JSONObject g = gallery.getJSONObject(i);
                        if (g.getString("id").equals(v(p, "galleryId")) && g.getString("user_id").equals(v(p, "userId"))) {
                            gallery.remove(i);
                            Files.deleteIfExists(uploads.resolve(g.getString("file")));
                            return ok("Deleted successfully");
                        }
                    }
                    throw new Fail("Photo not found");
                }
                case "category":
                    return ok("Categories").put("data", db.getJSONArray("categories"));
                case "getClassified":
                    return getClassified(p);
                case "addClassified": {
                    JSONObject u = need(p, "user_id");
                    if (find("categories", "id", v(p, "category_id")) == null) throw new Fail("Please select a category");
                    JSONObject c = new JSONObject().put("id", next()).put("user_id", id(u));
                    for (String k : new String[]{"category_id", "country_id", "state_id", "city_id", "expiredate"}) {
                        c.put(k, v(p, k));
                    }
                    String flyer = save(p, files, "flyer");
                    c.put("flyer", flyer == null ? "" : flyer).put("status", "1").put("created", LocalDate.now().toString());
                    db.getJSONArray("classifieds").put(c);
                    return ok("Classified added successfully");
                }
                case "getPackages":
                    return ok("Packages").put("response", db.getJSONArray("packages"));
                case "paymentpaykings": {
                    if (!charge(p)) return fail("Payment declined").put("message", "Payment declined");
                    paid.add(v(p, "email").toLowerCase() + ">" + v(p, "orderid"));
                    return ok("Payment successful").put("message", "Payment successful");
                }
                case "paymentsave": {
                    JSONObject u = need(p, "user_id");
                    JSONObject pk = find("packages", "id", v(p, "package_id"));
                    if (pk == null) throw new Fail("Package not found");
                    // A paid package is saved only once per successful charge of it.
                    if (isPaid(pk) && !paid.remove(u.getString("emailId").toLowerCase() + ">" + id(pk))) {
                        throw new Fail("Payment not received for this package");
                    }
                    LocalDate today = LocalDate.now();
                    u.put("package_id", id(pk)).put("subcription_date", today.toString())
                            .put("expire_date", today.plusDays(num(pk.getString("valid_days"), 0)).toString());
                    return ok("Package saved successfully").put("response", user(u, u, true));
                }
                case "getAdvanceOption": {
                    JSONArray out = new JSONArray();
                    for (JSONObject t : list("optionTypes")) {
                        out.put(new JSONObject().put("Type", t).put("Option", where("options", "type_id", id(t), null)));
                    }
                    return ok("Options").put("response", out);
                }
                case "updateProfileAdvanceOption": {
                    JSONObject u = need(p, "userId");
                    JSONArray options = new JSONArray();
                    for (String s : v(p, "optionId").split(",")) {
                        if (find("options", "id", s.trim()) != null) options.put(s.trim());
                    }
                    u.put("options", options);
                    return ok("Profile updated successfully");
                }
                case "question":
                    return ok("Questions").put("data", db.getJSONArray("questions"));
                case "updatequestion": {
                    JSONObject u = need(p, "user_id");
                    JSONObject saved = new JSONObject();
                    for (int i = 0; i < 3; i++) {
                        saved.put(ORDINAL[i] + "_question_id", v(p, "security_Question_" + (i + 1)))
                                .put(ORDINAL[i] + "_question_ans", v(p, "security_Answer_" + (i + 1)));
                    }
                    u.put("security", saved);
                    return ok("Security questions updated successfully");
                }
                case "securityquestionsaved": {
                    JSONObject saved = need(p, "user_id").optJSONObject("security");
                    if (saved == null) saved = new JSONObject().put("first_question_ans", "").put("second_question_ans", "");
                    return ok("Saved security questions").put("data", saved);
                }
                default:
                    throw new Fail("Unknown action");
            }
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    /** friend / myFavouriteList: the users that userId has in the given relation, paged, searchkey on the name. */
    private JSONObject related(Map<String, String> p, Set<String> relation) throws Fail, JSONException {
        JSONObject u = need(p, "userId");
        JSONObject viewer = v(p, "loginId").isEmpty() ? u : need(p, "loginId");
        String key = v(p, "searchkey").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : list("users")) {
            if (relation.contains(id(u) + ">" + id(o)) && o.getString("firstName").toLowerCase().contains(key)) found.add(o);
        }
        return paged(found, p, o -> user(o, viewer, false));
    }

    /** searchPartner: every other user matching all non-blank criteria; selectedoptions must all be his. */
    private JSONObject searchPartner(Map<String, String> p) throws Fail, JSONException {
        JSONObject me = need(p, "userId");
        String[][] criteria = {{"lknfor", "gender"}, {"country", "country_id"}, {"state", "state_id"}, {"city", "city_id"}};
        List<JSONObject> found = new ArrayList<>();
        scan:
        for (JSONObject o : list("users")) {
            if (id(o).equals(id(me))) continue;
            for (String[] c : criteria) {
                if (!v(p, c[0]).isEmpty() && !v(p, c[0]).equals(o.getString(c[1]))) continue scan;
            }
            int age = num(o.getString("age"), -1);
            if (!v(p, "age_from").isEmpty() && age < num(v(p, "age_from"), 0)) continue;
            if (!v(p, "age_to").isEmpty() && (age < 0 || age > num(v(p, "age_to"), 0))) continue;
            String has = "," + join(o.getJSONArray("options")) + ",";
            for (String option : v(p, "selectedoptions").split(",")) {
                if (!option.trim().isEmpty() && !has.contains("," + option.trim() + ",")) continue scan;
            }
            found.add(o);
        }
        return paged(found, p, o -> user(o, me, false));
    }

    /** getClassified: paged, filtered by any non-blank of category_id, type (category name), user and place. */
    private JSONObject getClassified(Map<String, String> p) throws Fail, JSONException {
        List<JSONObject> found = new ArrayList<>();
        scan:
        for (JSONObject c : list("classifieds")) {
            for (String k : new String[]{"category_id", "user_id", "country_id", "state_id", "city_id"}) {
                if (!v(p, k).isEmpty() && !v(p, k).equals(c.getString(k))) continue scan;
            }
            if (!v(p, "type").isEmpty() && !v(p, "type").equalsIgnoreCase(name("categories", c.getString("category_id")))) {
                continue;
            }
            found.add(c);
        }
        if (found.isEmpty()) throw new Fail("No Classifieds Found");
        return paged(found, p, c -> new JSONObject().put("id", id(c)).put("user_id", c.getString("user_id"))
                .put("postby", name("users", c.getString("user_id")))
                .put("category", name("categories", c.getString("category_id")))
                .put("city", name("cities", c.getString("city_id")))
                .put("country", name("countries", c.getString("country_id")))
                .put("state", name("states", c.getString("state_id")))
                .put("expiredate", c.getString("expiredate")).put("flyer", fileUrl(c.getString("flyer")))
                .put("status", c.getString("status")).put("created", c.getString("created")));
    }

    /**
     * The user as the app reads it, seen by viewer. The list item has id, firstName, quickbloxID, emailId,
     * image, dob, hear_about, gender, address, age, isFriend, isMyFavourite; the full object adds the
     * profile, password2 (own profile only), amIhisfavourate, profileOption[] and UserPackage.
     */
    private JSONObject user(JSONObject u, JSONObject viewer, boolean full) throws JSONException {
        String id = id(u), me = id(viewer);
        JSONObject j = new JSONObject().put("id", id);
        for (String k : new String[]{"firstName", "quickbloxID", "emailId", "dob", "hear_about", "address", "age"}) {
            j.put(k, u.optString(k));
        }
        j.put("image", fileUrl(u.optString("image"))).put("gender", name("genders", u.optString("gender")))
                .put("isFriend", yes(friends, me, id)).put("isMyFavourite", yes(favourites, me, id));
        if (!full) return j;
        for (String k : DETAILS) j.put(k, u.optString(k));
        j.put("password2", id.equals(me) ? u.optString("password") : "")
                .put("country", name("countries", u.optString("country_id")))
                .put("state", name("states", u.optString("state_id")))
                .put("city", name("cities", u.optString("city_id")))
                .put("amIhisfavourate", yes(favourites, id, me));
        JSONArray options = new JSONArray();
        JSONArray mine = u.optJSONArray("options");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject o = find("options", "id", mine.getString(i));
            if (o != null) {
                options.put(new JSONObject().put("option_id", id(o)).put("option", o.getString("name"))
                        .put("type_id", o.getString("type_id")).put("type_name", name("optionTypes", o.getString("type_id"))));
            }
        }
        // paymentStatus "0" until a package is saved; packageStatus "1" only for a paid one not yet expired.
        JSONObject pk = find("packages", "id", u.optString("package_id"));
        String expires = u.optString("expire_date");
        boolean active = pk != null && isPaid(pk) && !LocalDate.now().isAfter(LocalDate.parse(expires));
        JSONObject pack = new JSONObject().put("packageName", pk == null ? "" : pk.getString("name"))
                .put("packageamount", pk == null ? "0" : pk.getString("amount"))
                .put("expire_date", expires).put("subcription_date", u.optString("subcription_date"))
                .put("packageStatus", active ? "1" : "0")
                .put("packageValid_month", pk == null ? "0" : String.valueOf(num(pk.getString("valid_days"), 0) / 30))
                .put("packagedecriptions", pk == null ? "" : pk.getString("decriptions"))
                .put("paymentStatus", pk == null ? "0" : "1");
        return j.put("profileOption", options).put("UserPackage", pack);
    }

    /** registration / editprofile: takes the sent profile fields (blank ids keep the old ones) and the image. */
    private void edit(JSONObject u, Map<String, String> p, Map<String, String> files) throws IOException, JSONException {
        for (String f : PROFILE) {
            String value = p.get(f);
            boolean id = f.equals("gender") || f.endsWith("_id");
            if (value != null && !(id && value.isEmpty())) u.put(f, value);
        }
        String image = save(p, files, "image");
        if (image != null) u.put("image", image);
    }

    /** Copies the uploaded file part into the uploads directory; returns its new file name, or null if none. */
    private String save(Map<String, String> p, Map<String, String> files, String part) throws IOException {
        String tmp = files.get(part), original = p.get(part);
        if (tmp == null || original == null) return null;
        int dot = original.lastIndexOf('.');
        String ext = dot < 0 ? ".jpg" : "." + original.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        String file = "up" + next() + ext;
        Files.copy(Paths.get(tmp), uploads.resolve(file));
        return file;
    }

    private JSONObject paged(List<JSONObject> items, Map<String, String> p, Item item) throws JSONException {
        int page = Math.max(1, num(v(p, "page"), 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_LIMIT; i < Math.min(items.size(), page * PAGE_LIMIT); i++) {
            out.put(item.of(items.get(i)));
        }
        return ok(items.isEmpty() ? "No Result Found" : "Records found")
                .put("totalPage", (items.size() + PAGE_LIMIT - 1) / PAGE_LIMIT)
                .put("pagelimit", PAGE_LIMIT).put("response", out);
    }

    private JSONObject galleryItem(JSONObject g) throws JSONException {
        return new JSONObject().put("image", fileUrl(g.getString("file"))).put("galleryId", id(g));
    }

    private JSONObject need(Map<String, String> p, String key) throws Fail {
        JSONObject u = find("users", "id", v(p, key));
        if (u == null) throw new Fail("User not found");
        return u;
    }

    private JSONObject find(String list, String key, String value) {
        for (JSONObject o : list(list)) {
            if (o.optString(key).equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** The entries of a seed list whose key equals value; an empty result is a Fail when failMsg is given. */
    private JSONArray where(String list, String key, String value, String failMsg) throws Fail {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(list)) {
            if (o.optString(key).equals(value)) out.put(o);
        }
        if (out.length() == 0 && failMsg != null) throw new Fail(failMsg);
        return out;
    }

    private List<JSONObject> list(String list) {
        JSONArray a = db.optJSONArray(list);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    /** The name (firstName for users) of the entry with this id, "" if none. */
    private String name(String list, String id) {
        JSONObject o = find(list, "id", id);
        return o == null ? "" : o.optString(list.equals("users") ? "firstName" : "name");
    }

    private void load(String list, Set<String> into, boolean bothWays) throws JSONException {
        JSONArray pairs = db.getJSONArray(list);
        for (int i = 0; i < pairs.length(); i++) {
            String a = pairs.getJSONArray(i).getString(0), b = pairs.getJSONArray(i).getString(1);
            into.add(a + ">" + b);
            if (bothWays) into.add(b + ">" + a);
        }
    }

    private String fileUrl(String file) {
        return file.isEmpty() ? "" : url() + "uploads/" + file;
    }

    private static boolean isPaid(JSONObject pk) throws JSONException {
        return Double.parseDouble(pk.getString("amount")) > 0 || Double.parseDouble(pk.getString("monthlypayment")) > 0;
    }

    private static String yes(Set<String> relation, String a, String b) {
        return relation.contains(a + ">" + b) ? "Yes" : "No";
    }

    private static String join(JSONArray a) throws JSONException {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length(); i++) s.append(i == 0 ? "" : ",").append(a.getString(i));
        return s.toString();
    }

    private static String id(JSONObject o) {
        return o.optString("id");
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", "Success").put("msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", "Fail").put("msg", msg);
    }
}
