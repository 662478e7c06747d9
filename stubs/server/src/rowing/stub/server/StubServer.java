/*
 * Stub server standing in for the app's backend, which can't be had. One in-process HTTPS server
 * answers on 3743 (/vr_rowing_pop/...), 6443 (/setting/...), 7443 (the terms pages) and 4000 (the
 * manual PDFs) at the address that the hosts file (-Djdk.net.hosts.file) gives the backend's host
 * names. It keeps members, weights and saved sessions in memory and computes every answer from
 * them; its settings and data are the files beside it in stubs/server.
 */
package rowing.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The single instance keeps all member state in memory; answer and page are both synchronized on
 * it, so requests arriving on any of the four ports read and change one shared member map under
 * one lock.
 */
public class StubServer {

    /**
     * A relative path, so it resolves against the JVM's working directory, and the server must be
     * started from the folder that holds stubs/server.
     */
    private static final String DIR = "stubs/server/";
    private static final Pattern EMAIL = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Set once by start under the class lock; later calls reuse it, so the ports are bound only
     * once per JVM.
     */
    private static StubServer sInstance;

    /** A member as the backend keeps it; sessions hold what exercise_Save received. */
    public static class Member {
        /**
         * Stored as sent at join; members created by facebook_Login keep null here, so
         * member_Login never matches them, because equals against null is false.
         */
        public String pw;
        public String email;
        /**
         * Kept as a string; edit_Weight stores only digit strings, and userData returns it
         * unchanged.
         */
        public String weight = "0";
        /**
         * Replaced on each login, with "" when the request sends no token.
         */
        public String token = "";
        /**
         * Appended by exercise_Save in arrival order; the query code sorts copies by clock through
         * sessions and leaves this list as it is.
         */
        public final List<Session> sessions = new ArrayList<>();
    }

    /** One saved session: ExDataManager's summary and its 10-second rows. */
    public static class Session {
        /**
         * The "data" object of the saved JSON; the accessors read it with opt methods, so missing
         * keys give defaults instead of exceptions.
         */
        public final JSONObject summary;
        public final List<JSONObject> rows = new ArrayList<>();
        /**
         * Seconds from the r_time parameter, kept apart from the summary; the daily and monthly
         * totals add it as their time figure.
         */
        public final int realTime;

        /**
         * Both "data" and "r_data" must be objects, or getJSONObject throws JSONException, which
         * handle turns into a service_err_000 failure.
         */
        Session(JSONObject data, int realTime) throws JSONException {
            summary = data.getJSONObject("data");
            JSONObject rData = data.getJSONObject("r_data");
            // Rows are read from the keys "0", "1", ... and stop at the first gap: with keys 0, 1
            // and 3 only two rows are kept.
            for (int i = 0; rData.has(Integer.toString(i)); i++) {
                rows.add(rData.getJSONObject(Integer.toString(i)));
            }
            this.realTime = realTime;
        }

        /**
         * Expected as a date, a space, then the time; the day filters, the day count in
         * exercise_Achivement and the day-of-month slice in exercise_Monthly_Record all rely on
         * that layout.
         */
        String clock() {
            return summary.optString("clock");
        }

        int count() {
            return summary.optInt("count");
        }

        /**
         * Parses "h:m:s"; for example "0:12:30" gives 0*3600 + 12*60 + 30 = 750, and a missing
         * duration counts as 0.
         */
        int seconds() {
            String[] hms = summary.optString("duration", "0:0:0").split(":");
            return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        }

        /**
         * Joins one key from every row with '-', a missing key counting as 0; rows with rpm 20,
         * none and 24 give "20-0-24".
         */
        String joined(String key) {
            StringBuilder out = new StringBuilder();
            for (JSONObject row : rows) {
                out.append(out.length() > 0 ? "-" : "").append(row.optInt(key));
            }
            return out.toString();
        }
    }

    /**
     * Keyed by the id parameter; answer and page both look members up here.
     */
    public final Map<String, Member> members = new HashMap<>();
    /** The app version the server takes as current; server.properties sets it. */
    public volatile String version;
    /**
     * Holds version and goal.1 to goal.5; a missing goal gives null, which org.json's put leaves
     * out of the answer.
     */
    private final Properties settings = new Properties();

