// Stand-in for the app's back-end server: a small in-memory HTTP server (JDK HttpServer), reached as the JVM's HTTP proxy
// (and, for https URLs, through a CONNECT tunnel on the next port).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Routes by URL path alone (the host is ignored). State lives in memory, seeded from
 * /stubserver/seed.json; seed files are served from /stubserver/files/, uploads from memory.
 */
public class StubServer {
    private static final Charset U = StandardCharsets.UTF_8;
    private static final String[] KINDS = {"choose", "check", "judge", "answer", "material"};
    private static JSONObject st;
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static int seq;

    /**
     * Starts the JVM's one server on port (and its https tunnel on port + 1), once. Test sandboxes
     * may load this class again: each call points that server at the calling copy (its state,
     * reset and state()).
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start(int port) {
        if (st == null) reset();
        Properties sys = System.getProperties();
        synchronized (sys) {
            Object h = sys.get("stubserver.handler");
            if (h == null) {
                AtomicReference<HttpHandler> ref = new AtomicReference<>();
                try {
                    HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
                    server.createContext("/", ex -> ref.get().handle(ex));
                    server.start();
                    tunnel(port + 1, port);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
                sys.put("stubserver.handler", h = ref);
            }
            ((AtomicReference<HttpHandler>) h).set(StubServer::handle);
        }
    }

    public static synchronized void reset() {
        try {
            st = new JSONObject(new String(resource("seed.json"), U));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        uploads.clear();
        seq = 0;
    }

    /** The live state, for tests only: read what the app stored, or change the seed (e.g. an order). */
    public static synchronized JSONObject state() {
        return st;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stub server listening on port " + port
                + " (point the app at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + port
                + ", and -Dhttps.proxyHost=localhost -Dhttps.proxyPort=" + (port + 1) + ")");
    }

    /**
     * HTTPS through the proxy: a CONNECT on port opens a tunnel whose TLS ends here, with the key
     * that the build makes (stub.p12, which the tests also trust); the requests inside it go on
     * to the HTTP server on httpPort.
     */
    private static void tunnel(int port, int httpPort) throws IOException, GeneralSecurityException {
        char[] pass = "stubserver".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(StubServer.class.getResourceAsStream("/stubserver/stub.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        ServerSocket ss = new ServerSocket(port);
        daemon(() -> {
            while (true) {
                Socket s = ss.accept();
                daemon(() -> {
                    InputStream in = s.getInputStream();
                    // the CONNECT request's head ends with an empty line
                    for (int n = 0, c; n < 4 && (c = in.read()) >= 0; ) n = c == "\r\n\r\n".charAt(n) ? n + 1 : c == '\r' ? 1 : 0;
                    s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(U));
                    // made here, from the security providers of the moment (the tests' Conscrypt)
                    SSLContext tls = SSLContext.getInstance("TLS");
                    tls.init(kmf.getKeyManagers(), null, null);
                    SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, "localhost", port, true);
                    t.setUseClientMode(false);
                    Socket plain = new Socket("localhost", httpPort);
                    daemon(() -> pipe(t.getInputStream(), plain.getOutputStream(), plain, t));
                    pipe(plain.getInputStream(), t.getOutputStream(), plain, t);
                });
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the tunnel's peer went away
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void pipe(InputStream in, OutputStream out, Socket a, Socket b) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; out.flush()) out.write(buf, 0, n);
        } finally {
            a.close();
            b.close();
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return in == null ? null : read(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = read(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            form(p, ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (ct != null && ct.startsWith("multipart/form-data")) {
                file = multipart(p, body, ct.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
            } else {
                form(p, new String(body, U));
            }
            route(ex, ex.getRequestURI().getPath(), p, file);
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(U));
        } finally {
            ex.close();
        }
    }

    private static void form(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Puts the text parts into p and the file part's name under "file"; returns the file part's bytes. */
    private static byte[] multipart(Map<String, String> p, byte[] body, String boundary) {
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || h + 4 > part.length() - 2) continue;
            String head = part.substring(0, h);
            byte[] v = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn != null && "file".equals(name)) {
                file = v;
                p.put("file", fn);
            } else if (name != null) {
                p.put(name, new String(v, U));
            }
        }
        return file;
    }

    private static String attr(String head, String a) {
        Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(U));
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws Exception {
        json(ex, new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? "" : data));
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>").getBytes(U));
    }

    private static void route(HttpExchange ex, String path, Map<String, String> p, byte[] file) throws Exception {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/upload/") || path.startsWith("/files/")) {
            byte[] b = uploads.containsKey(last) ? uploads.get(last) : resource("files/" + last);
            String t = last.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(last);
            if (b == null || last.isEmpty()) send(ex, 404, "text/plain", "not found".getBytes(U));
            else send(ex, 200, t == null ? "application/octet-stream" : t, b);
            return;
        }
        if (path.equals("/api/sts")) {
            // The credentials are random hex strings that no storage service would accept. Only
            // their shape is kept: an id prefixed "STS.", a secret, a token, and an expiry one
            // hour from now.
            json(ex, new JSONObject().put("Credentials", new JSONObject().put("AccessKeyId", "STS." + rnd())
                    .put("AccessKeySecret", rnd()).put("SecurityToken", rnd())
                    .put("Expiration", Instant.now().plusSeconds(3600).toString())));
            return;
        }
        if (path.equals("/api/app/latest")) {
            JSONObject a = st.optJSONObject("app");
            if (!a.optString("package").equals(p.get("package"))) reply(ex, 0, "应用不存在", null);
            else reply(ex, 1, "", new JSONObject().put("versionCode", a.optInt("versionCode"))
                    .put("versionName", a.optString("versionName")).put("downloadURL", "http://update.example/files/" + a.optString("file")));
            return;
        }
        if (path.startsWith("/h5/")) {
            page(ex, last, p);
            return;
        }
        String key = path.replaceFirst(".*/([^/]+/[^/]+)$", "$1");
        String tk = token(ex);
        JSONObject u = tk == null ? null : find(st.optJSONArray("users"), "id", st.optJSONObject("tokens").optString(tk));
        String uid = u == null ? null : u.optString("id");
        JSONArray courses = st.optJSONArray("courses"), papers = st.optJSONArray("papers");
        JSONObject results = st.optJSONObject("results");
        JSONArray a = new JSONArray();
        switch (key) {
            case "users/login":
            case "users/wx_login": {
                boolean wx = key.endsWith("wx_login");
                String code = p.containsKey("code") ? p.get("code") : "";
                // Unlike a real WeChat login, the code is never checked with WeChat. A code of the
                // form "wxcode-<mobile>" logs in the seeded user with that mobile number. Any
                // other code, or a missing one, looks up a null mobile, which find treats as no
                // match, so the login fails.
                JSONObject f = find(st.optJSONArray("users"), "mobile",
                        wx ? (code.startsWith("wxcode-") ? code.substring(7) : null) : p.get("mobile"));
                if (f == null) reply(ex, 0, wx ? "微信登录失败" : "用户不存在", null);
                else if (!wx && !f.optString("password").equals(p.get("password"))) reply(ex, 0, "密码错误", null);
                else {
                    String t = rnd();
                    // Tokens are random strings mapped to a user id inside the in-memory state.
                    // They never expire on their own and are all dropped by reset, which reloads
                    // the seed.
                    st.optJSONObject("tokens").put(t, f.optString("id"));
                    reply(ex, 1, "登录成功", userJson(f, t));
                }
                return;
            }
            case "public/get_type":
                reply(ex, 1, "", st.optJSONArray("types"));
                return;
            case "public/slide":
                reply(ex, 1, "", st.optJSONArray("slides"));
                return;
            case "public/get_count": {
                long video = 0, live = 0;
                Set<String> vids = new HashSet<>();
                for (JSONObject r : mine("study", uid)) {
                    // The player screens report type "0" for video; any other type counts as live.
                    if ("0".equals(r.optString("type"))) video += r.optLong("length");
                    else live += r.optLong("length");
                    JSONObject l = lesson(r.optString("vid"));
                    vids.add(l == null ? r.optString("vid") : l.optString("id"));
                }
                reply(ex, 1, "", new JSONObject().put("time", "" + (video + live)).put("video", "" + video)
                        .put("live", "" + live).put("count", "" + vids.size()));
                return;
            }
            case "video/index":
                // a type's free pack: its lessons, each naming the pack (b_name, pack_id)
                for (JSONObject c : where(courses, "type_id", p.get("type_id"))) {
                    JSONArray l = "free".equals(c.optString("kind")) ? lessons(c, uid) : new JSONArray();
                    for (int i = 0; i < l.length(); i++) {
                        a.put(l.getJSONObject(i).put("b_name", c.optString("name")).put("pack_id", c.optString("id")));
                    }
                }
                reply(ex, 1, "", new JSONObject().put("classify", courses(p.get("type_id"), "video")).put("free", a));
                return;
            case "class/index":
                reply(ex, 1, "", courses(p.get("type_id"), "class"));
                return;
            case "live/index":
                for (JSONObject l : where(st.optJSONArray("lives"), "type_id", p.get("type_id"))) {
                    a.put(pick(l, "id", "name", "thumbnail", "app_desc").put("url", "http://health.example/h5/live?id=" + l.optString("id")));
                }
                reply(ex, 1, "", a);
                return;
            case "video/videos": {
                JSONObject c = find(courses, "id", p.get("id"));
                if (c == null) {
                    reply(ex, 0, "课程不存在", null);
                    return;
                }
                boolean buy = false;
                for (JSONObject o : mine("orders", uid)) {
                    buy |= o.optString("course_id").equals(c.optString("id")) && "1".equals(o.optString("status"));
                }
                reply(ex, 1, "", new JSONObject().put("list", lessons(c, uid)).put("buy", buy ? "1" : "0"));
                return;
            }
            case "paper/index":
                for (JSONObject q : where(papers, "column_id", p.get("column_id"))) {
                    String t = p.get("type_id");
                    if (t == null || t.isEmpty() || t.equals(q.optString("type_id"))) a.put(paperJson(q));
                }
                reply(ex, 1, "", a);
                return;
            case "paper/start":
            case "paper/test": {
                JSONObject q = find(papers, "id", key.endsWith("test") ? st.optString("test_paper") : p.get("id"));
                if (q == null) reply(ex, 0, "试卷不存在", null);
                else reply(ex, 1, "", paperJson(q));
                return;
            }
            case "topic/submit": {
                JSONObject q = find(papers, "id", p.get("id"));
                String k = p.get("key");
                if (q == null || k == null || k.isEmpty()) {
                    reply(ex, 0, "试卷不存在", null);
                    return;
                }
                JSONObject r = new JSONObject().put("id", q.optString("id")).put("key", k);
                try {
                    r.put("answers", new JSONObject(p.containsKey("answers") ? p.get("answers") : "{}"));
                } catch (JSONException e) {
                    reply(ex, 0, "答案格式错误", null);
                    return;
                }
                if (uid != null) r.put("user_id", uid);
                results.put(q.optString("id") + "|" + k, r);
                reply(ex, 1, "提交成功", result(q, r));
                return;
            }
            case "topic/get_result": {
                JSONObject q = find(papers, "id", p.get("id"));
                if (q == null) reply(ex, 0, "试卷不存在", null);
                else reply(ex, 1, "", result(q, results.optJSONObject(q.optString("id") + "|" + p.get("key"))));
                return;
            }
            case "app_pay/upload": {
                if (file == null) {
                    reply(ex, 0, "请选择文件", null);
                    return;
                }
                Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(p.get("file"));
                String name = "up" + (++seq) + (m.find() ? m.group() : "");
                uploads.put(name, file);
                reply(ex, 1, "上传成功", name);
                return;
            }
            default:
                break;
        }
        // Everything below needs a login.
        if (u == null) {
            reply(ex, 10001, "登录已失效，请重新登录", null);
            return;
        }
        switch (key) {
            case "users/index":
                reply(ex, 1, "", userJson(u, token(ex)));
                return;
            case "users/set":
                for (String k : new String[]{"name", "img"}) if (p.containsKey(k)) u.put(k, p.get(k));
                reply(ex, 1, "修改成功", null);
                return;
            case "users/feedback": {
                String c = p.get("content");
                if (c == null || c.isEmpty()) {
                    reply(ex, 0, "请输入反馈内容", null);
                    return;
                }
                st.optJSONArray("feedback").put(new JSONObject().put("user_id", uid).put("content", c).put("time", now()));
                reply(ex, 1, "提交成功", null);
                return;
            }
            case "users/address": {
                JSONObject ad = st.optJSONObject("addresses").optJSONObject(uid);
                reply(ex, 1, "", ad == null ? new JSONObject() : ad);
                return;
            }
            case "users/editAddress": {
                JSONObject ad = new JSONObject().put("id", uid);
                for (String k : new String[]{"consignee", "phone", "address", "more"}) {
                    String v = p.get(k);
                    if (v == null || v.isEmpty()) {
                        reply(ex, 0, "请填写完整的地址", null);
                        return;
                    }
                    ad.put(k, v);
                }
                st.optJSONObject("addresses").put(uid, ad);
                reply(ex, 1, "保存成功", null);
                return;
            }
            case "video/up_time": {
                int len;
                try {
                    len = Integer.parseInt(p.get("length"));
                } catch (NumberFormatException e) {
                    reply(ex, 0, "参数错误", null);
                    return;
                }
                st.optJSONArray("study").put(new JSONObject().put("user_id", uid).put("vid", p.containsKey("vid") ? p.get("vid") : "")
                        .put("type", p.containsKey("type") ? p.get("type") : "0").put("length", len).put("time", now()));
                reply(ex, 1, "", null);
                return;
            }
            case "video/study_list": {
                List<JSONObject> m = mine("study", uid);
                for (int i = m.size() - 1; i >= 0; i--) {
                    JSONObject r = m.get(i), l = lesson(r.optString("vid"));
                    a.put(new JSONObject().put("name", l == null ? r.optString("vid") : l.optString("name"))
                            .put("length", r.optInt("length")).put("time", r.optLong("time")));
                }
                reply(ex, 1, "", a);
                return;
            }
            case "shop/cart": {
                JSONArray ids = st.optJSONObject("carts").optJSONArray(uid);
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject c = find(courses, "id", ids.optString(i));
                    if (c != null) a.put(pick(c, "id", "name", "price", "thumbnail"));
                }
                reply(ex, 1, "", a);
                return;
            }
            case "shop/order":
                for (JSONObject o : mine("orders", uid)) {
                    JSONObject c = find(courses, "id", o.optString("course_id"));
                    a.put(pick(o, "order_sn", "status", "create_time").put("name", c == null ? "" : c.optString("name"))
                            .put("price", c == null ? "" : c.optString("price")));
                }
                reply(ex, 1, "", a);
                return;
            case "topic/anonym_to_user": {
                JSONObject r = results.optJSONObject(p.get("id") + "|" + p.get("key"));
                if (r == null) {
                    reply(ex, 0, "没有找到答题记录", null);
                    return;
                }
                r.put("user_id", uid);
                reply(ex, 1, "", null);
                return;
            }
            case "topic/wrong": {
                String type = p.get("Typeid");
                Set<String> seen = new HashSet<>();
                for (Iterator<String> it = results.keys(); it.hasNext(); ) {
                    JSONObject r = results.optJSONObject(it.next()), q = find(papers, "id", r.optString("id"));
                    if (q == null || !uid.equals(r.optString("user_id"))
                            || (type != null && !type.isEmpty() && !type.equals(q.optString("type_id")))) continue;
                    JSONArray qs = q.optJSONArray("questions");
                    for (int i = 0; i < qs.length(); i++) {
                        JSONObject t = question(qs.optString(i));
                        String ans = r.optJSONObject("answers").optString("" + (i + 1));
                        if (!ans.isEmpty() && !ans.equals(t.optString("answer")) && seen.add(t.optString("id"))) {
                            a.put(pick(t, "id", "title"));
                        }
                    }
                }
                reply(ex, 1, "", a);
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found".getBytes(U));
        }
    }

    /** The h5 pages: exam (answering, or review=1 with the answers shown), one question's detail, a live lesson. */
    private static void page(HttpExchange ex, String which, Map<String, String> p) throws Exception {
        if (which.equals("live")) {
            JSONObject l = find(st.optJSONArray("lives"), "id", p.get("id"));
            if (l == null) html(ex, 404, "直播不存在", "");
            else html(ex, 200, l.optString("name"), "<p>" + esc(l.optString("text")) + "</p>");
        } else if (which.equals("detail")) {
            JSONObject t = question(p.get("id"));
            if (t == null) html(ex, 404, "题目不存在", "");
            else html(ex, 200, "题目详情", questionHtml(t, 0, true));
        } else if (which.equals("exam")) {
            JSONObject q = find(st.optJSONArray("papers"), "id", p.get("id"));
            if (q == null) {
                html(ex, 404, "试卷不存在", "");
                return;
            }
            boolean review = "1".equals(p.get("review"));
            JSONArray qs = q.optJSONArray("questions");
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < qs.length(); i++) b.append(questionHtml(question(qs.optString(i)), i + 1, review));
            if (!review) {
                String t = token(ex);
                b.append("<script>var T=").append(JSONObject.quote(t == null ? "" : t))
                        .append(";function commit(){var a={};for(var i=1;i<=").append(qs.length())
                        .append(";i++){var c=document.querySelector('input[name=q'+i+']:checked');if(c)a[i]=c.value;}")
                        .append("var x=new XMLHttpRequest();x.open('POST','/api/home/topic/submit');")
                        .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                        .append("if(T)x.setRequestHeader('XX-Token',T);")
                        .append("x.onload=function(){if(JSON.parse(x.responseText).code==1)confirm('success');};")
                        .append("x.send('id='+encodeURIComponent(").append(JSONObject.quote(q.optString("id")))
                        .append(")+'&key='+encodeURIComponent(").append(JSONObject.quote(p.containsKey("key") ? p.get("key") : ""))
                        .append(")+'&answers='+encodeURIComponent(JSON.stringify(a)));}</script>");
            }
            html(ex, 200, q.optString("name"), b.toString());
        } else {
            html(ex, 404, "页面不存在", "");
        }
    }

    /** Question n (0: none) with radio buttons; review shows the right answer and the analysis. */
    private static String questionHtml(JSONObject t, int n, boolean review) {
        StringBuilder b = new StringBuilder("<div><p>").append(n > 0 ? n + ". " : "").append(esc(t.optString("title"))).append("</p>");
        JSONArray o = t.optJSONArray("options");
        for (int j = 0; j < o.length(); j++) {
            String l = String.valueOf((char) ('A' + j));
            b.append("<label><input type=\"radio\" name=\"q").append(n).append("\" value=\"").append(l).append('"')
                    .append(review ? (l.equals(t.optString("answer")) ? " checked disabled" : " disabled")
                            : " onchange=\"confirm(String(" + n + "))\"")
                    .append("> ").append(l).append(". ").append(esc(o.optString(j))).append("</label><br>");
        }
        if (review) {
            b.append("<p>正确答案：").append(esc(t.optString("answer"))).append("</p><p>解析：")
                    .append(esc(t.optString("analysis"))).append("</p>");
        }
        return b.append("</div>").toString();
    }

    /** The result of paper q from stored answers r (null: nothing answered). */
    private static JSONObject result(JSONObject q, JSONObject r) throws JSONException {
        JSONObject ans = r == null ? new JSONObject() : r.optJSONObject("answers");
        JSONArray qs = q.optJSONArray("questions"), list = new JSONArray();
        int n = qs.length(), answered = 0, right = 0;
        for (int i = 0; i < n; i++) {
            JSONObject t = question(qs.optString(i));
            String a = ans.optString("" + (i + 1));
            boolean ok = a.equals(t.optString("answer"));
            if (!a.isEmpty()) answered++;
            if (ok) right++;
            list.put(new JSONObject().put("id", t.optInt("id")).put("answer", a).put("is_error", ok ? "0" : "1"));
        }
        return new JSONObject().put("number", n).put("answer", answered).put("right_answer", right)
                .put("total_score", n == 0 ? 0 : Math.round(right * 100f / n)).put("list", list);
    }

    private static JSONObject paperJson(JSONObject q) throws JSONException {
        JSONObject o = pick(q, "id", "name", "time_long");
        for (String k : KINDS) o.put(k + "_number", 0);
        JSONArray qs = q.optJSONArray("questions");
        for (int i = 0; i < qs.length(); i++) {
            String k = question(qs.optString(i)).optString("kind") + "_number";
            o.put(k, o.optInt(k) + 1);
        }
        return o.put("number", qs.length());
    }

    private static JSONArray courses(String typeId, String kind) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : where(st.optJSONArray("courses"), "type_id", typeId)) {
            if (kind.equals(c.optString("kind"))) a.put(pick(c, "id", "name", "thumbnail", "app_desc"));
        }
        return a;
    }

    /** The lessons of course c as the app reads them; is_see: the user has studied the lesson. */
    private static JSONArray lessons(JSONObject c, String uid) throws JSONException {
        Set<String> seen = new HashSet<>();
        for (JSONObject r : mine("study", uid)) seen.add(r.optString("vid"));
        JSONArray a = new JSONArray();
        for (JSONObject l : where(c.optJSONArray("lessons"), null, null)) {
            boolean s = seen.contains(l.optString("id")) || seen.contains(l.optString("vid"));
            a.put(pick(l, "id", "vid", "name", "length", "live_file", "paper_id").put("is_see", s ? "1" : "0"));
        }
        return a;
    }

    /** The lesson whose id or vid is v. */
    private static JSONObject lesson(String v) {
        for (JSONObject c : where(st.optJSONArray("courses"), null, null)) {
            for (JSONObject l : where(c.optJSONArray("lessons"), null, null)) {
                if (v.equals(l.optString("id")) || v.equals(l.optString("vid"))) return l;
            }
        }
        return null;
    }

    private static JSONObject question(String id) {
        return find(st.optJSONArray("questions"), "id", id);
    }

    private static JSONObject userJson(JSONObject u, String token) throws JSONException {
        return pick(u, "id", "name", "nickname", "mobile", "img", "bind_user").put("token", token);
    }

    /** The request's XX-Token when it is one the server issued, else null. */
    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("XX-Token");
        return t != null && st.optJSONObject("tokens").has(t) ? t : null;
    }

    private static List<JSONObject> mine(String name, String uid) {
        return uid == null ? new ArrayList<JSONObject>() : where(st.optJSONArray(name), "user_id", uid);
    }

    /** The objects of a whose field k is v (k null: all). */
    private static List<JSONObject> where(JSONArray a, String k, String v) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (k == null || o.optString(k).equals(v)) l.add(o);
        }
        return l;
    }

    private static JSONObject find(JSONArray a, String k, String v) {
        List<JSONObject> l = where(a, k, v);
        return v == null || l.isEmpty() ? null : l.get(0);
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) if (o.has(k)) r.put(k, o.get(k));
        return r;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String rnd() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
