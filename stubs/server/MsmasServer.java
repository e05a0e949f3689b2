// Stand-in for the app's backend server (its API at /MSMAS/).
// JDK-only, in-memory; accounts are read from accounts.txt at start-up and changes are
// never written back. Serves the same handler over http 127.0.0.1:80 and https 127.0.0.1:443.
//
// Run (single-file source launch, no build step):
//   java MsmasServer.java [accounts.txt [keystore.jks]]
// Defaults: files in the directory given by -Dmsmas.dir, else stubs/server/ if it exists, else ".".
// Keystore password: -Dmsmas.storepass (default "changeit").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MsmasServer {

    static final List<String> USER_FIELDS = List.of("uid", "fname", "initials", "email", "uname",
            "password", "gender", "year", "month", "weekly", "hours", "sport", "level", "created_at");
    static final List<String> MENTAL_SCORES = List.of("goalSetting", "automaticity", "emotionalControl",
            "imagery", "activation", "selfTalk", "relaxation", "attentionalControl");
    static final List<String> PHYSICAL_SCORES = List.of("memoryGame", "firstTest", "secondTest",
            "thirdTest", "fourthTest");

    // In-memory data; every request is handled while holding LOCK.
    static final Object LOCK = new Object();
    static final List<Map<String, String>> users = new ArrayList<>();
    static final List<Map<String, Object>> mentalRows = new ArrayList<>();
    static final List<Map<String, Object>> physicalRows = new ArrayList<>();
    static long nextMentalId = 1, nextPhysicalId = 1;

    public static void main(String[] args) throws Exception {
        String dir = System.getProperty("msmas.dir",
                new File("stubs/server").isDirectory() ? "stubs/server" : ".");
        Path accounts = Path.of(args.length > 0 ? args[0] : dir + "/accounts.txt");
        Path keystore = Path.of(args.length > 1 ? args[1] : dir + "/keystore.jks");
        char[] storepass = System.getProperty("msmas.storepass", "changeit").toCharArray();

        loadAccounts(accounts);
        log("loaded " + users.size() + " account(s) from " + accounts.toAbsolutePath());

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", MsmasServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));

        KeyStore ks = KeyStore.getInstance(keystore.toFile(), storepass); // JKS or PKCS12
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", MsmasServer::handle);
        https.setExecutor(Executors.newFixedThreadPool(4));

        http.start();
        https.start();
        log("listening on http://127.0.0.1:80 and https://127.0.0.1:443 (keystore " + keystore.toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- accounts file

    static void loadAccounts(Path file) throws IOException {
        List<String> order = USER_FIELDS;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty()) continue;
            if (line.startsWith("#")) {
                List<String> names = split(line.substring(1));
                if (names.contains("uid") && names.contains("email")) order = names; // header line
                continue;
            }
            List<String> values = split(line);
            Map<String, String> u = new LinkedHashMap<>();
            for (String f : USER_FIELDS) u.put(f, "");
            for (int i = 0; i < order.size() && i < values.size(); i++) u.put(order.get(i), values.get(i));
            if (!u.get("uid").isEmpty()) users.add(u);
        }
    }

    static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        for (String s : line.split("[\t|]", -1)) out.add(s.strip());
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") || method.equals("HEAD")) { // connectivity check (www.google.com) etc.
                send(ex, 200, "text/plain; charset=utf-8", "OK\n");
                return;
            }
            if (!method.equals("POST")) {
                send(ex, 405, "text/plain; charset=utf-8", "Method Not Allowed\n");
                return;
            }
            if (!(path.equals("/MSMAS") || path.startsWith("/MSMAS/"))) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found\n");
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(body, StandardCharsets.UTF_8), form);
            Map<String, Object> answer;
            synchronized (LOCK) {
                answer = api(form);
            }
            log(ex.getRemoteAddress() + " POST " + path + " tag=" + form.get("tag")
                    + " -> success=" + answer.get("success") + " error=" + answer.get("error"));
            send(ex, 200, "application/json; charset=utf-8", json(answer));
        } catch (RuntimeException e) {
            log("handler failure: " + e);
            throw e;
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                // malformed %-escape: ignore that field
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : b.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static void log(String msg) {
        System.out.println(java.time.LocalDateTime.now().withNano(0) + " " + msg);
        System.out.flush();
    }

    // ---------------------------------------------------------------- API

    static Map<String, Object> api(Map<String, String> f) {
        String tag = f.getOrDefault("tag", "");
        switch (tag) {
            case "login": {
                Map<String, String> u = userByEmail(f.get("email"));
                if (u == null || !u.get("password").equals(f.getOrDefault("password", "")))
                    return fail(tag, 1, "Incorrect email or password!");
                return ok(tag, "user", publicUser(u));
            }
            case "editUser": {
                Map<String, String> u = userByUid(f.get("uid"));
                if (u == null) return fail(tag, 2, "Unknown user");
                String email = f.get("email");
                if (email != null) {
                    Map<String, String> other = userByEmail(email);
                    if (other != null && other != u) return fail(tag, 2, "Email already exists");
                }
                for (String k : List.of("fname", "initials", "gender", "year", "month", "email",
                        "uname", "sport", "level", "weekly", "hours"))
                    if (f.containsKey(k)) u.put(k, f.get(k).strip());
                return ok(tag, "user", publicUser(u));
            }
            case "chgpass": {
                Map<String, String> u = userByEmail(f.get("email"));
                String pw = f.get("newpas");
                if (u == null) return fail(tag, 2, "Unknown email");
                if (pw == null || pw.isEmpty()) return fail(tag, 2, "Missing new password");
                u.put("password", pw);
                return ok(tag, null, null);
            }
            case "addMentalSurvey":
                return addRow(tag, f, MENTAL_SCORES, mentalRows, "mentalID", "mental");
            case "addPhysicalTests":
                return addRow(tag, f, PHYSICAL_SCORES, physicalRows, "physicalID", "physical");
            case "getLastFiveMentalSurvey":
                return ok(tag, "mentalResults", lastFive(mentalRows, f.get("uid")));
            case "getLastFivePhysicalTests":
                return ok(tag, "physicalResults", lastFive(physicalRows, f.get("uid")));
            default:
                return fail(tag, 3, "Invalid Request");
        }
    }

    static Map<String, Object> addRow(String tag, Map<String, String> f, List<String> scores,
                                      List<Map<String, Object>> table, String idName, String key) {
        String uid = f.getOrDefault("uid", "").strip();
        if (uid.isEmpty()) return fail(tag, 2, "Missing uid");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(idName, 0L); // placeholder keeps the id first
        row.put("uid", uid);
        for (String s : scores) {
            Number n = number(f.get(s));
            if (n == null) return fail(tag, 2, "Missing or invalid " + s);
            row.put(s, n);
        }
        row.put("date", f.getOrDefault("date", ""));
        row.put("time", f.getOrDefault("time", ""));
        row.put(idName, table == mentalRows ? nextMentalId++ : nextPhysicalId++);
        table.add(row);
        return ok(tag, key, row);
    }

    static List<Object> lastFive(List<Map<String, Object>> table, String uid) {
        List<Object> out = new ArrayList<>();
        String want = uid == null ? "" : uid.strip();
        for (int i = table.size() - 1; i >= 0 && out.size() < 5; i--)
            if (table.get(i).get("uid").equals(want)) out.add(table.get(i));
        return out;
    }

    static Number number(String s) {
        if (s == null) return null;
        s = s.strip();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(s);
                if (Double.isNaN(d) || Double.isInfinite(d)) return null;
                return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Number) (long) d : (Number) d;
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    static Map<String, String> userByEmail(String email) {
        if (email == null) return null;
        for (Map<String, String> u : users) if (u.get("email").equalsIgnoreCase(email.strip())) return u;
        return null;
    }

    static Map<String, String> userByUid(String uid) {
        if (uid == null) return null;
        for (Map<String, String> u : users) if (u.get("uid").equals(uid.strip())) return u;
        return null;
    }

    static Map<String, Object> publicUser(Map<String, String> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : USER_FIELDS) if (!k.equals("password")) out.put(k, u.get(k));
        return out;
    }

    static Map<String, Object> ok(String tag, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tag", tag);
        m.put("success", 1);
        m.put("error", 0);
        if (key != null) m.put(key, value);
        return m;
    }

    static Map<String, Object> fail(String tag, int error, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tag", tag);
        m.put("success", 0);
        m.put("error", error);
        m.put("error_msg", msg);
        return m;
    }

    // ---------------------------------------------------------------- tiny JSON encoder

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.append('\n').toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
