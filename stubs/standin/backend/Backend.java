/*
 * Serves the app's HTTP API on the loopback address, using a seed JSON file plus state kept only
 * in memory: accounts, tokens, verification codes, templates, print records, share codes and
 * uploaded files. handle looks up the decoded path first among the files, then among the fixed
 * HTML pages, then among the routes. Each route runs under this object's lock, and a Fail it
 * throws becomes the reply's status and msg. Request gathers the query, form and multipart
 * parameters and the token header, and user() turns that token into the logged-in account. The
 * Control methods let a caller offer firmware, set banners, read the last code sent and stop the
 * server.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The backend stand-in's endpoints and in-memory state (see {@link BackendServer}). Replies use
 * the app's envelope {"status","msg","data"} (paged lists add hasNextPage, pageNum, pageSize,
 * total); 2000 is success. Files it hands out are served under files/ from its own address.
 */
final class Backend implements BackendServer.Control {
    static final int OK = 2000;
    static final int LOGIN_EXPIRED = 5002;
    static final int BAD_REQUEST = 5005;
    static final int TOO_FREQUENT = 5021;
    static final int INVALID_PHONE = 5022;
    static final int ACCOUNT_EXISTS = 5024;
    static final int WRONG_PASSWORD = 5025;
    static final int WRONG_CODE = 5026;
    static final int ACCOUNT_NOT_EXIST = 5027;
    static final int NOT_FOUND = 5040;
    static final int ALREADY_BOUND = 5043;
    static final int INVALID_EMAIL = 5046;

    private static final int SIGN_USER = 3;
    private static final int SIGN_HISTORY = 4;
    private static final long CODE_INTERVAL = 60_000L;
    private static final long CODE_LIFETIME = 10 * 60_000L;
    private static final String SHARE_MARK = "\u25ce";

