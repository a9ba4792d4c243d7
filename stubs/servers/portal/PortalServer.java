/*
 * Stand-in for the servers the app talks to and that can't be had here: the tree portal
 * (Constants.BASE_URL), its web pages (Constants.WEB_PAGE) and the postcode service
 * (Constants.POST_OFFICE_URL), on one local HTTP port. It keeps its state in memory and answers
 * from the requests it got, by the contract in shared/portal-api.md; photos are the files that
 * FtpUploadServer received, served back at uploads/<name>.
 */
package portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {

    /** Where the FTP stand-in stores uploads and where uploads/<name> is served from. */
    public static final Path UPLOADS = Paths.get("target", "uploads").toAbsolutePath();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final int SCHEDULE_ENTRIES = 12;
    private static final int SCHEDULE_DAYS = 30;

    private static final String[][] DISTRICTS = {{"1", "Pune"}, {"2", "Nashik"}};
    private static final String[][] TALUKAS = {{"1", "11", "Haveli"}, {"1", "12", "Mulshi"}, {"2", "21", "Niphad"}, {"2", "22", "Sinnar"}};
    /** id, name, botanical name, description; the app matches the last name exactly. */
    private static final String[][] TREES = {
            {"1", "Neem", "Azadirachta indica", "An evergreen shade tree of dry regions."},
            {"2", "Banyan", "Ficus benghalensis", "A large fig whose aerial roots become new trunks."},
            {"3", "Mango", "Mangifera indica", "A fruit tree with dense, long-lived canopy."},
            {"4", "Other -  ", "", ""}};
    /** pincode, post office, district, state */
    private static final String[][] POST_OFFICES = {
            {"411001", "Pune H.O", "Pune", "Maharashtra"}, {"411001", "Pune City S.O", "Pune", "Maharashtra"},
            {"422001", "Nashik H.O", "Nashik", "Maharashtra"}};
    private static final String[] PAGES = {"index.html", "home", "information", "concept", "tree_info",
            "registrar_message", "vice_chancellor_message", "participate", "terms_and_conditions", "faq", "contact"};

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Participant> participants = new LinkedHashMap<>();
    private int nextId = 1;

    private static class Participant {
        String loginId, mobile, name = "", prn = "";
        String[] tree;
        String otherTree = "", latitude = "", longitude = "";
        String[] photos = {"", "", ""};
        LocalDate registered;
        final List<Schedule> schedule = new ArrayList<>();
        final List<Progress> progress = new ArrayList<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();
    }

    private static class Schedule {
        int id;
        LocalDate date, done;
    }

    private static class Progress {
        int id;
        String photo;
        LocalDate date;
        Schedule schedule;
    }

    private PortalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static PortalServer start() throws IOException {
        Files.createDirectories(UPLOADS);
        PortalServer portal = new PortalServer();
        portal.server.start();
        return portal;
    }

    /** The server's root, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        int code = 200;
        String type = "application/json";
        byte[] reply;
        Path upload = path.startsWith("/uploads/") ? UPLOADS.resolve(path.substring("/uploads/".length())).normalize() : null;
        synchronized (this) {
            if (path.startsWith("/mob_api/")) {
                reply = gson.toJson(api(path.substring("/mob_api/".length()), params)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/pincode/")) {
                reply = gson.toJson(postcode(path.substring("/pincode/".length()))).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/demo/mobile/") && List.of(PAGES).contains(path.substring("/demo/mobile/".length()))) {
                String page = path.substring("/demo/mobile/".length());
                type = "text/html; charset=utf-8";
                reply = ("<html><body><h1>" + page + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (upload != null && upload.startsWith(UPLOADS) && Files.isRegularFile(upload)) {
                type = "image/jpeg";
                reply = Files.readAllBytes(upload);
            } else {
                code = 404;
                reply = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> reply(int status, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        if (status == 200 && data != null)
            reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private Map<String, Object> api(String call, Map<String, String> p) {
        String loginId = p.getOrDefault("login_id", "");
        Participant who = participants.get(loginId);
        switch (call) {
            case "secure/login":
                return login(p.getOrDefault("mobile_no", ""));
            case "supportive/get_district_list":
                List<Object> districts = new ArrayList<>();
                for (String[] d : DISTRICTS)
                    districts.add(map("district_id", d[0], "district_name", d[1]));
                return reply(200, map("district_list", districts));
            case "supportive/get_taluka_list":
                List<Object> talukas = new ArrayList<>();
                for (String[] t : TALUKAS)
                    if (t[0].equals(p.get("district_id")))
                        talukas.add(map("taluka_id", t[1], "taluka_name", t[2]));
                return talukas.isEmpty() ? reply(404, null) : reply(200, map("taluka_list", talukas));
            case "supportive/get_tree_list":
                List<Object> trees = new ArrayList<>();
                for (String[] t : TREES)
                    trees.add(map("tree_id", t[0], "tree_name", t[1]));
                return reply(200, map("tree_list", trees));
        }
        if (who == null)
            return reply(404, null);
        switch (call) {
            case "secure/register":
                return register(who, p);
            case "secure/register_update":
                return registerTree(who, p);
            case "supportive/get_registration_detail":
                return reply(200, map("registration_dtl", registrationDetail(who)));
            case "supportive/get_progress_upload_schedule_list":
                List<Object> schedule = new ArrayList<>();
                for (Schedule s : who.schedule)
                    schedule.add(map("schedule_date", s.date.format(DATE), "progress_done_date", s.done == null ? "" : s.done.format(DATE),
                            "progress_done", s.done == null ? "No" : "Yes", "tree_progress_schedule_id", String.valueOf(s.id)));
                return reply(200, map("schedule_list", schedule));
            case "tree/add_progress":
                return addProgress(who, p);
            case "tree/get_progress_list":
                List<Object> progress = new ArrayList<>();
                for (Progress entry : who.progress)
                    progress.add(map("tree_progress_id", String.valueOf(entry.id), "tree_photo", photoUrl(entry.photo),
                            "date", entry.date.format(DATE), "delete_allowed", entry.date.equals(LocalDate.now()) ? "Yes" : "No"));
                return reply(200, map("progress_list", progress));
            case "tree/delete_progress":
                return deleteProgress(who, p.getOrDefault("tree_progress_id", ""));
            case "supportive/get_notification_list":
                return reply(200, map("notification_list", who.notifications));
            default:
                return reply(404, null);
        }
    }

    private Map<String, Object> login(String mobile) {
        if (!mobile.matches("[0-9]{10}"))
            return reply(400, null);
        Participant who = null;
        for (Participant p : participants.values())
            if (p.mobile.equals(mobile))
                who = p;
        if (who == null) {
            who = new Participant();
            who.loginId = String.valueOf(nextId++);
            who.mobile = mobile;
            participants.put(who.loginId, who);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        // Sending the code by SMS is a device's part.
        System.out.println("portal: verification code for " + mobile + " is " + code);
        return reply(200, map("login_id", who.loginId, "name", who.name, "verification_code", code));
    }

    private Map<String, Object> register(Participant who, Map<String, String> p) {
        if (p.getOrDefault("name", "").trim().isEmpty() || p.getOrDefault("prn", "").trim().isEmpty())
            return reply(400, null);
        who.name = p.get("name").trim();
        who.prn = p.get("prn").trim();
        notify(who, "Registration", "Welcome " + who.name + ", you are registered.");
        return reply(200, null);
    }

    private Map<String, Object> registerTree(Participant who, Map<String, String> p) {
        String[] tree = null;
        for (String[] t : TREES)
            if (t[0].equals(p.get("tree_id")))
                tree = t;
        if (tree == null)
            return reply(400, null);
        String[] photos = {p.getOrDefault("photo_before_tree_planted", ""), p.getOrDefault("photo_tree_planting", ""),
                p.getOrDefault("photo_after_tree_planted", "")};
        if ("Yes".equals(p.get("is_edit")) && who.tree != null) {
            for (int i = 0; i < photos.length; i++)
                if (!photos[i].isEmpty())
                    who.photos[i] = photos[i];
            return reply(200, null);
        }
        who.tree = tree;
        who.otherTree = p.getOrDefault("other_tree", "");
        who.latitude = p.getOrDefault("reg_latitude", "");
        who.longitude = p.getOrDefault("reg_longitude", "");
        who.photos = photos;
        who.registered = LocalDate.now();
        who.schedule.clear();
        for (int i = 0; i < SCHEDULE_ENTRIES; i++) {
            Schedule s = new Schedule();
            s.id = nextId++;
            s.date = who.registered.plusDays((long) i * SCHEDULE_DAYS);
            who.schedule.add(s);
        }
        notify(who, "Tree registered", tree[1].equals("Other -  ") ? who.otherTree : tree[1]);
        return reply(200, null);
    }

    private Schedule due(Participant who) {
        for (Schedule s : who.schedule)
            if (s.done == null && !s.date.isAfter(LocalDate.now()))
                return s;
        return null;
    }

    private Map<String, Object> registrationDetail(Participant who) {
        boolean registered = who.tree != null;
        Schedule due = due(who);
        String treePhoto = !who.progress.isEmpty() ? who.progress.get(0).photo : who.photos[1];
        return map("prn", who.prn,
                "registration_date", registered ? who.registered.format(DATE) : "",
                "registration_done", registered ? "Yes" : "No",
                "tree_photos_uploaded", registered && !who.photos[0].isEmpty() && !who.photos[1].isEmpty() && !who.photos[2].isEmpty() ? "Yes" : "No",
                "progress_upload_allowed", due != null ? "Yes" : "No",
                "tree_name", registered ? who.tree[1] : "",
                "Tree_Botanical_Name", registered ? who.tree[2] : "",
                "description", registered ? who.tree[3] : "",
                "tree_photo", photoUrl(treePhoto),
                "tree_progress_schedule_id", due != null ? due.id : 0,
                "reg_latitude", who.latitude, "reg_longitude", who.longitude,
                "photo_before_tree_planted", photoUrl(who.photos[0]),
                "photo_tree_planting", photoUrl(who.photos[1]),
                "photo_after_tree_planted", photoUrl(who.photos[2]),
                "other_tree", who.otherTree);
    }

    private Map<String, Object> addProgress(Participant who, Map<String, String> p) {
        Schedule due = due(who);
        if (due == null || !String.valueOf(due.id).equals(p.get("tree_progress_schedule_id"))
                || p.getOrDefault("tree_photo", "").isEmpty())
            return reply(400, null);
        due.done = LocalDate.now();
        Progress entry = new Progress();
        entry.id = nextId++;
        entry.photo = p.get("tree_photo");
        entry.date = LocalDate.now();
        entry.schedule = due;
        who.progress.add(0, entry);
        notify(who, "Progress photo", "Progress photo received for " + due.date.format(DATE));
        return reply(200, null);
    }

    private Map<String, Object> deleteProgress(Participant who, String progressId) {
        for (Progress entry : who.progress) {
            if (String.valueOf(entry.id).equals(progressId)) {
                if (!entry.date.equals(LocalDate.now()))
                    return reply(400, null);
                who.progress.remove(entry);
                entry.schedule.done = null;
                return reply(200, map("login_id", who.loginId, "tree_progress_id", progressId));
            }
        }
        return reply(404, null);
    }

    private void notify(Participant who, String title, String description) {
        who.notifications.add(0, map("date", LocalDate.now().format(DATE), "description", description,
                "patient_id", who.loginId, "title", title));
    }

    private String photoUrl(String name) {
        return name.isEmpty() ? "" : url() + "uploads/" + name;
    }

    private Map<String, Object> postcode(String pincode) {
        List<Object> offices = new ArrayList<>();
        for (String[] o : POST_OFFICES)
            if (o[0].equals(pincode))
                offices.add(map("Name", o[1], "Description", null, "BranchType", "Post Office", "DeliveryStatus", "Delivery",
                        "Circle", o[3], "District", o[2], "Division", o[2], "Region", o[2], "Block", o[2],
                        "State", o[3], "Country", "India", "Pincode", o[0]));
        if (offices.isEmpty())
            return map("Message", "No records found", "Status", "Error", "PostOffice", null);
        return map("Message", "Number of pincode(s) found:" + offices.size(), "Status", "Success", "PostOffice", offices);
    }
}
