package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the app's server (it cannot be had here): a small working server on 127.0.0.1 that
 * answers every path the app calls under /ereb/, computing each answer from the request and from
 * the state it keeps in memory (users, SMS codes, subjects, topics, favourites, warnings, points
 * and combos). News, regions and the combo catalogue are read at start from a data file
 * (stubs/backend/data.json, or the file named by the system property backend.data). It also
 * serves the update check (/android_wy_phone.jsp, version from the property backend.version),
 * files under /files/ from stubs/backend/files, and the network probe (/). No SMS can be sent, so
 * every code is written to the log.
 *
 * Run alone: mvn -q test-compile exec:java (port from -Dbackend.port, a free one by default).
 */
public class Backend {
    static final long DAY = 24L * 3600 * 1000;
    static final int REGISTER_POINTS = 100;
    static final int CHECKIN_POINTS = 10;
    static final int SHARE_POINTS = 5;
    static final String[] MEDIA = { "全部", "新闻", "论坛", "微博", "博客", "报刊", "twitter", "微信" };

    private static Backend shared;

    private final ServerSocket socket;
    private final long started = System.currentTimeMillis();
    private final Random random = new Random();
    private final List<JSONObject> news = new ArrayList<JSONObject>();
    private JSONArray regions;
    private JSONArray combos;

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
    private final Map<String, String> guests = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, JSONObject> subjects = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();
    private final Map<Integer, JSONObject> attentions = new LinkedHashMap<Integer, JSONObject>();
    private final Map<String, Integer> warningIds = new HashMap<String, Integer>();
    private final Map<Integer, JSONObject> warnings = new LinkedHashMap<Integer, JSONObject>();
    private final List<String> log = new ArrayList<String>();
    private int nextId = 10000;
    /** The address of the request being answered, for the urls of the items it lists. */
    private String base = "";

    static class User {
        String id;
        String phone;
        String password;
        String loginType = "0";
        String loginName = "";
        String bindPhone = "";
        String device = "";
        int points;
        boolean account;
        String lastCheckIn = "";
        String thirdPartyId = "";
        final List<JSONObject> combos = new ArrayList<JSONObject>();
        final List<JSONObject> ledger = new ArrayList<JSONObject>();
    }