    /** Web pages the app opens, by path. */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("api/product/tutorial", "tutorial.html");
        PAGES.put("about/download/user_agreement/", "agreement.html");
        PAGES.put("about/download/user_agreement_us/index.html", "agreement.html");
        PAGES.put("about/download/privacypolicy/", "privacy.html");
        PAGES.put("about/download/privacypolicy_us/index.html", "privacy.html");
    }

    private interface Route {
        Object handle(Request r) throws IOException;
    }

    private static final class User {
        final long id;
        final String account;
        final String mobile;
        final String email;
        String password;
        final Map<String, String> binds = new HashMap<>();
        final List<JsonObject> templates = new ArrayList<>();
        final List<JsonObject> printHistory = new ArrayList<>();
        final List<JsonObject> d30Templates = new ArrayList<>();
        final List<JsonObject> d30History = new ArrayList<>();
        final Set<Long> downloads = new LinkedHashSet<>();

        User(long id, String account, String mobile, String email) {
            this.id = id;
            this.account = account;
            this.mobile = mobile;
            this.email = email;
        }
    }

    private static final class Code {
        final String value;
        final long sentAt;

        Code(String value, long sentAt) {
            this.value = value;
            this.sentAt = sentAt;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final class Page {
        final JsonArray items = new JsonArray();
        boolean hasNext;
        int pageNum;
        int pageSize;
        int total;
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBase;
    private final File mSeedDir;
    private final JsonObject mSeed;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final AtomicLong mIds = new AtomicLong(100000);
    private final Map<String, Route> mRoutes = new HashMap<>();
    /** Uploaded and generated files, by their name under files/. */
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, Code> mCodes = new HashMap<>();
    private final Map<String, String> mLastCodes = new HashMap<>();
    private final Map<String, JsonObject> mFirmware = new HashMap<>();
    private final Map<String, JsonObject> mBanners = new HashMap<>();
    private final Map<String, long[]> mShares = new HashMap<>();
    private final Map<String, String> mShareCodes = new HashMap<>();
    private final List<JsonObject> mSuggestions = new ArrayList<>();
    private final List<JsonObject> mIndustryInfos = new ArrayList<>();
    private final List<JsonObject> mConnections = new ArrayList<>();

    Backend(int port, File seedDir) {
        mBase = "http://127.0.0.1:" + port + "/";
        mSeedDir = seedDir;
        try {
            String json = new String(Files.readAllBytes(new File(seedDir, "seed.json").toPath()), UTF_8);
            mSeed = absolute(JsonParser.parseString(json)).getAsJsonObject();
            routes();
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    String base() {
        return mBase;
    }

    private void routes() {
        // accounts
        mRoutes.put("auth/login", this::login);
        mRoutes.put("auth/register", this::register);
        mRoutes.put("auth/rsetpwd", this::resetPassword);
        mRoutes.put("verify/scode", this::sendCode);
        mRoutes.put("verify/vcode", r -> checkCode(r.need("account"), r.intParam("scenes", 1), r.param("smsCode")) != null);
        mRoutes.put("verify/verifyu", this::checkNewAccount);
        mRoutes.put("verify/smsarea", r -> mSeed.get("areas"));
        mRoutes.put("security/info", r -> userInfo(user(r)));
        mRoutes.put("api/endPoint/connecting", r -> record(mConnections, r, "mac", "sn", "isConnect", "firmwareVersion"));
        // printers, app, banners
        mRoutes.put("api/product/queryProductWithSn", r -> products());
        mRoutes.put("api/product/firmwareInfo", this::firmwareInfo);
        mRoutes.put("api/product/guideVideo", r -> mSeed.get("guideVideo"));
        mRoutes.put("api/user/appInfo", r -> mSeed.get("app"));
        mRoutes.put("api/material/queryAllBanner", r -> mBanners.get(r.param("projectType")));
        // template library
        mRoutes.put("api/material/listIndustry", r -> mSeed.get("industries"));
        mRoutes.put("api/material/queryAllTemplateGroup", r -> mSeed.get("industries"));
        mRoutes.put("api/material/queryTemplateByGroupId", this::templatesOfGroup);
        mRoutes.put("api/material/search", this::search);
        mRoutes.put("api/material/listSearchProperty", r -> mSeed.get("searchProperties"));
        mRoutes.put("api/material/listHotPropertyValue", r -> page(list(mSeed.getAsJsonArray("hotWords")), r));
        mRoutes.put("api/material/matchSearchKeyWord", this::matchKeyword);
        mRoutes.put("api/material/queryTemplateById", r -> found(templet(r.intParam("sign", 1), r.longParam("templateId"), optionalUser(r))));
        mRoutes.put("api/material/generateTemplateTag", this::shareCode);
        mRoutes.put("api/material/queryTemplateByTag", this::templateOfShareCode);
        mRoutes.put("api/material/saveDownLoadTemlate", r -> user(r).downloads.add(r.longParam("templateId")) ? 1 : 0);
        mRoutes.put("api/material/queryUserDownLoadTemplate", r -> page(downloaded(user(r)), r));
        mRoutes.put("api/material/deleteDownTemplate", r -> user(r).downloads.remove(r.longParam("materialId")) ? 1 : 0);
        mRoutes.put("api/material/saveUserTemplate", this::saveUserTemplate);
        mRoutes.put("api/material/saveUserPrintHistory", this::saveUserPrintHistory);
        mRoutes.put("api/material/queryUserTemplate", r -> page(user(r).templates, r));
        mRoutes.put("api/material/deleteSaveTemplate", this::deleteUserTemplate);
        mRoutes.put("api/material/uploadTemplateFile", this::uploadTemplateFile);
        // fonts and icons
        mRoutes.put("api/material/listTypefaceWithGroup", r -> mSeed.get("typefaceGroups"));
        mRoutes.put("api/material/queryAllFacialGroup", r -> mSeed.get("iconGroups"));
        mRoutes.put("api/material/queryFacialByGroupId", r -> select(mSeed.getAsJsonArray("icons"), "groupId", r.longParam("materialGroupId")));
        mRoutes.put("api/material/queryFacialById", this::facial);
        // feedback
        mRoutes.put("api/material/uploadIndustryCollectionFile", this::uploadFiles);
        mRoutes.put("api/material/saveIndustryInfo", r -> record(mIndustryInfos, r, "email", "suggestion", "url_List_Json", "which_Industry"));
        mRoutes.put("api/material/saveSuggestInfo", this::saveSuggestion);
        // D30 papers and labels
        mRoutes.put("api/d30/paper/queryAllPaperGroup", r -> paperGroups());
        mRoutes.put("api/d30/paper/queryPaperByGroupId", r -> select(mSeed.getAsJsonArray("papers"), "groupId", r.longParam("groupId")));
        mRoutes.put("api/d30/paper/queryUserPaperTemplate", r -> page(user(r).d30Templates, r));
        mRoutes.put("api/d30/paper/queryUpPrintHistory", r -> page(user(r).d30History, r));
        mRoutes.put("api/d30/paper/deletePaperTemplate", r -> delete(user(r).d30Templates, r.params("paperTemplateIds[]")));
        mRoutes.put("api/d30/paper/deleteUpPrintHistory", r -> delete(user(r).d30History, r.params("paperTemplateIds[]")));
        mRoutes.put("api/d30/paper/uploadPaperTemplateFile", this::uploadScreenShot);
        mRoutes.put("api/d30/paper/saveUserPaperTemplate", r -> saveLabel(r, user(r).d30Templates, r.param("templateId")));
        mRoutes.put("api/d30/paper/saveUpPrintHistory", r -> saveLabel(r, user(r).d30History, null));
    }

    // ---- accounts ----

    private Object login(Request r) {
        String authType = r.param("authType");
        User user;
        if (authType == null || "1".equals(authType) || "2".equals(authType)) {
            user = mUsers.get(r.need("account"));
            if (user == null) {
                throw new Fail(ACCOUNT_NOT_EXIST, "Account does not exist");
            }
            if (user.password == null || !user.password.equals(r.param("password"))) {
                throw new Fail(WRONG_PASSWORD, "Wrong account or password");
            }
        } else {
            user = null;
            String uid = r.need("uid");
            for (User u : mUsers.values()) {
                if (uid.equals(u.binds.get(authType))) {
                    user = u;
                }
            }
            if (user == null) {
                throw new Fail(ACCOUNT_NOT_EXIST, "No account is bound to this login");
            }
        }
        return userToken(user);
    }

    private Object register(Request r) {
        String mobile = r.param("mobile");
        String email = r.param("email");
        String account = mobile != null ? mobile : email;
        if (isEmpty(account)) {
            throw new Fail(BAD_REQUEST, "mobile or email is required");
        }
        checkFormat(account, mobile != null ? "1" : "2");
        checkCode(account, UserScene.REGISTER, r.param("code"));
        User user = mUsers.get(account);
        String uid = r.param("uid");
        if (uid == null) {
            if (user != null) {
                throw new Fail(ACCOUNT_EXISTS, "Account already exists");
            }
            String password = r.param("password");
            if (password == null || password.length() < 6) {
                throw new Fail(BAD_REQUEST, "The password needs at least 6 characters");
            }
            user = newUser(account, mobile, email);
            user.password = password;
        } else {
            String authType = r.need("authType");
            if (user == null) {
                user = newUser(account, mobile, email);
            } else if (user.binds.containsKey(authType) && !uid.equals(user.binds.get(authType))
                    && !"1".equals(r.param("bind"))) {
                throw new Fail(ALREADY_BOUND, "This account is bound to another login of this kind");
            }
            for (User u : mUsers.values()) {
                if (uid.equals(u.binds.get(authType))) {
                    u.binds.remove(authType);
                }
            }
            user.binds.put(authType, uid);
        }
        mCodes.remove(account + "#" + UserScene.REGISTER);
        return userToken(user);
    }

    private Object resetPassword(Request r) {
        String account = r.need("account");
        if (!mUsers.containsKey(account)) {
            throw new Fail(ACCOUNT_NOT_EXIST, "Account does not exist");
        }
        checkCode(account, UserScene.RESET_PASSWORD, r.param("code"));
        String password = r.param("password");
        if (password == null || password.length() < 6) {
            throw new Fail(BAD_REQUEST, "The password needs at least 6 characters");
        }
        mUsers.get(account).password = password;
        mCodes.remove(account + "#" + UserScene.RESET_PASSWORD);
        return null;
    }

    /** Scenes of verify/scode, as UserApi numbers them. */
    private static final class UserScene {
        static final int REGISTER = 1;
        static final int RESET_PASSWORD = 2;
    }

    private Object sendCode(Request r) {
        String account = r.need("account");
        int scene = r.intParam("scenes", UserScene.REGISTER);
        checkFormat(account, r.param("authType"));
        // registering checks the account with verify/verifyu first; binding a login reuses scene 1
        if (scene != UserScene.REGISTER && !mUsers.containsKey(account)) {
            throw new Fail(ACCOUNT_NOT_EXIST, "Account does not exist");
        }
        long now = System.currentTimeMillis();
        Code last = mCodes.get(account + "#" + scene);
        if (last != null && now - last.sentAt < CODE_INTERVAL) {
            throw new Fail(TOO_FREQUENT, "Please wait a minute before asking for another code");
        }
        String code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        mCodes.put(account + "#" + scene, new Code(code, now));
        mLastCodes.put(account, code);
        System.out.println("[backend] verification code for " + account + " (scene " + scene + "): " + code);
        return 1;
    }

    /** The code sent for this account and scene when it matches and is still valid. */
    private Code checkCode(String account, int scene, String value) {
        Code code = mCodes.get(account + "#" + scene);
        if (code == null || !code.value.equals(value) || System.currentTimeMillis() - code.sentAt > CODE_LIFETIME) {
            throw new Fail(WRONG_CODE, "Invalid verification code");
        }
        return code;
    }

    private Object checkNewAccount(Request r) {
        String account = r.need("account");
        checkFormat(account, r.param("authType"));
        if (mUsers.containsKey(account)) {
            throw new Fail(ACCOUNT_EXISTS, "Account already exists");
        }
        return "ok";
    }

    /** authType "1" phone, "2" email; without one the account's form decides. */
    private static void checkFormat(String account, String authType) {
        boolean email = "2".equals(authType) || (authType == null && account.contains("@"));
        if (email && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(INVALID_EMAIL, "Invalid email address");
        }
        if (!email && !account.matches("\\d{5,15}")) {
            throw new Fail(INVALID_PHONE, "Invalid phone number");
        }
    }

    private User newUser(String account, String mobile, String email) {
        User user = new User(mIds.incrementAndGet(), account, mobile, email);
        mUsers.put(account, user);
        return user;
    }

    private JsonObject userToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("user", userInfo(user));
        return o;
    }

    private JsonObject userInfo(User user) {
        JsonObject o = new JsonObject();
        // no name or avatar: nothing sets them, and the app falls back to the account and its own picture
        o.addProperty("id", user.id);
        o.addProperty("mobile", user.mobile);
        o.addProperty("email", user.email);
        return o;
    }

    /** The user of the request's token; calls that need a login fail with 5002 without one. */
    private User user(Request r) {
        User user = optionalUser(r);
        if (user == null) {
            throw new Fail(LOGIN_EXPIRED, "Please log in again");
        }
        return user;
    }

    private User optionalUser(Request r) {
        return r.token == null ? null : mTokens.get(r.token);
    }

    // ---- printers, firmware ----

    private JsonArray products() {
        JsonArray out = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.remove("snPrefixes");
            out.add(p);
        }
        return out;
    }

    /** Product name of the printer whose serial starts with the longest known prefix. */
    private String modelOf(String sn) {
        String model = null;
        int best = 0;
        for (JsonElement e : mSeed.getAsJsonArray("products")) {
            for (JsonElement prefix : e.getAsJsonObject().getAsJsonArray("snPrefixes")) {
                String p = prefix.getAsString();
                if (sn != null && p.length() > best && sn.toUpperCase(Locale.ROOT).startsWith(p.toUpperCase(Locale.ROOT))) {
                    best = p.length();
                    model = e.getAsJsonObject().get("productName").getAsString();
                }
            }
        }
        return model;
    }

    private Object firmwareInfo(Request r) {
        String model = modelOf(r.param("sn"));
        JsonObject offer = model == null ? null : mFirmware.get(model);
        if (offer != null && compareVersions(offer.get("version").getAsString(), r.param("firmwareVersion")) > 0) {
            return offer;
        }
        JsonObject none = new JsonObject();
        none.addProperty("update", false);
        none.addProperty("force", false);
        return none;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public synchronized void offerFirmware(String model, String version, boolean force) {
        if (version == null) {
            mFirmware.remove(model);
            return;
        }
        String safe = model.replaceAll("[^A-Za-z0-9._-]", "_");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(safe + ".log"));
            out.write(("Printer=" + model + "\nVersion=" + version + "\n").getBytes(UTF_8));
            out.putNextEntry(new ZipEntry(safe + ".bin"));
            byte[] image = new byte[4096];
            for (int i = 0; i < image.length; i++) {
                image[i] = (byte) (i * 31 + version.hashCode());
            }
            // the image starts with its version (major, minor, patch bytes), which the printer reads
            String[] parts = version.split("\\.");
            for (int i = 0; i < 3; i++) {
                image[i] = (byte) (i < parts.length ? number(parts[i]) : 0);
            }
            out.write(image);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] data = zip.toByteArray();
        String name = "firmware_" + safe + "_" + version.replaceAll("[^A-Za-z0-9._-]", "_") + ".zip";
        mFiles.put(name, data);
        JsonObject o = new JsonObject();
        o.addProperty("update", true);
        o.addProperty("force", force);
        o.addProperty("version", version);
        o.addProperty("url", mBase + "files/" + name);
        o.addProperty("md5", md5(data));
        mFirmware.put(model, o);
    }

    @Override
    public synchronized void setBanner(String projectType, String bannerPicUrl, String bannerUrl, int closebtnType) {
        if (bannerPicUrl == null) {
            mBanners.remove(projectType);
            return;
        }
        JsonObject o = new JsonObject();
        o.add("bannerPicUrl", absolute(new JsonPrimitive(bannerPicUrl)));
        o.addProperty("bannerUrl", bannerUrl == null ? "" : bannerUrl);
        o.addProperty("closebtnType", closebtnType);
        mBanners.put(projectType, o);
    }

    @Override
    public synchronized String lastCode(String account) {
        return mLastCodes.get(account);
    }

    @Override
    public void shutdown() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // ---- template library ----

    /** A cloud template as the app reads it (templateSign 1, no user template id). */
    private JsonObject cloudTemplet(JsonObject seed, User user) {
        JsonObject t = seed.deepCopy();
        t.remove("groupId");
        t.remove("propertyValueIds");
        t.addProperty("templateSign", 1);
        t.addProperty("isDownLoaded", user != null && user.downloads.contains(seed.get("templateId").getAsLong()));
        return t;
    }

    private JsonObject seedTemplate(long templateId) {
        return first(select(mSeed.getAsJsonArray("templates"), "templateId", templateId));
    }

    private Object templatesOfGroup(Request r) {
        long id = r.longParam("materialGroupId");
        Set<Long> groups = new HashSet<>(Collections.singleton(id));
        for (JsonElement e : mSeed.getAsJsonArray("industries")) {
            JsonObject industry = e.getAsJsonObject();
            if (industry.get("templateGroupId").getAsLong() == id) {
                for (JsonElement child : industry.getAsJsonArray("templateGroupList")) {
                    groups.add(child.getAsJsonObject().get("templateGroupId").getAsLong());
                }
            }
        }
        JsonArray out = new JsonArray();
        User user = optionalUser(r);
        for (JsonElement e : mSeed.getAsJsonArray("templates")) {
            if (groups.contains(e.getAsJsonObject().get("groupId").getAsLong())) {
                out.add(cloudTemplet(e.getAsJsonObject(), user));
            }
        }
        return out;
    }

    /** Keyword in the name, group or property values; filter ids: one per chosen property group. */
    private Object search(Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase(Locale.ROOT);
        Map<Long, Long> groupOfValue = new HashMap<>();
        Map<Long, String> valueName = new HashMap<>();
        for (JsonElement g : mSeed.getAsJsonArray("searchProperties")) {
            for (JsonElement v : g.getAsJsonObject().getAsJsonArray("values")) {
                groupOfValue.put(v.getAsJsonObject().get("id").getAsLong(), g.getAsJsonObject().get("id").getAsLong());
                valueName.put(v.getAsJsonObject().get("id").getAsLong(), v.getAsJsonObject().get("name").getAsString());
            }
        }
        Map<Long, Set<Long>> wanted = new HashMap<>();
        if (!isEmpty(r.param("valueIdsStr"))) {
            try {
                for (JsonElement id : JsonParser.parseString(r.param("valueIdsStr")).getAsJsonArray()) {
                    wanted.computeIfAbsent(groupOfValue.get(id.getAsLong()), k -> new HashSet<>()).add(id.getAsLong());
                }
            } catch (RuntimeException e) {
                throw new Fail(BAD_REQUEST, "valueIdsStr must be a JSON array of ids");
            }
        }
        Map<Long, String> groupName = new HashMap<>();
        for (JsonElement e : mSeed.getAsJsonArray("industries")) {
            for (JsonElement child : e.getAsJsonObject().getAsJsonArray("templateGroupList")) {
                groupName.put(child.getAsJsonObject().get("templateGroupId").getAsLong(),
                        e.getAsJsonObject().get("templateGroupName").getAsString() + " " + child.getAsJsonObject().get("templateGroupName").getAsString());
            }
        }
        List<JsonElement> found = new ArrayList<>();
        User user = optionalUser(r);
        for (JsonElement e : mSeed.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            Set<Long> ids = new HashSet<>();
            StringBuilder text = new StringBuilder(t.get("templateName").getAsString());
            text.append(' ').append(groupName.get(t.get("groupId").getAsLong()));
            for (JsonElement id : t.getAsJsonArray("propertyValueIds")) {
                ids.add(id.getAsLong());
                text.append(' ').append(valueName.get(id.getAsLong()));
            }
            boolean match = text.toString().toLowerCase(Locale.ROOT).contains(keyword);
            for (Set<Long> chosen : wanted.values()) {
                match &= !Collections.disjoint(chosen, ids);
            }
            if (match) {
                found.add(cloudTemplet(t, user));
            }
        }
        return page(found, r);
    }

    /** Template names and property values containing the keyword. */
    private Object matchKeyword(Request r) {
        String keyword = r.param("keyWord") == null ? "" : r.param("keyWord").trim().toLowerCase(Locale.ROOT);
        JsonArray names = new JsonArray();
        JsonArray values = new JsonArray();
        if (!keyword.isEmpty()) {
            for (JsonElement e : mSeed.getAsJsonArray("templates")) {
                String name = e.getAsJsonObject().get("templateName").getAsString();
                if (name.toLowerCase(Locale.ROOT).contains(keyword)) {
                    names.add(name);
                }
            }
            for (JsonElement g : mSeed.getAsJsonArray("searchProperties")) {
                for (JsonElement v : g.getAsJsonObject().getAsJsonArray("values")) {
                    String name = v.getAsJsonObject().get("name").getAsString();
                    if (name.toLowerCase(Locale.ROOT).contains(keyword)) {
                        values.add(name);
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("templateName", names);
        o.add("propertyValue", values);
        return o;
    }

    /** A user template (sign 3) or print record (sign 4) of any user, else a cloud template. */
    private JsonObject templet(int sign, long id, User user) {
        if (sign == SIGN_USER || sign == SIGN_HISTORY) {
            for (User u : mUsers.values()) {
                for (JsonObject t : sign == SIGN_USER ? u.templates : u.printHistory) {
                    if (t.get("id").getAsLong() == id) {
                        return t;
                    }
                }
            }
            return null;
        }
        JsonObject seed = seedTemplate(id);
        return seed == null ? null : cloudTemplet(seed, user);
    }

    private Object shareCode(Request r) {
        int sign = r.intParam("templateSign", 1);
        long id = r.longParam("materialId");
        found(templet(sign, id, null));
        String code = mShareCodes.get(sign + ":" + id);
        if (code == null) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(mRandom.nextInt(32)));
            }
            code = b.toString();
            mShareCodes.put(sign + ":" + id, code);
            mShares.put(code, new long[]{sign, id});
        }
        return SHARE_MARK + code + SHARE_MARK + " Copy this text and open the label app to get the template";
    }

    private Object templateOfShareCode(Request r) {
        String tag = r.need("tag").trim();
        if (tag.contains(SHARE_MARK)) {
            tag = tag.split(SHARE_MARK, -1)[1];
        }
        long[] share = mShares.get(tag.trim());
        if (share == null) {
            throw new Fail(NOT_FOUND, "This share code is not valid");
        }
        return found(templet((int) share[0], share[1], optionalUser(r)));
    }

    private List<JsonElement> downloaded(User user) {
        List<JsonElement> out = new ArrayList<>();
        for (Long id : user.downloads) {
            JsonObject seed = seedTemplate(id);
            if (seed != null) {
                out.add(0, cloudTemplet(seed, user));
            }
        }
        return out;
    }

    /** Saves the uploaded standard template as a user template, a new one or the one named. */
    private Object saveUserTemplate(Request r) throws IOException {
        User user = user(r);
        Part file = r.needPart("file");
        long id = r.longParam("userSaveTemplateId", 0);
        JsonObject old = null;
        for (JsonObject t : user.templates) {
            if (id != 0 && t.get("id").getAsLong() == id) {
                old = t;
            }
        }
        JsonObject t = userTemplet(parseObject(file.data), old != null ? id : mIds.incrementAndGet(),
                r.longParam("templateId", 0), SIGN_USER, store(file).get("url").getAsString());
        user.templates.remove(old);
        user.templates.add(0, t);
        return t;
    }

    private Object saveUserPrintHistory(Request r) throws IOException {
        User user = user(r);
        Part file = r.needPart("file");
        JsonObject t = userTemplet(parseObject(file.data), mIds.incrementAndGet(), r.longParam("templateId", 0),
                SIGN_HISTORY, store(file).get("url").getAsString());
        t.addProperty("printCount", r.intParam("printCount", 1));
        user.printHistory.add(0, t);
        return t;
    }

    private Object deleteUserTemplate(Request r) {
        User user = user(r);
        long id = r.longParam("templateId");
        for (JsonObject t : user.templates) {
            if (t.get("id").getAsLong() == id) {
                user.templates.remove(t);
                return 1;
            }
        }
        throw new Fail(NOT_FOUND, "Template not found");
    }

    /** A Templet record for a standard template JSON the app uploaded. */
    private JsonObject userTemplet(JsonObject std, long id, long templateId, int sign, String url) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("templateId", templateId);
        t.addProperty("templateName", string(std, "labelName"));
        t.addProperty("templateUrl", url);
        t.addProperty("thumbUrl", string(std, "previewImageUrl"));
        t.addProperty("width", String.valueOf(std.has("labelWidth") ? std.get("labelWidth").getAsInt() : 0));
        t.addProperty("height", String.valueOf(std.has("labelHeight") ? std.get("labelHeight").getAsInt() : 0));
        t.addProperty("printDirection", String.valueOf(std.has("printDirection") ? std.get("printDirection").getAsInt() : 0));
        // standard paper types 1 gap, 2 black mark, 3 hole, else continuous; Templet: 0 continuous, 1 hole, 2 gap, 3 black mark
        int paper = std.has("paperType") ? std.get("paperType").getAsInt() : 0;
        t.addProperty("paperTypeId", paper == 1 ? 2 : paper == 2 ? 3 : paper == 3 ? 1 : 0);
        StringBuilder devices = new StringBuilder();
        if (std.has("adaptDevices") && std.get("adaptDevices").isJsonArray()) {
            for (JsonElement d : std.getAsJsonArray("adaptDevices")) {
                devices.append(devices.length() == 0 ? "" : ",").append(d.getAsString());
            }
        }
        t.addProperty("adaptationSns", devices.toString());
        t.addProperty("createDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        t.addProperty("isDownLoaded", false);
        t.addProperty("templateSign", sign);
        return t;
    }

    /** Stores one uploaded file of bgImage, sImage or excel and says where it is served. */
    private Object uploadTemplateFile(Request r) {
        JsonObject o = new JsonObject();
        if (r.part("bgImage") != null) {
            o.addProperty("bgImageUrl", store(r.part("bgImage")).get("url").getAsString());
        } else if (r.part("sImage") != null) {
            JsonObject s = store(r.part("sImage"));
            o.addProperty("sImageUrl", s.get("url").getAsString());
            o.addProperty("sImageId", s.get("id").getAsLong());
        } else if (r.part("excel") != null) {
            JsonObject s = store(r.part("excel"));
            o.addProperty("excelUrl", s.get("url").getAsString());
            o.addProperty("excelId", s.get("id").getAsLong());
        } else {
            throw new Fail(BAD_REQUEST, "bgImage, sImage or excel is required");
        }
        return o;
    }

    /** An icon as the editor's template loader reads it. */
    private Object facial(Request r) {
        JsonObject icon = first(select(mSeed.getAsJsonArray("icons"), "id", r.longParam("facialId")));
        if (icon == null) {
            throw new Fail(NOT_FOUND, "Icon not found");
        }
        JsonObject o = new JsonObject();
        o.add("facialId", icon.get("id"));
        o.add("facialName", icon.get("name"));
        o.add("facialUrl", icon.get("url"));
        return o;
    }

    // ---- uploads, feedback ----

    /** Keeps the bytes; the URL ends in "<id>_<file name>". */
    private JsonObject store(Part part) {
        long id = mIds.incrementAndGet();
        String name = part.fileName == null ? "file" : part.fileName.replaceAll(".*[/\\\\]", "");
        name = id + "_" + (name.isEmpty() ? "file" : name);
        mFiles.put(name, part.data);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        try {
            o.addProperty("url", mBase + "files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return o;
    }

    /** The URLs of the files[] parts, as the JSON text of an array. */
    private Object uploadFiles(Request r) {
        List<String> urls = new ArrayList<>();
        for (Part part : r.parts("files[]")) {
            urls.add(store(part).get("url").getAsString());
        }
        if (urls.isEmpty()) {
            throw new Fail(BAD_REQUEST, "files[] is required");
        }
        return mGson.toJson(urls);
    }

    private Object saveSuggestion(Request r) {
        user(r);
        record(mSuggestions, r, "sn", "suggestType", "connect", "suggestion", "urlListJson");
        return mSuggestions.size();
    }

    private Object record(List<JsonObject> list, Request r, String... names) {
        JsonObject o = new JsonObject();
        for (String name : names) {
            o.addProperty(name, r.param(name));
        }
        User user = optionalUser(r);
        if (user != null) {
            o.addProperty("userId", user.id);
        }
        list.add(o);
        System.out.println("[backend] stored " + o);
        return "ok";
    }

    // ---- D30 ----

    private JsonArray paperGroups() {
        JsonArray out = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("paperGroups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.add("labelPagers", new JsonArray());
            out.add(g);
        }
        return out;
    }

    private Object uploadScreenShot(Request r) {
        Part part = r.needPart("screenShot");
        JsonObject s = store(part);
        JsonObject o = new JsonObject();
        o.addProperty("screenShotImgId", String.valueOf(s.get("id").getAsLong()));
        o.addProperty("screenShotUrl", s.get("url").getAsString());
        o.addProperty("screenShotName", part.fileName);
        return o;
    }

    /** Saves an uploaded D30 label (LabelModel JSON) as a new record or over the one named. */
    private Object saveLabel(Request r, List<JsonObject> list, String id) {
        Part file = r.needPart("file");
        JsonObject model = parseObject(file.data);
        JsonObject old = null;
        for (JsonObject h : list) {
            if (!isEmpty(id) && h.get("id").getAsString().equals(id)) {
                old = h;
            }
        }
        if (old == null) {
            id = String.valueOf(mIds.incrementAndGet());
        }
        JsonObject h = new JsonObject();
        h.addProperty("id", id);
        h.addProperty("labelId", number(string(model, "labelId")));
        h.addProperty("labelName", string(model, "labelName"));
        h.addProperty("labelUrl", string(model, "labelImgUrl"));
        h.addProperty("listId", number(string(model, "listId")));
        h.addProperty("listName", string(model, "listName"));
        h.addProperty("templateName", string(model, "name"));
        h.addProperty("width", string(model, "labelWidth"));
        h.addProperty("height", string(model, "labelHeight"));
        h.addProperty("jsonId", id);
        h.addProperty("templateUrl", store(file).get("url").getAsString());
        h.addProperty("screenShotImgId", number(string(model, "screenShotImgId")));
        h.addProperty("screenShotImgUrl", string(model, "screenShotImgUrl"));
        h.addProperty("contentImgUrl", string(model, "contentImgUrl"));
        for (String offset : new String[]{"topOffset", "bottomOffset", "leftOffset", "rightOffset", "middleOffset"}) {
            h.addProperty(offset, string(model, offset));
        }
        h.addProperty("paperTypeId", number(string(model, "paperType")));
        h.addProperty("isLevel", model.has("isLevel") && model.get("isLevel").getAsBoolean());
        h.addProperty("layoutType", number(string(model, "layoutType")));
        h.addProperty("sn", r.param("sn"));
        h.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        if (r.param("printCount") != null) {
            h.addProperty("printCount", r.intParam("printCount", 1));
        }
        list.remove(old);
        list.add(0, h);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("screenShotUrl", string(model, "screenShotImgUrl"));
        o.addProperty("screenShotImgId", string(model, "screenShotImgId"));
        return o;
    }

    private static int delete(List<JsonObject> list, List<String> ids) {
        int before = list.size();
        list.removeIf(h -> ids.contains(h.get("id").getAsString()));
        return before - list.size();
    }

    // ---- helpers ----

    private static Page page(List<? extends JsonElement> all, Request r) {
        Page p = new Page();
        p.pageNum = Math.max(1, r.intParam("pageNum", 1));
        p.pageSize = r.intParam("pageSize", 10) > 0 ? r.intParam("pageSize", 10) : 10;
        p.total = all.size();
        int from = (int) Math.min((long) (p.pageNum - 1) * p.pageSize, all.size());
        int to = Math.min(from + p.pageSize, all.size());
        for (JsonElement e : all.subList(from, to)) {
            p.items.add(e);
        }
        p.hasNext = to < all.size();
        return p;
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> out = new ArrayList<>();
        array.forEach(out::add);
        return out;
    }

    private static JsonArray select(JsonArray array, String key, long value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsLong() == value) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject first(JsonArray array) {
        return array.size() == 0 ? null : array.get(0).getAsJsonObject();
    }

    private static JsonObject found(JsonObject o) {
        if (o == null) {
            throw new Fail(NOT_FOUND, "Template not found");
        }
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject parseObject(byte[] data) {
        try {
            return JsonParser.parseString(new String(data, UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(BAD_REQUEST, "The file is not a JSON object");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seed strings "files/..." become URLs on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/")) {
            return new JsonPrimitive(mBase + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(absolute(x)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> out.add(x.getKey(), absolute(x.getValue())));
            return out;
        }
        return e;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // from the raw target: a path starting with "//" (as the tutorial screens send) is no authority here
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replace("+", "%2B");
            path = Request.decode(path).replaceAll("/+", "/").replaceFirst("^/", "");
            if (path.startsWith("files/")) {
                byte[] data = file(path.substring("files/".length()));
                send(ex, data == null ? 404 : 200, type(path), data == null ? new byte[0] : data);
                return;
            }
            if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(mSeedDir, "pages/" + PAGES.get(path)).toPath()));
                return;
            }
            Route route = mRoutes.get(path);
            JsonObject out = new JsonObject();
            if (route == null) {
                out.addProperty("status", 404);
                out.addProperty("msg", "No such endpoint: " + path);
                send(ex, 404, "application/json; charset=utf-8", mGson.toJson(out).getBytes(UTF_8));
                return;
            }
            Request r = new Request(ex);
            try {
                Object data;
                synchronized (this) {
                    data = route.handle(r);
                }
                out.addProperty("status", OK);
                out.addProperty("msg", "success");
                if (data instanceof Page) {
                    Page p = (Page) data;
                    out.add("data", p.items);
                    out.addProperty("hasNextPage", p.hasNext);
                    out.addProperty("pageNum", p.pageNum);
                    out.addProperty("pageSize", p.pageSize);
                    out.addProperty("total", p.total);
                } else if (data != null) {
                    out.add("data", data instanceof JsonElement ? (JsonElement) data : mGson.toJsonTree(data));
                }
            } catch (Fail f) {
                out.addProperty("status", f.status);
                out.addProperty("msg", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", mGson.toJson(out).getBytes(UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** An uploaded or generated file, else one of the seed files. */
    private byte[] file(String name) throws IOException {
        synchronized (this) {
            if (mFiles.containsKey(name)) {
                return mFiles.get(name);
            }
        }
        File dir = new File(mSeedDir, "files").getCanonicalFile();
        File f = new File(dir, name).getCanonicalFile();
        return f.isFile() && dir.equals(f.getParentFile()) ? Files.readAllBytes(f.toPath()) : null;
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "json":
                return "application/json; charset=utf-8";
            case "ttf":
                return "font/ttf";
            case "zip":
                return "application/zip";
            default:
                return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(ex.getRequestMethod()) || body.length == 0) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders(code, -1);
            } else {
                ex.sendResponseHeaders(code, body.length);
                ex.getResponseBody().write(body);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Query, form-body and multipart parameters of one request, and its token header. */
    private static final class Request {
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, List<Part>> parts = new HashMap<>();
        final String token;

        Request(HttpExchange ex) throws IOException {
            String token = ex.getRequestHeaders().getFirst("token");
            this.token = isEmpty(token) ? null : token;
            String target = ex.getRequestURI().toString();
            form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
                multipart(body, boundary.group(1));
            } else if (body.length > 0) {
                form(new String(body, UTF_8));
            }
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> params(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }

        String need(String name) {
            String value = param(name);
            if (isEmpty(value)) {
                throw new Fail(BAD_REQUEST, name + " is required");
            }
            return value;
        }

        long longParam(String name) {
            return longParam(name, Long.MIN_VALUE);
        }

        long longParam(String name, long otherwise) {
            String value = param(name);
            if (isEmpty(value) && otherwise != Long.MIN_VALUE) {
                return otherwise;
            }
            try {
                return Long.parseLong(need(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(BAD_REQUEST, name + " must be a number");
            }
        }

        int intParam(String name, int otherwise) {
            return (int) longParam(name, otherwise);
        }

        Part part(String name) {
            List<Part> list = parts.get(name);
            return list == null ? null : list.get(0);
        }

        List<Part> parts(String name) {
            return parts.getOrDefault(name, Collections.emptyList());
        }

        Part needPart(String name) {
            if (part(name) == null) {
                throw new Fail(BAD_REQUEST, name + " is required");
            }
            return part(name);
        }

        private void form(String text) {
            if (isEmpty(text)) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** Form decoding that keeps a '%' not followed by two hex digits (some bodies are sent raw). */
        private static String decode(String s) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '+') {
                    out.write(' ');
                } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                        && Character.digit(s.charAt(i + 2), 16) >= 0) {
                    out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                    i += 2;
                } else {
                    int cp = s.codePointAt(i);
                    out.writeBytes(new String(Character.toChars(cp)).getBytes(UTF_8));
                    i += Character.charCount(cp) - 1;
                }
            }
            return new String(out.toByteArray(), UTF_8);
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                    return;
                }
                start += 2;
                int next = indexOf(body, delimiter, start);
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    return;
                }
                Part part = new Part();
                for (String line : new String(body, start, headerEnd - start, UTF_8).split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                        part.name = attribute(line, "name");
                        part.fileName = attribute(line, "filename");
                    }
                }
                part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                if (part.name != null) {
                    parts.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
                    if (part.fileName == null) {
                        params.computeIfAbsent(part.name, k -> new ArrayList<>()).add(new String(part.data, UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attribute(String line, String key) {
            Matcher m = Pattern.compile("(?:^|;)\\s*" + key + "=\"([^\"]*)\"").matcher(line);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
