// The stand-in for the app's backend, which can't be had. It answers the app's calls from
// data.json and from what the app has posted before, which it keeps in memory.
package stubserver;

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
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A small HTTP server on 127.0.0.1 that speaks the app's protocol: every call is a POST whose
 * parameters come form-encoded in the body or in the query, and every answer is JSON with
 * "errcode" (0 = ok) and "errmsg" ("ok" on success) plus the fields of the endpoint.
 *
 * <p>Each endpoint is one method registered by path in {@link #registerEndpoints()}, or in the
 * constructor of an area's class (AccountEndpoints, ...), which registers into {@link #endpoints}. A method
 * reads the parameters from a {@link Call}, returns the fields of a successful answer (null for an
 * empty answer, "no content"), or throws {@link Failure} for an error answer. A call that carries a
 * non-empty "sessionid" must carry one that
 * login issued, or it gets errcode 40051 (session expired) before the endpoint runs.
 *
 * <p>Requests are handled one at a time on a single thread, so the in-memory state needs no
 * locking.
 */
public final class StubServer {

    /** The key string the app passes to Crypto.encrypt for the password. */
    static final String PASSWORD_KEY = "KEY_PLACEHOLDER";
    /** The errcode the app treats as "session expired". */
    static final int SESSION_EXPIRED = 40051;
    /** The errcode of every other refused call. */
    static final int FAILED = 1;

    private static final Pattern IMAGE_PATH = Pattern.compile("/img/[A-Za-z0-9_-]+\\.png");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Path prefix → the bytes of the file named by the rest of the path, null when there is none. */
    final Map<String, java.util.function.Function<String, byte[]>> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    final JsonObject data;

    /** sessionid → uid, one entry per login. */
    private final Map<String, String> sessions = new HashMap<>();
    /** uid → what that user has posted. */
    private final Map<String, UserState> states = new HashMap<>();
    /** The analytics messages posted to /index/addGIOMsg, in arrival order. */
    private final List<Map<String, String>> gioMessages = new ArrayList<>();
    /** path → the parameters of each call to it, for tests to see what the app sent. */
    private final Map<String, List<Map<String, String>>> calls = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = loadData(url());
        registerEndpoints();
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stub server on port " + port, e);
        }
    }

    /** The base url, such as "http://127.0.0.1:8080", with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The parameters of each call the app made to a path (answered or not), oldest first; a live list. */
    public List<Map<String, String>> calls(String path) {
        return calls.computeIfAbsent(path, p -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------- endpoints

    private void registerEndpoints() {
        // start screens
        endpoints.put("/userInfo/getClientInfo", this::getClientInfo);
        endpoints.put("/userInfo/applogin", this::appLogin);
        endpoints.put("/userInfo/findUserInfo", this::findUserInfo);
        endpoints.put("/userInfo/refreshSession", this::refreshSession);
        endpoints.put("/exam/findExamByCategory", this::findExamByCategory);
        endpoints.put("/exam/findCourceByExamId", this::findCourseByExamId);
        endpoints.put("/exam/addUserInterestCourse", this::addUserInterestCourse);
        endpoints.put("/exam/findUserInterestCourse", this::findUserInterestCourse);
        endpoints.put("/userInfo/getAdList", this::getAdList);
        // main screen and home tab
        endpoints.put("/index/getIndexData", this::getIndexData);
        endpoints.put("/index/getIndexDataTwo", this::getIndexDataTwo);
        endpoints.put("/userInfo/getAppGZHInfo", this::getAppGzhInfo);
        endpoints.put("/index/gzhModalNoPrompt", this::gzhModalNoPrompt);
        endpoints.put("/userInfo/addUserAppAuthority", this::addUserAppAuthority);
        endpoints.put("/exam/findClassTabbar", this::findClassTabbar);
        endpoints.put("/index/addGIOMsg", this::addGioMsg);
        // the other areas' endpoints, each in a class of its own
        new AccountEndpoints(this);
        new CatalogueEndpoints(this);
        new VideoEndpoints(this);
        new QuestionEndpoints(this);
        new MineEndpoints(this);
    }

    /** clientip is the caller's address; the rest comes from data.json. */
    private JsonObject getClientInfo(Call call) {
        JsonObject answer = data.getAsJsonObject("client").deepCopy();
        answer.addProperty("clientip", call.clientIp);
        return answer;
    }

    /** Checks user and encrypted password, issues a session; the answer is the Account bean. */
    private JsonObject appLogin(Call call) {
        JsonObject user = find(data.getAsJsonArray("users"), "username", call.require("user"));
        String password = decryptPassword(call.require("pwd"));
        if (user == null || password == null || !password.equals(text(user, "password"))) {
            throw new Failure(FAILED, "用户名或密码错误");
        }
        String sessionid = newSessionId();
        sessions.put(sessionid, text(user, "uid"));
        JsonObject answer = account(user);
        answer.addProperty("sessionid", sessionid);
        return answer;
    }

    private JsonObject findUserInfo(Call call) {
        JsonObject user = call.user();
        JsonObject info = new JsonObject();
        info.addProperty("uid", text(user, "uid"));
        info.addProperty("username", text(user, "username"));
        info.addProperty("nickName", text(user, "nickname"));
        for (String key : List.of("sex", "icon", "level", "validay", "address", "newAddress")) {
            info.addProperty(key, text(user, key));
        }
        info.addProperty("noticeAuthority", state(user).noticeAuthority);
        return answer("userInfo", info);
    }

    private JsonObject refreshSession(Call call) {
        call.user();
        return answer("sessionid", call.get("sessionid"));
    }

    /** industryList[] of {id, title, examList[] of {id, title}}. */
    private JsonObject findExamByCategory(Call call) {
        JsonArray industries = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("industries")) {
            JsonObject industry = element.getAsJsonObject().deepCopy();
            JsonArray exams = new JsonArray();
            for (JsonElement exam : data.getAsJsonArray("exams")) {
                if (text(exam.getAsJsonObject(), "industryId").equals(text(industry, "id"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", text(exam.getAsJsonObject(), "id"));
                    item.addProperty("title", text(exam.getAsJsonObject(), "title"));
                    exams.add(item);
                }
            }
            industry.add("examList", exams);
            industries.add(industry);
        }
        return answer("industryList", industries);
    }

    /** The whole answer is the HomeSelectCourse bean, with every course of the exam. */
    private JsonObject findCourseByExamId(Call call) {
        JsonObject answer = homeSelectCourse(exam(call.require("examId")), null);
        answer.add("appTabbarList", data.getAsJsonArray("appTabbarList").deepCopy());
        return answer;
    }

    /** Stores the user's exam and chosen courses ("id1,id2", in the user's order). */
    private JsonObject addUserInterestCourse(Call call) {
        UserState state = state(call.user());
        JsonObject exam = exam(call.require("categoryId"));
        Set<String> chosen = new LinkedHashSet<>();
        for (String id : call.require("courseIdList").split(",")) {
            if (!id.isBlank()) {
                chosen.add(course(exam, id.trim()).get("id").getAsString());
            }
        }
        if (chosen.isEmpty()) {
            throw new Failure(FAILED, "至少选择一项");
        }
        state.categoryId = text(exam, "id");
        state.courseIds = new ArrayList<>(chosen);
        return homeSelectCourse(exam, state.courseIds);
    }

    /** interestExam is the user's exam with the chosen courses, empty before any choice. */
    private JsonObject findUserInterestCourse(Call call) {
        UserState state = state(call.user());
        JsonObject answer = new JsonObject();
        if (state.categoryId.isEmpty()) {
            JsonObject none = new JsonObject();
            none.addProperty("categoryId", 0);
            none.addProperty("examTitle", "");
            none.add("courseList", new JsonArray());
            answer.add("interestExam", none);
            answer.addProperty("isShowUnit", 0);
        } else {
            JsonObject interest = homeSelectCourse(exam(state.categoryId), state.courseIds);
            answer.add("interestExam", interest);
            answer.add("templateId", interest.get("templateId"));
            answer.add("isShowUnit", interest.get("isShowUnit"));
        }
        answer.add("appTabbarList", data.getAsJsonArray("appTabbarList").deepCopy());
        return answer;
    }

    /** list[] of the ads of one type for the exam (categoryid) and course (courseid). */
    private JsonObject getAdList(Call call) {
        return answer("list", ads(Set.of(call.require("type")), call.get("categoryid"), call.get("courseid")));
    }

    /** The home page of one course; an empty courseId means the user's first chosen course. */
    private JsonObject getIndexData(Call call) {
        UserState state = state(call.user());
        String courseId = call.get("courseId");
        if (courseId.isEmpty() && !state.courseIds.isEmpty()) {
            courseId = state.courseIds.get(0);
        }
        JsonObject exam = examOfCourse(courseId);
        String categoryId = call.get("categoryId");
        if (!categoryId.isEmpty() && !categoryId.equals(text(exam, "id"))) {
            throw new Failure(FAILED, "课程 " + courseId + " 不属于考试 " + categoryId);
        }
        JsonObject answer = data.getAsJsonObject("home").getAsJsonObject("index").deepCopy();
        if (state.gzhNoPrompt.contains(text(exam, "id"))) {
            answer.addProperty("isShowGZHModal", "0");
        }
        answer.addProperty("categoryId", exam.get("id").getAsInt());
        answer.addProperty("courseId", courseId);
        answer.addProperty("courseTitle", text(course(exam, courseId), "title"));
        answer.add("templateId", exam.get("templateId"));
        answer.addProperty("examDay", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(),
                LocalDate.parse(text(exam, "examDate")))));
        answer.add("moduleList", exam.getAsJsonArray("moduleList").deepCopy());
        answer.add("tryVideoList", new JsonArray());
        answer.add("adList", ads(Set.of("topBanner", "middleLeftBanner"), text(exam, "id"), courseId));
        return answer;
    }

    /** Open classes, time-limited sales and recommended courses of the user's chosen courses. */
    private JsonObject getIndexDataTwo(Call call) {
        UserState state = state(call.user());
        JsonObject exam = exam(call.require("categoryId"));
        Set<String> courses = new HashSet<>();
        if (text(exam, "id").equals(state.categoryId)) {
            courses.addAll(state.courseIds);
        } else {
            for (JsonElement course : exam.getAsJsonArray("courses")) {
                courses.add(text(course.getAsJsonObject(), "id"));
            }
        }
        JsonObject home = data.getAsJsonObject("home");
        JsonObject answer = new JsonObject();
        for (String list : List.of("openList", "commodityList", "videoList")) {
            JsonArray items = new JsonArray();
            for (JsonElement item : home.getAsJsonArray(list)) {
                if (courses.contains(text(item.getAsJsonObject(), "courseid"))) {
                    items.add(item.deepCopy());
                }
            }
            answer.add(list, items);
        }
        return answer;
    }

    /** The whole answer is the AppGZHInfo bean: gzhName, qrCode. */
    private JsonObject getAppGzhInfo(Call call) {
        UserState state = state(call.user());
        JsonObject answer = data.getAsJsonObject("home").getAsJsonObject("gzh").deepCopy();
        String categoryId = call.get("categoryId");
        answer.addProperty("isShowGZHModal", state.gzhNoPrompt.contains(categoryId) ? "0" : "1");
        return answer;
    }

    /** Remembers that the user wants no more account dialogs for this exam. */
    private JsonObject gzhModalNoPrompt(Call call) {
        UserState state = state(call.user());
        state.gzhNoPrompt.add(text(exam(call.require("categoryId")), "id"));
        return new JsonObject();
    }

    /** Stores whether the user allows notifications ("0" or "1"); it carries uid, no session. */
    private JsonObject addUserAppAuthority(Call call) {
        String state = call.require("state");
        if (!state.equals("0") && !state.equals("1")) {
            throw new Failure(FAILED, "state 只能是 0 或 1");
        }
        JsonObject user = call.hasSession() ? call.user() : userByUid(call.require("uid"));
        state(user).noticeAuthority = state;
        return answer("state", state);
    }

    /** isShow: the exam has class study; redDot: the class tab shows a dot. */
    private JsonObject findClassTabbar(Call call) {
        JsonObject exam = exam(call.require("categoryId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("isShow", text(exam, "isShowClass"));
        answer.addProperty("redDot", text(exam, "redDot"));
        return answer;
    }

    private JsonObject addGioMsg(Call call) {
        gioMessages.add(new LinkedHashMap<>(call.params));
        return answer("count", gioMessages.size());
    }

    // ---------------------------------------------------------------- answers from the data

    /** The Account bean: every field of the user except the password. */
    private static JsonObject account(JsonObject user) {
        JsonObject account = user.deepCopy();
        account.remove("password");
        return account;
    }

    /** The HomeSelectCourse bean of an exam, with the given courses (null = all) in that order. */
    JsonObject homeSelectCourse(JsonObject exam, List<String> courseIds) {
        JsonObject bean = new JsonObject();
        bean.addProperty("categoryId", exam.get("id").getAsInt());
        bean.addProperty("examTitle", text(exam, "title"));
        bean.add("templateId", exam.get("templateId"));
        bean.add("isShowUnit", exam.get("isShowUnit"));
        JsonArray courses = new JsonArray();
        if (courseIds == null) {
            for (JsonElement course : exam.getAsJsonArray("courses")) {
                courses.add(course(exam, text(course.getAsJsonObject(), "id")));
            }
        } else {
            courseIds.forEach(id -> courses.add(course(exam, id)));
        }
        bean.add("courseList", courses);
        return bean;
    }

    /** A course of the exam as the app's CourseListBean: id, title, categoryId. */
    static JsonObject course(JsonObject exam, String courseId) {
        JsonObject course = find(exam.getAsJsonArray("courses"), "id", courseId);
        if (course == null) {
            throw new Failure(FAILED, "考试 " + text(exam, "id") + " 没有课程 " + courseId);
        }
        course = course.deepCopy();
        course.addProperty("categoryId", exam.get("id").getAsInt());
        return course;
    }

    JsonObject exam(String examId) {
        JsonObject exam = find(data.getAsJsonArray("exams"), "id", examId);
        if (exam == null) {
            throw new Failure(FAILED, "考试不存在: " + examId);
        }
        return exam;
    }

    JsonObject examOfCourse(String courseId) {
        for (JsonElement exam : data.getAsJsonArray("exams")) {
            if (find(exam.getAsJsonObject().getAsJsonArray("courses"), "id", courseId) != null) {
                return exam.getAsJsonObject();
            }
        }
        throw new Failure(FAILED, "课程不存在: " + courseId);
    }

    /**
     * The ads of the given types for an exam and a course. An ad with categoryId 0 is for every
     * exam, one with an empty courseid for every course of its exam. Each ad carries its image
     * both as "img" (ADMData) and "imgLink" (ViewPagerBanner), and its type as "position".
     */
    private JsonArray ads(Set<String> types, String categoryId, String courseId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            String adCategory = text(ad, "categoryId");
            String adCourse = text(ad, "courseid");
            if (types.contains(text(ad, "type"))
                    && (adCategory.equals("0") || adCategory.equals(categoryId))
                    && (adCourse.isEmpty() || adCourse.equals(courseId))) {
                JsonObject item = ad.deepCopy();
                item.remove("type");
                item.remove("categoryId");
                item.addProperty("position", text(ad, "type"));
                item.addProperty("imgLink", text(ad, "img"));
                if (!item.has("appPage")) {
                    JsonObject appPage = new JsonObject();
                    appPage.addProperty("adType", "");
                    appPage.addProperty("module", "");
                    item.add("appPage", appPage);
                }
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The user's first paid purchase of a commodity of the course (in state "1" only, if asked).
     * Rights to courses and their videos come from these alone: an order placed here never pays.
     */
    JsonObject coursePurchase(String uid, String courseId, boolean activeOnly) {
        JsonObject catalogue = data.getAsJsonObject("catalogue");
        for (JsonElement element : catalogue.getAsJsonArray("purchases")) {
            JsonObject purchase = element.getAsJsonObject();
            JsonObject commodity = find(catalogue.getAsJsonArray("commodities"), "id", text(purchase, "commodityid"));
            if (text(purchase, "uid").equals(uid) && purchase.get("paid").getAsBoolean()
                    && commodity != null && text(commodity, "courseid").equals(courseId)
                    && (!activeOnly || text(purchase, "state").equals("1"))) {
                return purchase;
            }
        }
        return null;
    }

    /** The entries of an account list (data.json's "account") that belong to the call's user and pass the filter. */
    List<JsonObject> mine(Call call, String list, Predicate<JsonObject> filter) {
        String uid = text(call.user(), "uid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonObject("account").getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (text(item, "uid").equals(uid) && filter.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The user's agreement for a course (state "2" while unsigned), or null when the course needs none. */
    JsonObject agreement(String uid, String courseId) {
        for (JsonElement element : data.getAsJsonObject("account").getAsJsonArray("agreements")) {
            JsonObject agreement = element.getAsJsonObject();
            if (text(agreement, "uid").equals(uid) && text(agreement, "courseid").equals(courseId)) {
                return agreement;
            }
        }
        return null;
    }

    JsonObject userByUid(String uid) {
        JsonObject user = find(data.getAsJsonArray("users"), "uid", uid);
        if (user == null) {
            throw new Failure(FAILED, "用户不存在: " + uid);
        }
        return user;
    }

    UserState state(JsonObject user) {
        return states.computeIfAbsent(text(user, "uid"), uid -> new UserState());
    }

    private String newSessionId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    /** Undoes the app's Crypto.encrypt: AES/ECB/PKCS5Padding, key = MD5 of the key string. */
    static String decryptPassword(String base64) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(PASSWORD_KEY.getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (IMAGE_PATH.matcher(path).matches()) {
                send(exchange, 200, "image/png", png(path));
                return;
            }
            for (Map.Entry<String, java.util.function.Function<String, byte[]>> file : files.entrySet()) {
                byte[] body = path.startsWith(file.getKey()) ? file.getValue().apply(path.substring(file.getKey().length())) : null;
                if (body != null) {
                    send(exchange, 200, "application/octet-stream", body);
                    return;
                }
            }
            Endpoint endpoint = endpoints.get(path);
            int status = 200;
            JsonObject answer;
            try {
                Call call = new Call(exchange);
                if (endpoint == null) {
                    sendJson(exchange, 404, failure(404, "no such endpoint: " + path));
                    return;
                }
                JsonObject fields = endpoint.answer(call);
                if (fields == null) { // no content: an empty answer
                    send(exchange, 204, "application/json; charset=UTF-8", new byte[0]);
                    return;
                }
                answer = success(fields);
            } catch (Failure f) {
                answer = failure(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = failure(500, e.toString());
            }
            sendJson(exchange, status, answer);
        }
    }

    private static JsonObject success(JsonObject fields) {
        JsonObject answer = failure(0, "ok");
        fields.entrySet().forEach(field -> answer.add(field.getKey(), field.getValue()));
        return answer;
    }

    private static JsonObject failure(int errcode, String errmsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", errcode);
        answer.addProperty("errmsg", errmsg);
        return answer;
    }

    static JsonObject answer(String key, Object value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return answer;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", answer.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A tiny square PNG whose colour follows from its path, for every image url in the data. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** data.json from the classpath, with {base} replaced by the server's url. */
    private static JsonObject loadData(String baseUrl) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("stubserver/data.json is not on the classpath");
            }
            String text = new String(in.readAllBytes(), UTF_8).replace("{base}", baseUrl);
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    /** The string value of a field, "" when absent or null. */
    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- small types

    /** One endpoint: the fields of a successful answer, or a thrown {@link Failure}. */
    @FunctionalInterface
    interface Endpoint {
        JsonObject answer(Call call);
    }

    /** An error answer with a non-zero errcode. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    /** What one user has posted, kept in memory for later answers. */
    static final class UserState {
        String categoryId = "";
        List<String> courseIds = new ArrayList<>();
        final Set<String> gzhNoPrompt = new HashSet<>();
        String noticeAuthority = "";
    }

    /** One request: its parameters (query, then form body) and the user of its session. */
    final class Call {
        final Map<String, String> params = new LinkedHashMap<>();
        final String clientIp;
        private final String uid;

        Call(HttpExchange exchange) throws IOException {
            clientIp = exchange.getRemoteAddress().getAddress().getHostAddress();
            parseForm(exchange.getRequestURI().getRawQuery());
            parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            calls.computeIfAbsent(exchange.getRequestURI().getPath(), p -> new java.util.concurrent.CopyOnWriteArrayList<>())
                    .add(new LinkedHashMap<>(params));
            if (hasSession()) {
                uid = sessions.get(get("sessionid"));
                if (uid == null) {
                    throw new Failure(SESSION_EXPIRED, "登录已过期，请重新登录");
                }
                if (!get("uid").isEmpty() && !get("uid").equals(uid)) {
                    throw new Failure(FAILED, "uid 与登录会话不符");
                }
            } else {
                uid = null;
            }
        }

        /** A call with an empty sessionid (a guest's) counts as one without a session. */
        boolean hasSession() {
            return !get("sessionid").isEmpty();
        }

        /** A parameter, "" when absent. */
        String get(String name) {
            return params.getOrDefault(name, "");
        }

        String require(String name) {
            String value = get(name);
            if (value.isEmpty()) {
                throw new Failure(FAILED, "缺少参数 " + name);
            }
            return value;
        }

        /** The user of the call's session; a call without a session counts as expired. */
        JsonObject user() {
            if (uid == null) {
                throw new Failure(SESSION_EXPIRED, "未登录或登录已过期");
            }
            return userByUid(uid);
        }

        private void parseForm(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }
    }
}