    /** Starts the server once for this JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        // Checked under the class lock so concurrent callers get the same instance; if the
        // constructor throws, sInstance stays null and a later call tries again.
        if (sInstance == null) {
            sInstance = new StubServer();
        }
        return sInstance;
    }

    private StubServer() throws Exception {
        try (InputStream in = new FileInputStream(DIR + "server.properties")) {
            settings.load(in);
        }
        // Seeds the field that api_Version_Check compares against.
        version = settings.getProperty("version");

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        // The stub.keystore system property can name another key store; otherwise it is read from
        // target.
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No trust managers and no random are passed, so only the server presents a certificate
        // and the JSSE default random is used.
        ssl.init(keys.getKeyManagers(), null, null);

        // All four listeners bind to the one address this name resolves to; if it does not
        // resolve, the constructor throws before any port is bound.
        InetAddress address = InetAddress.getByName("www.server.example");
        // Each pair is a port and a context prefix; all contexts share handle, so the answer
        // depends only on the last path segment, not the port: a .pdf name under /vr_rowing_pop/
        // on 3743 still returns the manual.
        String[][] contexts = {{"3743", "/vr_rowing_pop/"}, {"6443", "/setting/"}, {"7443", "/ixverel/"}, {"4000", "/MSensor/"}};
        for (String[] context : contexts) {
            // A backlog of 0 asks for the system default.
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, Integer.parseInt(context[0])), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // No reference to the servers is kept after this loop, so nothing here stops them.
            server.createContext(context[1], this::handle);
            server.start();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The last path segment picks the answer: "/setting/api_Version_Check" gives
        // "api_Version_Check", and a trailing slash gives an empty name, which reaches the default
        // failure.
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "text/html; charset=utf-8";
        try {
            // Parsed for every request, PDFs included, so the request body is always read before
            // answering.
            Map<String, String> params = params(exchange);
            if (name.endsWith(".pdf")) {
                // Every .pdf name serves the same manual file.
                body = Files.readAllBytes(Paths.get(DIR + "manual.pdf"));
                type = "application/pdf";
            } else if (name.endsWith(".jsp")) {
                String html = page(name, params);
                // page returns null for an unknown page, which becomes a 404 below.
                body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
            } else {
                // Every other name is a JSON API call, sent with a trailing newline.
                body = (answer(name, params) + "\n").getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; the generic failure still goes out with status
            // 200.
            body = "{\"result\":\"FAIL\",\"reason\":\"service_err_000\"}\n".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows, as for the 404.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        // Ends the exchange on the 404 path too, where no body stream was opened.
        exchange.close();
    }

    // Form bodies and queries: key=value pairs joined by '&', each value URL-decoded as a form
    // server does.
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(read);
        String query = exchange.getRequestURI().getRawQuery();
        // Query pairs come before body pairs, so a key in both ends with the body's value as later
        // puts overwrite: "?id=a" with body "id=b" gives id=b.
        String all = (query == null ? "" : query + "&") + read.toString(StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pairs without '=' and pairs with an empty key such as "=x"; "a=" keeps
            // a with "". Decoding also turns '+' into a space.
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private synchronized String answer(String name, Map<String, String> p) throws JSONException, IOException {
        // Looked up before the switch; an absent or unknown id gives null, which each case checks
        // as it needs.
        Member member = members.get(p.getOrDefault("id", ""));
        switch (name) {
            case "member_Join":
                // The order of checks fixes which error a bad join gets: id characters, then
                // email, then a taken id, so a taken id with a bad email reports service_err_011.
                if (!p.getOrDefault("id", "").matches("[A-Za-z0-9]+")) return fail("service_err_010");
                if (!EMAIL.matcher(p.getOrDefault("email", "")).matches()) return fail("service_err_011");
                if (member != null) return fail("service_err_007");
                member = new Member();
                member.pw = p.get("pw");
                member.email = p.get("email");
                // Weight stays "0" and token "" until later calls set them.
                members.put(p.get("id"), member);
                return success(null);
            case "member_Login":
                if (member == null) return fail("service_err_001");
                // A missing pw is compared as "".
                if (!p.getOrDefault("pw", "").equals(member.pw)) return fail("service_err_002");
                member.token = p.getOrDefault("token", "");
                return success(userData(member));
            case "facebook_Login":
                // No password is checked: an unknown id creates a member on its first call, and
                // the id becomes its email only when it matches EMAIL.
                if (member == null) {
                    member = new Member();
                    String id = p.get("id");
                    member.email = EMAIL.matcher(id).matches() ? id : "";
                    members.put(id, member);
                }
                member.token = p.getOrDefault("token", "");
                return success(userData(member));
            case "find_ID_Password":
                for (Member each : members.values()) {
                    // Case-insensitive against each member's email; a null email never matches,
                    // and the first match answers success.
                    if (p.getOrDefault("email", "").equalsIgnoreCase(each.email)) return success(null);
                }
                return fail("service_err_004");
            case "api_Version_Check":
                // An exact string match with the properties value; a missing version parameter
                // fails.
                return version.equals(p.get("version")) ? success(null) : fail("service_err_005");
            case "keyword_Information":
                JSONObject keywords = new JSONObject();
                for (String keyword : Files.readAllLines(Paths.get(DIR + "keywords.txt"))) {
                    // Each key is the count so far, so lines are keyed "0", "1", ... in file
                    // order; data is then sent as a JSON string, not as a nested object.
                    keywords.put(Integer.toString(keywords.length()), keyword);
                }
                return new JSONObject().put("result", "SUCCESS").put("data", keywords.toString()).toString();
            case "edit_Weight":
                // Digits only, so "70" is stored but "70.5" or "" fails with service_err_000.
                if (member == null || !p.getOrDefault("weight", "").matches("\\d+")) return fail("service_err_000");
                member.weight = p.get("weight");
                return success(null);
            case "exercise_Save":
                if (member == null) return fail("service_err_001");
                // r_time defaults to 0 when absent.
                member.sessions.add(new Session(new JSONObject(p.get("data")), Integer.parseInt(p.getOrDefault("r_time", "0"))));
                return success(null);
            case "exercise_Achivement":
                if (member == null) return fail("service_err_001");
                // One point per counted stroke over all sessions; achivement counts distinct
                // dates, taken from the clock before its first space, so two sessions on one day
                // count once.
                int points = 0;
                Set<String> days = new HashSet<>();
                for (Session session : member.sessions) {
                    points += session.count();
                    days.add(session.clock().split(" ")[0]);
                }
                return success(new JSONObject().put("point", Integer.toString(points)).put("achivement", Integer.toString(days.size())));
            case "today_Exercise_Record":
                if (member == null) return fail("service_err_001");
                // Today is taken in the caller's fixed offset in whole hours: timezone=9 uses
                // UTC+9, and the default 0 uses UTC.
                String today = LocalDate.now(ZoneOffset.ofHours(Integer.parseInt(p.getOrDefault("timezone", "0")))).toString();
                int seconds = 0, realTime = 0, count = 0;
                double work = 0;
                // The trailing space makes the prefix match that exact date only.
                for (Session session : sessions(member, today + " ")) {
                    seconds += session.seconds();
                    realTime += session.realTime;
                    count += session.count();
                    work += session.summary.optDouble("work", 0);
                }
                JSONObject goals = new JSONObject();
                for (int level = 1; level <= 5; level++) {
                    goals.put(Integer.toString(level), new JSONObject().put("ex_count", settings.getProperty("goal." + level)));
                }
                return new JSONObject().put("result", "SUCCESS")
                        .put("data", new JSONObject()
                                .put("duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
                                .put("work", String.format("%.1f", work))
                                .put("time", Integer.toString(realTime))
                                .put("count", Integer.toString(count)))
                        .put("goal_data", goals).toString();
            case "exercise_Monthly_Record":
                if (member == null) return fail("service_err_001");
                // TreeMap keeps days in ascending order; slot 0 of each day holds real time, slot
                // 1 the count.
                Map<Integer, int[]> byDay = new TreeMap<>();
                // The month parameter followed by '-' matches the clocks of that month only.
                for (Session session : sessions(member, p.getOrDefault("month", "") + "-")) {
                    // Characters 8 and 9 of the clock are the day of month, parsed so "07" becomes
                    // key 7.
                    int[] day = byDay.computeIfAbsent(Integer.parseInt(session.clock().substring(8, 10)), d -> new int[2]);
                    day[0] += session.realTime;
                    day[1] += session.count();
                }
                JSONObject month = new JSONObject();
                for (Map.Entry<Integer, int[]> day : byDay.entrySet()) {
                    month.put(day.getKey().toString(), new JSONObject().put("time", day.getValue()[0]).put("count", day.getValue()[1]));
                }
                return success(month);
            case "graph_Exercise_Record":
                // An unknown member and a date without sessions both give service_err_006.
                List<Session> ofDay = member == null ? new ArrayList<>() : sessions(member, p.getOrDefault("date", "") + " ");
                if (ofDay.isEmpty()) return fail("service_err_006");
                JSONObject list = new JSONObject();
                for (Session session : ofDay) {
                    JSONObject s = session.summary;
                    // Sessions are numbered from "1" in clock order.
                    list.put(Integer.toString(list.length() + 1), new JSONObject()
                            .put("rpm", session.joined("rpm")).put("watt", session.joined("watt")).put("level", session.joined("level"))
                            .put("clock", s.optString("clock")).put("duration", s.optString("duration"))
                            .put("r_time", Integer.toString(session.realTime))
                            .put("m_rpm", s.optString("m_rpm")).put("m_watt", s.optString("m_watt"))
                            .put("a_rpm", s.optString("a_rpm")).put("a_watt", s.optString("a_watt"))
                            .put("work", s.optString("work")));
                }
                return success(list);
            case "get_Calibration":
                // Each line is a module uuid then x, y and z, split on whitespace; lines with
                // another field count are skipped, and the first uuid matching case-insensitively
                // wins. This call answers "S" or "F" rather than SUCCESS or FAIL.
                for (String line : Files.readAllLines(Paths.get(DIR + "modules.txt"))) {
                    String[] module = line.trim().split("\\s+");
                    if (module.length == 4 && module[0].equalsIgnoreCase(p.getOrDefault("uu_id", ""))) {
                        return new JSONObject().put("result", "S").put("data", new JSONObject()
                                .put("x", Integer.parseInt(module[1])).put("y", Integer.parseInt(module[2])).put("z", Integer.parseInt(module[3]))).toString();
                    }
                }
                return new JSONObject().put("result", "F").put("reason", "service_err_001").toString();
            case "log_Save":
                // Logs are acknowledged but not kept.
                return success(null);
            default:
                return fail("service_err_000");
        }
    }

    /**
     * An empty prefix matches every session; the result is a new list in clock string order, which
     * follows time order for the fixed-width clock layout.
     */
    private static List<Session> sessions(Member member, String clockPrefix) {
        List<Session> found = new ArrayList<>();
        for (Session session : member.sessions) {
            if (session.clock().startsWith(clockPrefix)) {
                found.add(session);
            }
        }
        found.sort((a, b) -> a.clock().compareTo(b.clock()));
        return found;
    }

