/*
 * Stand-in for the router and the cloud service: the cloud's state and its API (accounts,
 * verification codes, sessions, bindings to the router, the remote-control relay onto the
 * router, feedback, portraits, the app market, the phone app's version and APK, and the file
 * relay that carries remote uploads and downloads to and from the router's disk).
 *
 * No account exists until one is registered. Verification codes are made per request: the
 * captcha text of a codeId is in captchas (the picture is a plain PNG), the code "sent" to an
 * account is in codes. Passwords are stored as register sends them and compared literally.
 * A login from another device ends the account's earlier sessions: their tokens get 31221.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static standin.StandIn.Fail;
import static standin.StandIn.Reply;
import static standin.StandIn.Req;
import static standin.StandIn.given;
import static standin.StandIn.need;
import static standin.StandIn.ok;
import static standin.StandIn.str;

public class Cloud {

    Router router;
    Disk disk;

    /** lifetime of a login session */
    public long ttlSeconds = 7200;
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** access_token -> session */
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    /** tokens of sessions ended by a login to the same account from another device */
    public final Set<String> replaced = new HashSet<String>();
    /** captcha codeId -> text of its picture */
    public final Map<String, String> captchas = new HashMap<String, String>();
    public String lastCaptcha;
    /** account -> verification code last sent to it */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** account bound to the router -> whether it is the account's related (current) router */
    public final Map<String, Boolean> bindings = new LinkedHashMap<String, Boolean>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();
    /** portrait_id -> picture bytes */
    public final Map<String, byte[]> portraits = new HashMap<String, byte[]>();
    public final List<App> catalogue = new ArrayList<App>();
    /** resid -> file on its way through the relay */
    public final Map<String, Relay> relays = new HashMap<String, Relay>();
    /** the phone app release the cloud offers */
    public String clientVersion = "1.0.1";
    public String clientLevel = "1";
    public String clientDesc = "Shows the router's guest network; faster file lists.";
    public String clientTime = "2024-05-20";
    private int seq;

    Cloud() {
        catalogue.add(new App("thunder-rd", "Xunlei Remote Download", "2.3.0", "3", "Xunlei",
                "Downloads to the router's disk", "Give the router a link; it downloads while the phone sleeps.", "1"));
        catalogue.add(new App("iqiyi", "iQiyi Offline", "1.2.0", "2", "iQiyi",
                "Videos cached on the router", "Keeps chosen videos on the router's disk for offline play.", "1"));
        catalogue.add(new App("RouterSkyHome", "Family Cloud", "1.0.5", "1", "SkyRouter",
                "Share the disk with the family", "Shares the router's disk with family accounts.", "0"));
        catalogue.add(new App("qierouter", "Tencent Video", "1.0.2", "4", "Tencent",
                "Videos from the router", "Plays videos kept on the router; opens as a web page.", "0"));
    }

    public App catalogueApp(String appId) {
        for (App app : catalogue) {
            if (app.app_id.equals(appId)) {
                return app;
            }
        }
        return null;
    }

    JsonArray catalogueJson() {
        JsonArray list = new JsonArray();
        for (App app : catalogue) {
            list.add(StandIn.GSON.toJsonTree(app));
        }
        return list;
    }

    /** The accounts bound to the router, as [{account, portrait_id}]. */
    JsonArray accountList() {
        JsonArray list = new JsonArray();
        for (String account : bindings.keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("account", account);
            o.addProperty("portrait_id", accounts.get(account).portrait_id);
            list.add(o);
        }
        return list;
    }

    /** The session of a token: 31044 when unknown, 31053 when expired. */
    Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null && replaced.contains(token)) {
            throw new Fail(401, Fail.TOKEN_REPLACED, "account signed in on another device");
        }
        if (s == null) {
            throw new Fail(401, Fail.NOT_AUTHORIZED, "unknown token");
        }
        if (s.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            throw new Fail(401, Fail.TOKEN_EXPIRED, "token expired");
        }
        return s;
    }

    private void checkBound(String account) {
        if (!bindings.containsKey(account)) {
            throw new Fail(Fail.NOT_BOUND, "account not bound to a router");
        }
    }

    Reply handle(Req q) throws Exception {
        JsonObject b = q.json;
        JsonObject r = ok();
        String p = q.path;
        if (p.startsWith("/ucloud/https/encrypt/")) {
            p = p.substring("/ucloud/https/encrypt".length());
        }
        switch (p) {
            case "/login/login.do": {
                Account a = account(need(b, "account"));
                if (!a.password.equals(need(b, "password"))) {
                    throw new Fail(Fail.PASSWORD, "wrong password");
                }
                Session s = new Session();
                s.account = a.account;
                s.deviceid = str(b, "deviceid");
                for (Iterator<Map.Entry<String, Session>> i = sessions.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry<String, Session> e = i.next();
                    if (e.getValue().account.equals(a.account) && given(s.deviceid) && given(e.getValue().deviceid)
                            && !s.deviceid.equals(e.getValue().deviceid)) {
                        replaced.add(e.getKey());
                        i.remove();
                    }
                }
                s.secret_key = StandIn.randomHex(16);
                s.expires = System.currentTimeMillis() + ttlSeconds * 1000;
                String token = StandIn.randomHex(20);
                sessions.put(token, s);
                Boolean related = bindings.get(a.account);
                r.addProperty("access_token", token);
                r.addProperty("ttl", String.valueOf(ttlSeconds));
                r.addProperty("router_mac", Boolean.TRUE.equals(related) ? router.mac : "");
                r.addProperty("router_name", related != null ? router.routerName : "");
                r.addProperty("route_online", related != null && router.powered ? "1" : "0");
                r.addProperty("secret_key", s.secret_key);
                r.addProperty("portrait_id", a.portrait_id);
                break;
            }
            case "/login/logout.do":
                session(q.token);
                sessions.remove(q.token);
                break;
            case "/vcode/get_verify_code.do": {
                String phone = need(b, "phone");
                String text = captchas.remove(need(b, "codeId"));
                if (text == null || !text.equalsIgnoreCase(need(b, "vcode"))) {
                    throw new Fail(Fail.PICTURE_CODE, "wrong picture code");
                }
                if ("register".equals(str(b, "code_type")) && accounts.containsKey(phone)) {
                    throw new Fail(Fail.ACCOUNT_EXISTS, "account already registered");
                }
                if ("findpwd".equals(str(b, "code_type")) && !accounts.containsKey(phone)) {
                    throw new Fail(Fail.NO_ACCOUNT, "account not registered");
                }
                codes.put(phone, StandIn.randomDigits(6));
                break;
            }
            case "/reg/register.do": {
                String account = need(b, "account");
                if (accounts.containsKey(account)) {
                    throw new Fail(Fail.ACCOUNT_EXISTS, "account already registered");
                }
                checkCode(account, need(b, "code"));
                Account a = new Account();
                a.account = account;
                a.password = need(b, "password");
                a.nickname = account;
                a.deviceid = str(b, "deviceid");
                accounts.put(account, a);
                break;
            }
            case "/pwd/find_password.do": {
                Account a = account(need(b, "phone"));
                checkCode(a.account, need(b, "code"));
                a.password = need(b, "password");
                break;
            }
            case "/userinfo/getuserinfo.do": {
                Account a = accounts.get(session(q.token).account);
                r.addProperty("account", a.account);
                r.addProperty("nickname", a.nickname);
                r.addProperty("portrait_id", a.portrait_id);
                break;
            }
            case "/userinfo/updateuserinfo.do": {
                Account a = accounts.get(session(q.token).account);
                String nickname = need(b, "nickname");
                if (nickname.trim().length() == 0) {
                    throw new Fail(Fail.PARAM, "empty nickname");
                }
                a.nickname = nickname;
                if (given(str(b, "gender"))) a.gender = str(b, "gender");
                if (given(str(b, "birthday"))) a.birthday = str(b, "birthday");
                break;
            }
            case "/user/listuser/list.do":
                checkBound(session(q.token).account);
                r.add("list", accountList());
                break;
            case "/user/bind/unbind.do":
                checkBound(session(q.token).account);
                if (bindings.remove(need(b, "account")) == null) {
                    throw new Fail(Fail.NOT_BOUND, "account not bound to this router");
                }
                break;
            case "/user/bind/router_list.do": {
                String account = session(q.token).account;
                JsonArray list = new JsonArray();
                if (bindings.containsKey(account)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("device_id", router.routerId);
                    d.addProperty("device_name", router.routerName);
                    d.addProperty("mac", router.mac);
                    d.addProperty("is_relate", bindings.get(account) ? "1" : "0");
                    d.addProperty("status", router.powered ? "1" : "0");
                    list.add(d);
                }
                r.add("list", list);
                break;
            }
            case "/user/bind/relate.do": {
                String account = session(q.token).account;
                if (!router.routerId.equals(need(b, "device_id")) || !bindings.containsKey(account)) {
                    throw new Fail(Fail.NOT_BOUND, "no such router bound to the account");
                }
                bindings.put(account, Boolean.TRUE);
                break;
            }
            case "/remotectrl/rctrl/user/client_rctrl_request.do":
                return relay(q);
            case "/appmgt/uclient/app_list.do":
                r.add("list", catalogueJson());
                break;
            case "/appmgt/uclient/app_logo_download.do": {
                String uid = q.query.containsKey("logo_uid") ? q.query.get("logo_uid") : str(b, "logo_uid");
                for (App app : catalogue) {
                    if (app.logo_uid.equals(uid)) {
                        return Reply.png(uid);
                    }
                }
                throw new Fail(404, Fail.PARAM, "no logo " + uid);
            }
            case "/fcloud/skyrouterSupport/submitFeedback.do": {
                Feedback f = new Feedback();
                f.owner = feedbackOwner(q);
                f.problemClass = str(b, "problemClass");
                f.problem = need(b, "problem");
                f.clientVer = str(b, "clientVer");
                f.softName = str(b, "softName");
                f.clientPlatform = str(b, "clientPlatform");
                f.submit_time = Router.now();
                feedback.add(0, f);
                break;
            }
            case "/fcloud/skyrouterSupport/queryFeedback.do": {
                String owner = feedbackOwner(q);
                List<Feedback> mine = new ArrayList<Feedback>();
                for (Feedback f : feedback) {
                    if (f.owner.equals(owner)) {
                        mine.add(f);
                    }
                }
                int pos = Math.max(1, b.has("pos") ? b.get("pos").getAsInt() : 1);
                int cnt = b.has("cnt") ? b.get("cnt").getAsInt() : 10;
                JsonArray list = new JsonArray();
                for (int i = pos - 1; i < mine.size() && i < pos - 1 + cnt; i++) {
                    Feedback f = mine.get(i);
                    if (f.feedback != null) {
                        f.read = true;
                    }
                    list.add(f.toJson());
                }
                r.addProperty("total", String.valueOf(mine.size()));
                r.add("list", list);
                break;
            }
            case "/fcloud/skyrouterSupport/queryNoFirstReadNum.do": {
                String owner = feedbackOwner(q);
                int unread = 0;
                for (Feedback f : feedback) {
                    if (f.owner.equals(owner) && f.feedback != null && !f.read) {
                        unread++;
                    }
                }
                r.addProperty("noFirstReadNum", String.valueOf(unread));
                break;
            }
            case "/ucloud/user/portrait/upload_portrait.do": {
                Account a = accounts.get(session(q.token).account);
                if (q.body.length == 0) {
                    throw new Fail(Fail.PARAM, "no picture");
                }
                String id = (++seq) + "_" + StandIn.randomHex(4);
                portraits.put(id, q.body);
                a.portrait_id = id;
                JsonObject o = new JsonObject();
                o.addProperty("status", 0);
                o.addProperty("portrait_id", id);
                o.addProperty("msg", "ok");
                return Reply.json(200, o);
            }
            case "/ucloud/user/portrait/download_portrait.do": {
                String id = need(b, "portrait_id").split("_")[0];
                for (Map.Entry<String, byte[]> e : portraits.entrySet()) {
                    if (e.getKey().split("_")[0].equals(id)) {
                        return Reply.bytes("image/png", e.getValue());
                    }
                }
                throw new Fail(404, Fail.PARAM, "no portrait " + id);
            }
            case "/ucloud/randImage/code.do": {
                String codeId = q.query.get("codeId");
                if (!given(codeId)) {
                    throw new Fail(Fail.PARAM, "no codeId");
                }
                lastCaptcha = StandIn.randomDigits(4);
                captchas.put(codeId, lastCaptcha);
                return Reply.png(codeId);
            }
            case "/ucloud/router/download_routerpic.do":
                if (!given(q.query.get("type"))) {
                    throw new Fail(404, Fail.PARAM, "no router type");
                }
                return Reply.png("router " + q.query.get("type"));
            case "/ucloud/apk/check_version.do": {
                byte[] apk = StandIn.apk("SkyWiFiClient.apk", clientVersion);
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>"
                        + "<version>" + clientVersion + "</version>"
                        + "<url>http://" + q.host + ":" + StandIn.CLOUD_HTTP_PORT + "/ucloud/client/SkyWiFiClient.apk</url>"
                        + "<level>" + clientLevel + "</level>"
                        + "<size>" + apk.length + "</size>"
                        + "<time>" + clientTime + "</time>"
                        + "<desc>" + clientDesc + "</desc></update>\n";
                return Reply.bytes("text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
            }
            case "/ucloud/client/SkyWiFiClient.apk":
                return Reply.bytes("application/vnd.android.package-archive", StandIn.apk("SkyWiFiClient.apk", clientVersion));
            case "/filesys/res/getServerIp.do":
                r.addProperty("ip", q.host + ":" + StandIn.CLOUD_HTTP_PORT);
                if (given(str(b, "resid"))) {
                    r.addProperty("resid", str(b, "resid"));
                }
                break;
            case "/filesys/res/checkcomplete.do": {
                JsonArray list = new JsonArray();
                for (String resid : strings(b, "resid")) {
                    Relay f = relays.get(resid);
                    JsonObject o = new JsonObject();
                    o.addProperty("resid", resid);
                    o.addProperty("sq", f != null && f.landed ? String.valueOf(f.blocks.size()) : "0");
                    list.add(o);
                }
                r.add("sqlist", list);
                break;
            }
            case "/filesys/res/upload.do": {
                Relay f = relay(q.query.get("resid"), true);
                f.blocks.put(Integer.valueOf(q.query.get("sq")), q.body);
                break;
            }
            case "/filesys/res/download.do": {
                Relay f = relay(q.query.get("resid"), false);
                int from = (Integer.parseInt(q.query.get("sq")) - 1) * f.block;
                if (from < 0 || from >= f.data.length) {
                    throw new Fail(Fail.PARAM, "no block " + q.query.get("sq"));
                }
                byte[] part = new byte[Math.min(f.block, f.data.length - from)];
                System.arraycopy(f.data, from, part, 0, part.length);
                return Reply.bytes("application/octet-stream", part);
            }
            default:
                throw new Fail(404, Fail.PARAM, "no such path: " + q.path);
        }
        return Reply.json(200, r);
    }

    private Account account(String account) {
        Account a = accounts.get(account);
        if (a == null) {
            throw new Fail(Fail.NO_ACCOUNT, "account not registered");
        }
        return a;
    }

    private void checkCode(String account, String code) {
        if (!code.equals(codes.get(account))) {
            throw new Fail(Fail.MESSAGE_CODE, "wrong verification code");
        }
        codes.remove(account);
    }

    /** Feedback belongs to the signed-in account, or (an administrator's) to the router. */
    private String feedbackOwner(Req q) {
        Session s = q.token == null ? null : sessions.get(q.token);
        if (s != null && s.expires >= System.currentTimeMillis()) {
            return s.account;
        }
        if (given(str(q.json, "router_id"))) {
            return "router " + str(q.json, "router_id");
        }
        throw new Fail(401, Fail.NOT_AUTHORIZED, "sign in or name the router");
    }

    /** The remote-control relay: a router method sent through the cloud to the related router. */
    private Reply relay(Req q) throws Exception {
        JsonObject b = q.json;
        String method = given(str(b, "method")) ? str(b, "method") : q.method;
        Session s = session(q.token);
        Boolean related = bindings.get(s.account);
        if (related == null) {
            throw new Fail(Fail.NOT_BOUND, "account not bound to a router");
        }
        if (!related) {
            throw new Fail(Fail.NOT_RELATED, "no related router");
        }
        if (!router.powered) {
            throw new Fail(Fail.ROUTER_UNREACHABLE, "router unreachable");
        }
        JsonObject r = ok();
        if ("upload_file_info".equals(method)) {
            Relay f = new Relay();
            f.resid = need(b, "resid");
            f.upload = true;
            f.path = need(b, "path");
            f.fileSize = Long.parseLong(need(b, "file_size"));
            f.block = Integer.parseInt(need(b, "block_size"));
            f.ondup = str(b, "ondup");
            f.thumb = "1".equals(str(b, "is_thumb"));
            relays.put(f.resid, f);
            r.addProperty("resid", f.resid);
            r.addProperty("path", f.path);
            r.addProperty("ip", q.host + ":" + StandIn.CLOUD_HTTP_PORT);
        } else if ("upload_file_end".equals(method)) {
            Relay f = relay(need(b, "resid"), true);
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            for (byte[] part : f.blocks.values()) {
                all.write(part);
            }
            if (all.size() != f.fileSize) {
                throw new Fail(Fail.PARAM, "file incomplete: " + all.size() + " of " + f.fileSize);
            }
            if (f.thumb) {
                disk.thumbs.put(f.path, all.toByteArray());
            } else {
                f.path = disk.writeNew(f.path, all.toByteArray(), f.ondup);
            }
            f.landed = true;
            r.addProperty("resid", f.resid);
            r.addProperty("ip", str(b, "ip"));
        } else if ("download_file_info".equals(method)) {
            Relay f = new Relay();
            f.resid = need(b, "resid");
            f.path = need(b, "path");
            f.block = Integer.parseInt(need(b, "block_size"));
            f.data = disk.read(f.path);
            f.fileSize = f.data.length;
            relays.put(f.resid, f);
            r.addProperty("resid", f.resid);
            r.addProperty("path", f.path);
        } else if ("download_file_control".equals(method)) {
            JsonArray done = new JsonArray();
            for (String resid : strings(b, "resid")) {
                if (relays.remove(resid) != null) {
                    done.add(resid);
                }
            }
            r.add("resid", done);
        } else {
            r = router.call(method, b, q.token, StandIn.ROUTER_HOST, true);
        }
        return Reply.json(200, r);
    }

    private Relay relay(String resid, boolean upload) {
        Relay f = resid == null ? null : relays.get(resid);
        if (f == null || f.upload != upload) {
            throw new Fail(Fail.PARAM, "no such resource " + resid);
        }
        return f;
    }

    private static List<String> strings(JsonObject b, String key) {
        List<String> list = new ArrayList<String>();
        JsonElement e = b.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.getAsString());
            }
        } else if (e != null && e.isJsonPrimitive()) {
            list.add(e.getAsString());
        }
        return list;
    }

    public static class Account {
        public String account, password, nickname, deviceid;
        public String gender = "", birthday = "", portrait_id = "";
    }

    public static class Session {
        public String account, secret_key, deviceid;
        public long expires;
    }

    public static class Feedback {
        public String owner, problemClass, problem, clientVer, softName, clientPlatform;
        /** the support team's answer; null until answered */
        public String feedback, submit_time, reply_time;
        public boolean read;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("problemClass", problemClass);
            o.addProperty("problem", problem);
            o.addProperty("feedback", feedback);
            o.addProperty("submit_time", submit_time);
            o.addProperty("reply_time", reply_time);
            return o;
        }
    }

    /**
     * A router app; the JSON fields are AppInfo's (size in MB). The catalogue entry leaves the
     * installed ones null.
     */
    public static class App {
        public String app_id, name, version, size, publish_date, package_name, level, developer, summary,
                description, logo_uid, app_download_uid, has_android_client, has_wan;
        // installed on the router
        public String app_version, running, can_uninstall, can_stop, can_limit, is_user_ipk, autoinstall,
                limit_upload, limit_download;
        public transient long startedAt;

        App() {
        }

        App(String appId, String name, String version, String size, String developer, String summary,
                String description, String hasClient) {
            this.app_id = appId;
            this.package_name = appId;
            this.name = name;
            this.version = version;
            this.size = size;
            this.publish_date = "2024-03-01";
            this.level = "1";
            this.developer = developer;
            this.summary = summary;
            this.description = description;
            this.logo_uid = "logo-" + appId;
            this.app_download_uid = "pkg-" + appId + "-" + version;
            this.has_android_client = hasClient;
            this.has_wan = "1";
        }

        /** An installed copy of this catalogue entry. */
        public App copy() {
            App a = StandIn.GSON.fromJson(StandIn.GSON.toJson(this), App.class);
            a.can_uninstall = "1";
            a.can_stop = "1";
            a.can_limit = "1";
            a.is_user_ipk = "0";
            a.autoinstall = "0";
            a.limit_upload = "0";
            a.limit_download = "0";
            a.running = "0";
            return a;
        }

        JsonObject installedJson() {
            JsonObject o = StandIn.GSON.toJsonTree(this).getAsJsonObject();
            boolean on = "1".equals(running);
            long minutes = on ? (System.currentTimeMillis() - startedAt) / 60000 : 0;
            int down = on ? 40 : 0;
            int up = on ? 12 : 0;
            if (on && !"0".equals(limit_download)) down = Math.min(down, Integer.parseInt(limit_download));
            if (on && !"0".equals(limit_upload)) up = Math.min(up, Integer.parseInt(limit_upload));
            o.addProperty("version", app_version);
            o.addProperty("run_time", String.valueOf(minutes));
            o.addProperty("cpu", on ? "1.5" : "0");
            o.addProperty("memory", on ? "12.0" : "0");
            o.addProperty("thread", on ? "4" : "0");
            o.addProperty("download_speed", String.valueOf(down));
            o.addProperty("upload_speed", String.valueOf(up));
            return o;
        }
    }

    /** A file passing through the relay: blocks uploaded by the phone, or data pushed by the router. */
    public static class Relay {
        public String resid, path, ondup;
        public boolean upload, thumb, landed;
        public long fileSize;
        public int block;
        public final Map<Integer, byte[]> blocks = new TreeMap<Integer, byte[]>();
        public byte[] data;
    }
}