    public Backend(int port, File data) throws IOException {
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        regions = root.getJSONArray("regions");
        combos = root.getJSONArray("combos");
        for (Object o : root.getJSONArray("news")) {
            JSONObject item = (JSONObject) o;
            long when = started - item.getLongValue("hoursAgo") * 3600 * 1000;
            item.put("publishdate", when);
            item.put("time", when);
            news.add(item);
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "backend");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** One server per JVM; points the app's settings at it. */
    public static synchronized Backend startShared() throws IOException {
        if (shared == null) {
            shared = new Backend(Integer.getInteger("backend.port", 0),
                    new File(System.getProperty("backend.data", "stubs/backend/data.json")));
            String base = "http://127.0.0.1:" + shared.port();
            System.setProperty("urlTop", base + "/ereb/");
            System.setProperty("urlNewsTop", base + "/erebnews/");
            System.setProperty("newsUrl", base + "/ereb/");
            System.setProperty("imageTop", base + "/files/");
            System.setProperty("startUpdateUrl", base + "/android_wy_phone.jsp");
            System.setProperty("setUpdateUrl", base + "/android_wy_phone.jsp");
            System.setProperty("probeUrl", base + "/");
        }
        return shared;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Backend backend = startShared();
        System.out.println("backend on http://127.0.0.1:" + backend.port() + "/ereb/");
        Thread.currentThread().join();
    }

    /** The last SMS code sent to a phone, as the log shows it. */
    public synchronized String lastCode(String phone) {
        for (int i = log.size() - 1; i >= 0; i--) {
            String line = log.get(i);
            if (line.startsWith("SMS " + phone + " ")) {
                return line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    // ------------------------------------------------------------------ transport

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection; the request line may hold raw UTF-8, as the app sends it. */
    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[num(headers.containsKey("content-length") ? headers.get("content-length") : "0", 0)];
            for (int read = 0; read < body.length;) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String target = line.length > 1 ? line[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> p = params(q < 0 ? null : target.substring(q + 1), headers.get("content-type"), body);
            String host = headers.get("host");
            respond(client.getOutputStream(), path, p, "http://" + (host != null ? host : "127.0.0.1:" + port()));
        } catch (IOException e) {
            log("connection failed: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // closing a finished connection
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private void respond(OutputStream out, String path, Map<String, String> p, String base) throws IOException {
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                File file = new File(System.getProperty("backend.files", "stubs/backend/files"), path.substring(7));
                if (file.isFile() && !path.contains("..")) {
                    body = Files.readAllBytes(file.toPath());
                    type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                } else {
                    status = 404;
                    body = new byte[0];
                }
            } else if (path.endsWith("android_wy_phone.jsp")) {
                JSONObject ver = new JSONObject(true);
                ver.put("ver", System.getProperty("backend.version", "1.0"));
                ver.put("msg", "修复已知问题，提升稳定性。");
                ver.put("url", base + "/files/wy.apk");
                body = ver.toJSONString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/ereb/page/")) {
                JSONObject item = newsById(path.substring(11));
                type = "text/html; charset=UTF-8";
                status = item == null ? 404 : 200;
                body = (item == null ? "" : "<html><body><h3>" + item.getString("title") + "</h3>"
                        + item.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/ereb/")) {
                Object answer;
                synchronized (this) {
                    answer = api(path.substring(6), p, base);
                }
                if (answer == null) {
                    status = 404;
                    answer = reply("404", "no such path", null);
                }
                body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "text/plain";
                body = "ok".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> params(String query, String type, byte[] body) {
        Map<String, String> p = new HashMap<String, String>();
        if (query != null) {
            int raw = query.indexOf("url=");
            if (raw >= 0 && (raw == 0 || query.charAt(raw - 1) == '&') && !query.substring(raw).contains("&machineCode=")
                    && !query.substring(raw).contains("&title=")) {
                p.put("url", decode(query.substring(raw + 4)));
                query = query.substring(0, raw);
            }
            parse(query, p);
        }
        if (body.length > 0 && (type == null || type.contains("urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static JSONObject reply(String code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    static JSONObject ok(Object data) {
        return reply("200", "", data);
    }

    static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ------------------------------------------------------------------ routes

    /** How many requests this route has had. */
    public int hits(String route) {
        Integer n = hits.get(route);
        return n == null ? 0 : n;
    }

    private Object api(String route, Map<String, String> p, String base) {
        this.base = base;
        hits.merge(route, 1, Integer::sum);
        User user = users.get(get(p, "userId"));
        switch (route) {
        case "login/addUser":
            return addUser(p);
        case "login/sendSms":
            return sendCode(get(p, "phone"), "register");
        case "login/sendEditPassWordSms":
            return sendCode(get(p, "phone"), "reset");
        case "login/sendBindSms":
            return sendCode(get(p, "phone"), "bind");
        case "login/checkVcode":
            return resetPassword(p);
        case "points/addPointsByAction":
            return addPointsByAction(p, user);
        case "points/findUserByUserId":
            return findUser(p, user);
        case "points/findPointsByUserId":
            return findPoints(user);
        case "points/findPointsExchangeByUserId":
            return ok(listOf("list", user == null ? new ArrayList<JSONObject>() : reversed(user.ledger)));
        case "points/checkIn":
            return checkIn(user);
        case "points/buyPoint":
            return buyPoint(p, user);
        case "points/prepay":
            return prepay(p);
        case "points/returnComboInfo":
            return returnComboInfo(p, user);
        case "points/returnCombo":
            return returnCombo(p, user);
        case "points/bindPhoneNumber":
            return bindPhone(p, user);
        case "points/addMessage":
            log("feedback from " + get(p, "userId") + " (" + get(p, "userName") + "): " + get(p, "content"));
            return ok("反馈提交成功");
        case "combo/findCombo":
            return ok(combos);
        case "topic/listTopic":
            return listTopic(p, user);
        case "topic/editTopic":
            return editTopic(p);
        case "topic/saveTopic":
        case "topic/updateTopic":
            return saveTopic(p, user, route.endsWith("updateTopic"));
        case "topic/deleteTopic":
            return deleteOwned(topics, get(p, "id"), user, "专题不存在");
        case "topicpage/listTopicPage":
            return newsPage(matches(topics.get(get(p, "id")), false), p, false);
        case "topicpage/selectByCount":
            return selectByCount(p);
        case "topicpage/selectByMedia":
            return selectByMedia(p);
        case "subject/findChildren":
            return findChildren(user);
        case "subject/toListSubjectSentimentOld":
            return newsPage(subjectNews(user, get(p, "subjectid")), p, false);
        case "subject/countSubjectTypeByUserId":
            return countBy(subjectNews(user, get(p, "subjectid")), "type");
        case "subject/countSubjectWebSiteByUserId":
            return countBy(subjectNews(user, get(p, "subjectid")), "website");
        case "subject/countSubjectPolarityByUserId":
            return countBy(subjectNews(user, get(p, "subjectid")), "polarity");
        case "subject/countSubjectPolarityAndTypeByUserId":
            return countPolarityAndType(subjectNews(user, get(p, "subjectid")));
        case "subject/addLog":
            log("log user " + get(p, "userId") + " action " + get(p, "action") + " module " + get(p, "module") + " id " + get(p, "id"));
            return ok(null);
        case "system/toViewSubject":
            return viewSubject(p, user);
        case "system/doAddSubject":
        case "system/doUpdateSubjectKeyWords":
            return saveSubject(p, user, route.endsWith("KeyWords"));
        case "system/doDeleteSubject":
            return deleteOwned(subjects, get(p, "id"), user, "舆情不存在");
        case "attentionInfo/addAttentionInfo":
        case "attentionInfo/addAttentionInfoByPubinfo":
        case "attentionInfo/addAttentionInfoBySubject":
        case "attentionInfo/addAttentionInfoByTopic":
        case "attentionInfo/addAttentionInfoByWarning":
            return addAttention(p, user, route.substring(30));
        case "attentionInfo/deleteAttentionInfo":
            return deleteAttention(p, user);
        case "attentionInfo/findAttentionInfoByUserId":
            return findAttention(p, user);
        case "attentionInfo/isAttentionedInfo":
        case "attentionInfo/IsAttentionInfoBySubject":
        case "attentionInfo/IsAttentionInfoByTopic":
        case "attentionInfo/IsAttentionInfoByWarning":
            return ok(attentionOf(user, get(p, "url")) != null);
        case "attentionInfo/loadAttentionInfoCnt":
            return loadAttention(p);
        case "warning/getWarningsByUserId":
            return newsPage(warningsOf(user), p, true);
        case "warning/delWarning":
            return deleteWarnings(p, user);
        case "warning/oneWarning":
            return oneWarning(p);
        case "hotnews/findCrawlerByPage":
            return channelNews(p, true);
        case "hotnews/findHotnews":
            return channelNews(p, false);
        case "hotnews/findRegion":
            return ok(regions);
        case "hotnews/findHotnewsCnt":
        case "hotnews/findRegionHotnewsCnt":
        case "hotreview/loadRecommend":
            return article(newsById(get(p, "id")));
        case "hotreview/getRecommend":
            return recommend(p);
        default:
            return null;
        }
    }

    // ------------------------------------------------------------------ users and points

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(nextId++);
        users.put(u.id, u);
        return u;
    }

    private void makeAccount(User u, String loginType, String name) {
        u.account = true;
        u.loginType = loginType;
        u.loginName = name;
        JSONObject free = new JSONObject(true);
        free.put("comboid", "4");
        free.put("begintime", System.currentTimeMillis());
        free.put("expiretime", System.currentTimeMillis() + 100 * 365 * DAY);
        u.combos.add(free);
        credit(u, REGISTER_POINTS, "0", "注册赠送");
    }

    private void credit(User u, int points, String type, String why) {
        u.points += "0".equals(type) ? points : -points;
        JSONObject row = new JSONObject(true);
        row.put("instructions", why);
        row.put("type", type);
        row.put("points", String.valueOf(points));
        row.put("time", String.valueOf(System.currentTimeMillis()));
        u.ledger.add(row);
    }

    private Object addUser(Map<String, String> p) {
        String machine = get(p, "machineCode");
        String id = guests.get(machine);
        if (id == null) {
            id = newUser().id;
            guests.put(machine, id);
        }
        JSONObject data = new JSONObject();
        data.put("userId", id);
        return ok(data);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private Object sendCode(String phone, String purpose) {
        if (!phone.matches("1\\d{10}")) {
            return reply("400", "手机号输入有误", "手机号输入有误");
        }
        boolean used = byPhone(phone) != null;
        if (used && !"reset".equals(purpose)) {
            return reply("400", "该手机号已注册", "register".equals(purpose) ? "该手机号已注册" : "该手机号已绑定其他账号");
        }
        if (!used && "reset".equals(purpose)) {
            return reply("400", "该手机号未注册", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + phone, code);
        log("SMS " + phone + " " + purpose + " code " + code);
        return ok("验证码已发送");
    }

    private boolean useCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code.length() > 0 && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    private Object resetPassword(Map<String, String> p) {
        User u = byPhone(get(p, "phone"));
        if (u == null || !useCode("reset", get(p, "phone"), get(p, "vcode"))) {
            return reply("400", "验证码错误", null);
        }
        u.password = get(p, "password");
        return ok("密码修改成功");
    }

    private Object addPointsByAction(Map<String, String> p, User user) {
        String type = get(p, "type");
        if ("2".equals(type)) {
            if (user == null || !user.account) {
                return reply("400", "请先登录", null);
            }
            credit(user, SHARE_POINTS, "0", "分享");
            return ok(String.valueOf(user.points));
        }
        if ("4".equals(type)) {
            return buyCombo(p, user);
        }
        if (!"3".equals(type)) {
            return reply("400", "未知操作", null);
        }
        User u;
        if ("1".equals(get(p, "login"))) {
            String key = get(p, "loginType") + ":" + get(p, "loginId");
            u = null;
            for (User each : users.values()) {
                if (key.equals(each.loginType + ":" + each.thirdPartyId)) {
                    u = each;
                }
            }
            if (u == null) {
                u = newUser();
                makeAccount(u, get(p, "loginType"), get(p, "loginName"));
                u.thirdPartyId = get(p, "loginId");
            }
            u.loginName = get(p, "loginName");
        } else if ("1".equals(get(p, "phoneType"))) {
            String phone = get(p, "loginName");
            if (byPhone(phone) != null) {
                return reply("400", "该手机号已注册", null);
            }
            if (!useCode("register", phone, get(p, "vcode"))) {
                return reply("400", "验证码错误", null);
            }
            u = newUser();
            makeAccount(u, "5", phone);
            u.phone = phone;
            u.password = get(p, "password");
        } else {
            u = byPhone(get(p, "loginName"));
            if (u == null || !get(p, "password").equals(u.password)) {
                return reply("400", "用户名或密码错误", null);
            }
        }
        u.device = get(p, "machineCode");
        JSONObject data = new JSONObject(true);
        data.put("userId", u.id);
        data.put("isChecked", checkedToday(u) ? "1" : "0");
        data.put("platformType", platformType(u));
        return ok(data);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static boolean checkedToday(User u) {
        return today().equals(u.lastCheckIn);
    }

    private List<JSONObject> activeCombos(User u) {
        List<JSONObject> active = new ArrayList<JSONObject>();
        if (u != null) {
            for (JSONObject c : u.combos) {
                if (c.getLongValue("expiretime") > System.currentTimeMillis()) {
                    active.add(c);
                }
            }
        }
        return active;
    }

    private String platformType(User u) {
        for (JSONObject c : activeCombos(u)) {
            if (!"4".equals(c.getString("comboid"))) {
                return "1";
            }
        }
        return "0";
    }

    private JSONObject combo(String id) {
        for (Object o : combos) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private int quota(User u, String field) {
        int total = 0;
        for (JSONObject c : activeCombos(u)) {
            JSONObject def = combo(c.getString("comboid"));
            total += def == null ? 0 : num(def.getString(field), 0);
        }
        return total;
    }

    private Object findUser(Map<String, String> p, User u) {
        if (u == null) {
            return reply("400", "用户不存在", null);
        }
        if (u.account && u.device.length() > 0 && p.containsKey("machineCode") && !u.device.equals(get(p, "machineCode"))) {
            return reply("210", "您的账号已在其他手机登录", null);
        }
        StringBuilder ids = new StringBuilder();
        JSONArray userCombo = new JSONArray();
        for (JSONObject c : activeCombos(u)) {
            ids.append(c.getString("comboid")).append(',');
            userCombo.add(c);
        }
        JSONObject records = new JSONObject();
        records.put("comboid", ids.toString());
        JSONObject data = new JSONObject(true);
        data.put("userId", u.id);
        data.put("platformType", platformType(u));
        data.put("userStatus", platformType(u));
        data.put("isChecked", checkedToday(u) ? 1 : 0);
        data.put("nowDate", System.currentTimeMillis());
        data.put("records", records);
        JSONObject o = ok(data);
        o.put("userCombo", userCombo);
        return o;
    }

    private Object findPoints(User u) {
        if (u == null) {
            return reply("400", "用户不存在", null);
        }
        JSONObject data = new JSONObject();
        data.put("points", String.valueOf(u.points));
        JSONObject o = ok(data);
        o.put("bindPhone", u.bindPhone);
        return o;
    }

    private Object checkIn(User u) {
        if (u == null || !u.account) {
            return reply("400", "请先登录", null);
        }
        if (checkedToday(u)) {
            return reply("400", "今日已签到", "今日已签到");
        }
        u.lastCheckIn = today();
        credit(u, CHECKIN_POINTS, "0", "签到");
        return ok("签到成功");
    }

    private Object buyPoint(Map<String, String> p, User u) {
        int points = num(get(p, "totalprice"), 0);
        if (u == null || points <= 0) {
            return reply("400", "充值失败", null);
        }
        credit(u, points, "0", "充值");
        return ok(String.valueOf(u.points));
    }

    private Object prepay(Map<String, String> p) {
        JSONObject order = new JSONObject(true);
        order.put("appid", "standin");
        order.put("partnerid", "standin");
        order.put("prepayid", "wx" + System.currentTimeMillis() + random.nextInt(1000));
        order.put("noncestr", Long.toHexString(random.nextLong()));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("package", "Sign=WXPay");
        order.put("sign", Integer.toHexString((get(p, "prize") + order.getString("prepayid")).hashCode()));
        log("prepay order " + order.getString("prepayid") + " amount " + get(p, "prize"));
        return order;
    }

    private Object buyCombo(Map<String, String> p, User u) {
        JSONObject def = combo(get(p, "comboid"));
        int months = num(get(p, "time"), 0);
        if (u == null || !u.account || def == null || months <= 0) {
            return reply("400", "购买失败", null);
        }
        // The charge is the catalogue's price for the months bought, whatever totalprice says.
        int price = months * monthlyPoints(def);
        if (u.points < price) {
            return reply("400", "积分不足", null);
        }
        JSONObject owned = ownedCombo(u, def.getString("id"));
        long now = System.currentTimeMillis();
        if (owned == null) {
            owned = new JSONObject(true);
            owned.put("comboid", def.getString("id"));
            owned.put("begintime", now);
            owned.put("expiretime", now);
            u.combos.add(owned);
        }
        owned.put("expiretime", owned.getLongValue("expiretime") + months * 30 * DAY);
        credit(u, price, "1", "购买" + def.getString("name"));
        return ok(String.valueOf(u.points));
    }

    /** A combo's catalogue price is in hundreds of points a month. */
    private static int monthlyPoints(JSONObject def) {
        return num(def.getString("price"), 0) * 100;
    }

    private JSONObject ownedCombo(User u, String comboId) {
        for (JSONObject c : activeCombos(u)) {
            if (c.getString("comboid").equals(comboId)) {
                return c;
            }
        }
        return null;
    }

    private int refundableMonths(JSONObject owned) {
        return owned == null ? 0 : (int) ((owned.getLongValue("expiretime") - System.currentTimeMillis()) / (30 * DAY));
    }

    private Object returnComboInfo(Map<String, String> p, User u) {
        JSONObject owned = ownedCombo(u, get(p, "comboId"));
        int months = "4".equals(get(p, "comboId")) ? 0 : refundableMonths(owned);
        JSONObject def = combo(get(p, "comboId"));
        JSONObject data = new JSONObject();
        data.put("number", String.valueOf(months));
        data.put("totalprice", String.valueOf(months * (def == null ? 0 : monthlyPoints(def))));
        return ok(data);
    }

    private Object returnCombo(Map<String, String> p, User u) {
        JSONObject owned = ownedCombo(u, get(p, "comboId"));
        int months = refundableMonths(owned);
        if (months <= 0 || "4".equals(get(p, "comboId"))) {
            return reply("400", "退订失败", null);
        }
        owned.put("expiretime", owned.getLongValue("expiretime") - months * 30 * DAY);
        if (owned.getLongValue("expiretime") <= System.currentTimeMillis()) {
            u.combos.remove(owned);
        }
        credit(u, months * monthlyPoints(combo(get(p, "comboId"))), "0", "退订套餐");
        return ok(String.valueOf(u.points));
    }

    private Object bindPhone(Map<String, String> p, User u) {
        String phone = get(p, "phone");
        if (u == null || !u.account) {
            return reply("400", "请先登录", null);
        }
        if (byPhone(phone) != null) {
            return reply("400", "该手机号已绑定其他账号", null);
        }
        if (!useCode("bind", phone, get(p, "vcode"))) {
            return reply("400", "验证码错误", null);
        }
        u.phone = phone;
        u.bindPhone = phone;
        u.password = get(p, "password");
        return ok("绑定成功");
    }

    // ------------------------------------------------------------------ news

    private JSONObject newsById(String id) {
        for (JSONObject n : news) {
            if (n.getString("id").equals(id) || String.valueOf(n.getIntValue("pubinfoId")).equals(id)) {
                return n;
            }
        }
        return null;
    }

    private JSONObject item(JSONObject n) {
        JSONObject o = new JSONObject(true);
        o.putAll(n);
        o.remove("content");
        o.remove("hoursAgo");
        o.put("url", base + "/ereb/page/" + n.getString("id"));
        return o;
    }

    private Object article(JSONObject n) {
        if (n == null) {
            return reply("400", "信息不存在", null);
        }
        n.put("clickcount", n.getIntValue("clickcount") + 1);
        JSONObject data = new JSONObject(true);
        data.put("title", n.getString("title"));
        data.put("author", n.getString("author"));
        data.put("time", String.valueOf(n.getLongValue("publishdate")));
        data.put("content", n.getString("content"));
        return ok(data);
    }

    private Object channelNews(Map<String, String> p, boolean crawler) {
        String channel = get(p, "channelid");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject n : news) {
            if ((crawler && channel.equals(n.getString("channelid"))) || channel.equals(n.getString("regionid"))) {
                list.add(item(n));
            }
        }
        return page(list, p, 10);
    }

    private Object recommend(Map<String, String> p) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject n : news) {
            if (get(p, "subjectRecommend").equals(n.getString("subjectRecommend"))) {
                list.add(item(n));
            }
        }
        return page(list, p, 10);
    }

    /** A page of a list, newest first; without pageNo the whole list. */
    private Object page(List<JSONObject> list, Map<String, String> p, int defaultSize) {
        list = new ArrayList<JSONObject>(list);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("publishdate"), a.getLongValue("publishdate"));
            }
        });
        if (p.containsKey("pageNo")) {
            list = pageOf(list, p, num(get(p, "pageSize"), defaultSize));
        }
        return ok(new JSONArray(new ArrayList<Object>(list)));
    }

    /** The rows of page pageNo (from 1) of a list, size rows a page. */
    private static List<JSONObject> pageOf(List<JSONObject> list, Map<String, String> p, int size) {
        int from = (Math.max(1, num(get(p, "pageNo"), 1)) - 1) * size;
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }

    private static List<String> terms(String... fields) {
        List<String> all = new ArrayList<String>();
        for (String f : fields) {
            if (f != null) {
                for (String t : f.trim().split("\\s+")) {
                    if (t.length() > 0) {
                        all.add(t);
                    }
                }
            }
        }
        return all;
    }

    /** Every non-empty group has a term in the text, and no excluded term is. */
    static boolean matches(String text, List<List<String>> groups, List<String> excluded) {
        boolean any = false;
        for (List<String> group : groups) {
            if (group.isEmpty()) {
                continue;
            }
            any = true;
            boolean hit = false;
            for (String t : group) {
                hit |= text.contains(t);
            }
            if (!hit) {
                return false;
            }
        }
        for (String t : excluded) {
            if (text.contains(t)) {
                return false;
            }
        }
        return any;
    }

    private List<JSONObject> matches(JSONObject rule, boolean subject) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (rule == null) {
            return found;
        }
        List<List<String>> groups;
        List<String> excluded;
        if (subject) {
            groups = Arrays.asList(terms(rule.getString("area")), terms(rule.getString("main")),
                    terms(rule.getString("qxx"), rule.getString("qxx1textarea"), rule.getString("qxx2textarea")));
            excluded = terms(rule.getString("glc"), rule.getString("glc1textarea"), rule.getString("glc2textarea"));
        } else {
            groups = Arrays.asList(terms(rule.getString("area")), terms(rule.getString("main_keywords")),
                    terms(rule.getString("deputy_keywords")));
            excluded = terms(rule.getString("ruleout_keywords"));
        }
        for (JSONObject n : news) {
            if (matches(n.getString("title") + " " + n.getString("summary") + " " + n.getString("content"), groups, excluded)) {
                found.add(item(n));
            }
        }
        return found;
    }

    private List<JSONObject> subjectNews(User u, String subjectId) {
        Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
        for (JSONObject s : subjects.values()) {
            if (u != null && u.id.equals(s.getString("userId")) && ("1".equals(subjectId) || subjectId.length() == 0
                    || s.getString("id").equals(subjectId))) {
                for (JSONObject n : matches(s, true)) {
                    found.put(n.getString("id"), n);
                }
            }
        }
        return new ArrayList<JSONObject>(found.values());
    }

    /** Applies the media type, time and polarity filters, then pages the list. */
    private Object newsPage(List<JSONObject> list, Map<String, String> p, boolean warnings) {
        int type = num(get(p, "type"), 0);
        int time = num(get(p, "time"), 0);
        int polarity = num(get(p, "polarity"), -2);
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long[] since = { 0, midnight.getTimeInMillis(), now - DAY, now - 3 * DAY, now - 7 * DAY };
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject n : list) {
            if ((type == 0 || n.getIntValue("type") == type) && (polarity == -2 || n.getIntValue("polarity") == polarity)
                    && n.getLongValue("publishdate") >= since[Math.max(0, Math.min(4, time))]) {
                kept.add(n);
            }
        }
        return page(kept, p, 15);
    }

    private Object countBy(List<JSONObject> list, String field) {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (JSONObject n : list) {
            String key = n.getString(field);
            counts.put(key, (counts.containsKey(key) ? counts.get(key) : 0) + 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> e : entries.subList(0, Math.min(10, entries.size()))) {
            JSONObject row = new JSONObject(true);
            row.put(field, "website".equals(field) ? e.getKey() : (Object) Integer.valueOf(e.getKey()));
            row.put("count", e.getValue());
            data.add(row);
        }
        return ok(data);
    }

    private Object countPolarityAndType(List<JSONObject> list) {
        JSONArray data = new JSONArray();
        for (int type = 1; type <= 7; type++) {
            JSONArray polarities = new JSONArray();
            int total = 0;
            for (int polarity = -1; polarity <= 1; polarity++) {
                int count = 0;
                for (JSONObject n : list) {
                    if (n.getIntValue("type") == type && n.getIntValue("polarity") == polarity) {
                        count++;
                    }
                }
                JSONObject row = new JSONObject(true);
                row.put("polarity", polarity);
                row.put("count", count);
                polarities.add(row);
                total += count;
            }
            if (total > 0) {
                JSONObject row = new JSONObject(true);
                row.put("type", type);
                row.put("list", polarities);
                data.add(row);
            }
        }
        return ok(data);
    }

    private static JSONObject listOf(String key, List<JSONObject> list) {
        JSONObject o = new JSONObject();
        o.put(key, new JSONArray(new ArrayList<Object>(list)));
        return o;
    }

    private static List<JSONObject> reversed(List<JSONObject> list) {
        List<JSONObject> copy = new ArrayList<JSONObject>(list);
        Collections.reverse(copy);
        return copy;
    }

    // ------------------------------------------------------------------ subjects

    private int words(JSONObject s) {
        return terms(s.getString("area"), s.getString("main"), s.getString("qxx")).size();
    }

    private int usedWords(User u, String except) {
        int used = 0;
        for (JSONObject s : subjects.values()) {
            if (u != null && u.id.equals(s.getString("userId")) && !s.getString("id").equals(except)) {
                used += words(s);
            }
        }
        return used;
    }

    private Object findChildren(User u) {
        JSONArray data = new JSONArray();
        for (JSONObject s : subjects.values()) {
            if (u != null && u.id.equals(s.getString("userId"))) {
                JSONObject row = new JSONObject(true);
                row.put("name", s.getString("subjectName"));
                row.put("id", s.getString("id"));
                row.put("isExpired", activeCombos(u).isEmpty() ? "1" : "0");
                data.add(row);
            }
        }
        return ok(data);
    }

    private static final String[] SUBJECT_FIELDS = { "main", "area", "qxx", "qxx1textarea", "qxx2textarea", "glc",
            "glc1textarea", "glc2textarea" };

    private Object viewSubject(Map<String, String> p, User u) {
        JSONObject s = subjects.get(get(p, "id"));
        JSONObject keywords = new JSONObject(true);
        for (String f : SUBJECT_FIELDS) {
            keywords.put(f, s == null ? "" : s.getString(f));
        }
        JSONObject data = new JSONObject(true);
        data.put("ischildnodes", "0");
        data.put("subjectKeywords", keywords);
        return reply("200", quota(u, "keywordnumber") + "&" + usedWords(u, ""), data);
    }

    private Object saveSubject(Map<String, String> p, User u, boolean update) {
        if (u == null || !u.account) {
            return reply("401", "请先登录", null);
        }
        JSONObject s = update ? subjects.get(get(p, "id")) : new JSONObject(true);
        if (s == null || (update && !u.id.equals(s.getString("userId")))) {
            return reply("404", "舆情不存在", null);
        }
        JSONObject next = new JSONObject(true);
        for (String f : SUBJECT_FIELDS) {
            next.put(f, get(p, f));
        }
        int total = quota(u, "keywordnumber");
        int used = usedWords(u, update ? s.getString("id") : "");
        if (used + words(next) > total) {
            return reply("400", "添加关键词个数已超出", total + "&" + used + "&" + words(next) + "&" + get(p, "subjectName"));
        }
        s.putAll(next);
        s.put("subjectName", get(p, "subjectName"));
        s.put("userId", u.id);
        if (!update) {
            s.put("id", String.valueOf(nextId++));
            subjects.put(s.getString("id"), s);
        }
        return ok(s.getString("id"));
    }

    /** Removes the user's own subject or topic of this id. */
    private static Object deleteOwned(Map<String, JSONObject> store, String id, User u, String missing) {
        JSONObject o = store.get(id);
        if (o == null || u == null || !u.id.equals(o.getString("userId"))) {
            return reply("404", missing, null);
        }
        store.remove(id);
        return ok(null);
    }

    // ------------------------------------------------------------------ topics

    private Object listTopic(Map<String, String> p, User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        String today = today();
        for (JSONObject t : topics.values()) {
            if (u != null && u.id.equals(t.getString("userId"))) {
                JSONObject row = new JSONObject(true);
                for (String f : new String[] { "name", "id", "abstruct", "createTime", "startTime", "endTime" }) {
                    row.put(f, t.get(f));
                }
                int[] counts = new int[8];
                for (JSONObject n : matches(t, false)) {
                    int type = n.getIntValue("type");
                    if (type >= 1 && type <= 7
                            && today.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(n.getLongValue("publishdate"))))) {
                        counts[type]++;
                    }
                }
                JSONObject dayMap = new JSONObject(true);
                for (int type = 1; type <= 7; type++) {
                    dayMap.put("type" + type, String.valueOf(counts[type]));
                }
                row.put("dayMap", dayMap);
                list.add(row);
            }
        }
        if (p.containsKey("pageNo")) {
            list = pageOf(list, p, num(get(p, "pageSize"), 10));
        }
        return reply("200", String.valueOf(quota(u, "topicnumber")), listOf("list", list));
    }

    private static final String[] TOPIC_FIELDS = { "name", "abstruct", "area", "main_keywords", "deputy_keywords",
            "ruleout_keywords" };

    private Object editTopic(Map<String, String> p) {
        JSONObject t = topics.get(get(p, "id"));
        if (t == null) {
            return reply("404", "专题不存在", null);
        }
        JSONObject data = new JSONObject(true);
        for (String f : TOPIC_FIELDS) {
            data.put(f, t.getString(f));
        }
        return ok(data);
    }

    private Object saveTopic(Map<String, String> p, User u, boolean update) {
        if (u == null || !u.account) {
            return reply("401", "请先登录", null);
        }
        JSONObject t;
        if (update) {
            t = topics.get(get(p, "id"));
            if (t == null || !u.id.equals(t.getString("userId"))) {
                return reply("404", "专题不存在", null);
            }
        } else {
            int own = 0;
            for (JSONObject each : topics.values()) {
                own += u.id.equals(each.getString("userId")) ? 1 : 0;
            }
            if (own >= quota(u, "topicnumber")) {
                return reply("400", "专题个数已达套餐上限", null);
            }
            t = new JSONObject(true);
            t.put("id", String.valueOf(nextId++));
            t.put("userId", u.id);
            long now = System.currentTimeMillis();
            t.put("createTime", String.valueOf(now));
            t.put("startTime", String.valueOf(now));
            t.put("endTime", "");
            topics.put(t.getString("id"), t);
        }
        for (String f : TOPIC_FIELDS) {
            t.put(f, get(p, f));
        }
        return ok(t.getString("id"));
    }

    private Object selectByCount(Map<String, String> p) {
        List<JSONObject> found = matches(topics.get(get(p, "id")), false);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -6);
        List<String> days = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            days.add(day.format(start.getTime()));
            start.add(Calendar.DAY_OF_YEAR, 1);
        }
        JSONObject data = new JSONObject(true);
        int[] totals = new int[7];
        int all = 0;
        for (int type = 1; type <= 7; type++) {
            JSONArray counts = new JSONArray();
            for (String d : days) {
                int count = 0;
                for (JSONObject n : found) {
                    if (n.getIntValue("type") == type && d.equals(day.format(new Date(n.getLongValue("publishdate"))))) {
                        count++;
                    }
                }
                counts.add(count);
                totals[type - 1] += count;
            }
            data.put("count" + type, counts);
            all += totals[type - 1];
        }
        JSONArray zonghe = new JSONArray();
        for (int i = 0; i < 7; i++) {
            int sum = 0;
            for (int type = 1; type <= 7; type++) {
                sum += data.getJSONArray("count" + type).getIntValue(i);
            }
            zonghe.add(sum);
        }
        data.put("zonghe", zonghe);
        int top = 0;
        for (int i = 1; i < 7; i++) {
            top = totals[i] > totals[top] ? i : top;
        }
        data.put("fenxi", all == 0 ? "近7天暂无相关信息。" : "近7天共有相关信息" + all + "条，其中" + MEDIA[top + 1] + "最多，共" + totals[top] + "条。");
        JSONObject o = ok(data);
        o.put("stime", days.get(0));
        o.put("etime", days.get(6));
        return o;
    }

    private Object selectByMedia(Map<String, String> p) {
        List<JSONObject> found = matches(topics.get(get(p, "id")), false);
        JSONArray result1 = new JSONArray();
        for (int type = 0; type <= 7; type++) {
            int count = 0;
            for (JSONObject n : found) {
                count += type == 0 || n.getIntValue("type") == type ? 1 : 0;
            }
            JSONObject row = new JSONObject(true);
            row.put("name", MEDIA[type]);
            row.put("value", count);
            result1.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("result1", result1);
        String[] fields = { "website", "polarity", "author" };
        for (int i = 0; i < 3; i++) {
            Map<String, Integer> counts = new TreeMap<String, Integer>();
            for (JSONObject n : found) {
                String key = n.getString(fields[i]);
                if ("polarity".equals(fields[i])) {
                    key = n.getIntValue("polarity") > 0 ? "正面" : n.getIntValue("polarity") < 0 ? "负面" : "争议";
                } else if (key == null || key.length() == 0) {
                    key = "未知";
                }
                counts.put(key, (counts.containsKey(key) ? counts.get(key) : 0) + 1);
            }
            data.put("result" + (2 + 2 * i), new JSONArray(new ArrayList<Object>(counts.keySet())));
            data.put("result" + (3 + 2 * i), new JSONArray(new ArrayList<Object>(counts.values())));
        }
        return ok(data);
    }

    // ------------------------------------------------------------------ warnings

    /** The user's warnings: the stored news that match the user's subjects, less the deleted. */
    private List<JSONObject> warningsOf(User u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (u == null) {
            return list;
        }
        for (JSONObject n : subjectNews(u, "1")) {
            String key = u.id + ":" + n.getString("id");
            Integer id = warningIds.get(key);
            if (id == null) {
                id = nextId++;
                warningIds.put(key, id);
                JSONObject w = new JSONObject(true);
                w.put("newsId", n.getString("id"));
                w.put("userId", u.id);
                warnings.put(id, w);
            }
            if (!warnings.get(id).getBooleanValue("deleted")) {
                list.add(warning(id));
            }
        }
        return list;
    }

    private JSONObject warning(int id) {
        JSONObject o = item(newsById(warnings.get(id).getString("newsId")));
        o.put("id", String.valueOf(id));
        o.put("warningId", String.valueOf(id));
        o.put("attentionInfoId", id);
        o.put("waringType", o.getIntValue("type"));
        o.put("warnTime", String.valueOf(o.getLongValue("publishdate")));
        return o;
    }

    private static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String s : csv.split(",")) {
            int id = num(s, -1);
            if (id >= 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    private Object deleteWarnings(Map<String, String> p, User u) {
        int deleted = 0;
        for (int id : ids(get(p, "id"))) {
            JSONObject w = warnings.get(id);
            if (w != null && u != null && u.id.equals(w.getString("userId"))) {
                w.put("deleted", true);
                deleted++;
            }
        }
        return deleted > 0 ? ok(deleted) : reply("404", "预警不存在", null);
    }

    private Object oneWarning(Map<String, String> p) {
        int id = num(get(p, "id"), -1);
        if (!warnings.containsKey(id)) {
            return reply("404", "预警不存在", null);
        }
        JSONObject w = warning(id);
        JSONObject data = new JSONObject(true);
        for (String f : new String[] { "summary", "warningId", "warnTime", "title", "url", "website", "waringType" }) {
            data.put(f, w.get(f));
        }
        return ok(data);
    }

    // ------------------------------------------------------------------ favourites

    private JSONObject attentionOf(User u, String url) {
        if (u == null || url.length() == 0) {
            return null;
        }
        String pubinfo = url.contains("pubinfoId=") ? url.substring(url.indexOf("pubinfoId=") + 10) : null;
        for (JSONObject a : attentions.values()) {
            if (u.id.equals(a.getString("userId")) && (url.equals(a.getString("url"))
                    || (pubinfo != null && pubinfo.equals(String.valueOf(a.getIntValue("pubinfoId")))))) {
                return a;
            }
        }
        return null;
    }

    private Object addAttention(Map<String, String> p, User u, String kind) {
        if (u == null || !u.account) {
            return reply("401", "请先登录", null);
        }
        int added = 0;
        for (String id : get(p, "id").split(",")) {
            JSONObject n = null;
            if ("ByWarning".equals(kind) || (kind.length() == 0 && warnings.containsKey(num(id, -1)) && newsById(id) == null)) {
                JSONObject w = warnings.get(num(id, -1));
                n = w == null ? null : newsById(w.getString("newsId"));
            } else if (id.length() > 0) {
                n = newsById(id);
                JSONObject a = n == null ? attentions.get(num(id, -1)) : null;
                n = a != null ? newsById(a.getString("newsId")) : n;
            }
            if (n == null) {
                continue;
            }
            JSONObject row = item(n);
            if (attentionOf(u, row.getString("url")) != null) {
                continue;
            }
            int rowId = nextId++;
            row.put("attentionInfoId", rowId);
            row.put("id", String.valueOf(rowId));
            row.put("newsId", n.getString("id"));
            row.put("pubinfoId", n.getIntValue("pubinfoId"));
            row.put("userId", u.id);
            row.put("kind", kind);
            row.put("collected", System.currentTimeMillis() + added);
            if (!"ByPubinfo".equals(kind) && kind.length() > 0) {
                row.put("pageId", row.getString("url"));
            }
            attentions.put(rowId, row);
            added++;
        }
        return added > 0 ? reply("200", "添加收藏成功", added) : reply("400", "已收藏", null);
    }

    private Object deleteAttention(Map<String, String> p, User u) {
        int deleted = 0;
        for (int id : ids(get(p, "id"))) {
            JSONObject a = attentions.get(id);
            if (a != null && u != null && u.id.equals(a.getString("userId"))) {
                attentions.remove(id);
                deleted++;
            }
        }
        return deleted > 0 ? ok(deleted) : reply("404", "收藏不存在", null);
    }

    private Object findAttention(Map<String, String> p, User u) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject a : attentions.values()) {
            if (u != null && u.id.equals(a.getString("userId"))) {
                JSONObject row = new JSONObject(true);
                row.putAll(a);
                row.put("pubinfoId", 0);
                mine.add(0, row);
            }
        }
        return ok(new JSONArray(new ArrayList<Object>(pageOf(mine, p, 10))));
    }

    private Object loadAttention(Map<String, String> p) {
        JSONObject a = attentions.get(num(get(p, "id"), -1));
        return article(a == null ? newsById(get(p, "id")) : newsById(a.getString("newsId")));
    }
}