    private static JSONObject userData(Member member) throws JSONException {
        // Returned as stored, so a member created by facebook_Login may show an empty email.
        return new JSONObject().put("email", member.email).put("weight", member.weight);
    }

    private static String success(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("result", "SUCCESS");
        // With null data the key is left out, giving just {"result":"SUCCESS"}.
        return (data == null ? answer : answer.put("data", data)).toString();
    }

    private static String fail(String reason) throws JSONException {
        return new JSONObject().put("result", "FAIL").put("reason", reason).toString();
    }

    /**
     * Takes the same lock as answer, so rankings and records see whole sessions.
     */
    private synchronized String page(String name, Map<String, String> p) {
        StringBuilder html = new StringBuilder("<html><body>");
        Member member = members.get(p.getOrDefault("id", ""));
        switch (name) {
            case "Terms_of_Subscription.jsp":
                html.append("<h1>Terms of subscription</h1><p>An account holds your ID, password, email and rowing records.</p>");
                break;
            case "Terms_of_Use.jsp":
                html.append("<h1>Terms of use</h1><p>Your rowing records are kept to show your progress and ranking.</p>");
                break;
            case "exrecise_get_point.jsp":
                html.append("<h1>Points</h1><p>Every stroke of a saved session earns one point.</p>");
                break;
            case "rankingList.jsp":
                // Each member's points are the sum of session counts; members are added in HashMap
                // iteration order, so the order of ties is not defined.
                Map<String, Integer> points = new LinkedHashMap<>();
                for (Map.Entry<String, Member> each : members.entrySet()) {
                    int sum = 0;
                    for (Session session : each.getValue().sessions) {
                        sum += session.count();
                    }
                    points.put(each.getKey(), sum);
                }
                html.append("<h1>Ranking</h1><ol>");
                // Sorted by points descending; the entry whose id matches the caller's is bolded.
                points.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e ->
                        html.append(e.getKey().equals(p.get("id")) ? "<li><b>" : "<li>").append(e.getKey()).append(" ").append(e.getValue()).append("</li>"));
                html.append("</ol>");
                break;
            case "webView.jsp":
                html.append("<h1>Records</h1><ul>");
                // All of the member's sessions in clock order; an unknown member gets an empty
                // list.
                for (Session session : member == null ? new ArrayList<Session>() : sessions(member, "")) {
                    html.append("<li>").append(session.clock()).append(" ").append(session.summary.optString("duration"))
                            .append(" ").append(session.count()).append(" strokes</li>");
                }
                html.append("</ul>");
                break;
            default:
                // Null tells handle to answer 404.
                return null;
        }
        return html.append("</body></html>").toString();
    }
}
