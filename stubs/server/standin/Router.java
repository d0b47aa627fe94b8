/*
 * Stand-in for the router and the cloud service: the router's own state and its JSON API
 * (the "method"s on /fcloud/1.0/router, /user, /file and /quota; file methods go on to Disk).
 * The same object answers the local port and the cloud's remote-control relay.
 *
 * Starts as a router its owner has set up (has_config "1"); restore goes back to the factory state:
 * not configured (has_config "0"). Admin password "admin" (the app sends and
 * compares it as MD5 hex), open Wi-Fi named after the MAC, DHCP on the WAN port, three devices
 * connected, one app installed, a newer firmware on offer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandIn.Fail;
import static standin.StandIn.given;
import static standin.StandIn.need;
import static standin.StandIn.ok;
import static standin.StandIn.str;

/**
 * Holds a simulated router's settings, admin tokens, connected terminals, sleep schedule and
 * installed apps in mutable fields, and answers JSON method calls against that state through call.
 * For local callers, call first checks the token unless the method is in OPEN, then switches on
 * the method name, fills the ok() reply, and passes names it does not handle to Disk.call. The
 * constructor runs factory() and then sets has_config to "1". restore runs factory() again, so it
 * resets the settings but keeps the identity fields and leaves has_config at "0". checkToken
 * accepts an unexpired token issued by adminLogin, or a Cloud session whose account is in
 * cloud.bindings; checkAdmin also requires the token to be an admin one. Speeds, WAN link, WAN IP
 * and sleep status are recomputed on each call from upstream, networkType, terminal limits and the
 * clock. Firmware download and app setup progress grow by 25 per poll, and a speed test adds one
 * sample per check_speed call, up to SPEED_SAMPLES.
 */
public class Router {

    /** The admin password of a router fresh from the factory (or after restore). */
    public static final String FACTORY_ADMIN_PASSWORD = "admin";
    /** netType values of nettype_detect (what the WAN port sees). */
    public static final String NETTYPE_DISCONNECT = "-1";
    public static final String NETTYPE_PPPOE = "0";
    public static final String NETTYPE_DHCP = "1";
    /** Methods a local caller may send without a token. */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
            "discovery", "nettype_detect", "login_p", "login_a", "bind", "router_init_config"));
    private static final int SPEED_SAMPLES = 8;

    final Disk disk;
    final Cloud cloud;

    // identity and surroundings: kept by restore
    public String mac = "00:1A:2B:3C:4D:5E";
    public String routerId = "SKY001A2B3C4D5E";
    public String model = "RN3";
    public String lanIp = "192.168.10.1";
    public String platformVersion = "2.0";
    public String platformLanguage = "EN";
    public String oldVersion = "1.0.2";
    public String newVersion = "1.0.3";
    public String changeLog = "Faster Wi-Fi roaming; guest network fixes.";
    /** what the WAN port sees: "none" (no cable), "dhcp" or "pppoe" */
    public String upstream = "dhcp";
    public int lineDownKBps = 2400;
    public int lineUpKBps = 640;
    /** false after shutdown: the router answers nothing and the cloud reports it unreachable */
    public boolean powered = true;
    /** lifetime of admin tokens */
    public long ttlSeconds = 7200;

    // settings: back to factory values on restore
    public String hasConfig;
    public String routerName;
    /** MD5 hex of the admin password, as login_p sends it */
    public String adminPassword;
    public Map<String, Long> adminTokens;
    public Set<String> adminDevices;
    public long bootTime;
    public boolean sleeping;
    public String name24g, password24g, name5g, password5g, enableWifi24, enableWifi5;
    public String guestEnable, guestCrypt, guestPassword, guestDuration;
    public String networkType, wanAccount, wanPassword, ipAddress, subnetMask, defaultGateway, dns, dnsB;
    public String isDefinedDns, definedDns, definedDnsB, isDefinedDnsDhcp, definedDnsDhcp, definedDnsBDhcp;
    public String closeLed;
    public String enableSleep, intensity, enableLed;
    public List<SleepItem> sleepItems;
    public String restartH, restartM, restartDays, restartEnable;
    public List<Terminal> terminals;
    public List<Cloud.App> apps;
    public Map<String, AppTask> appTasks;
    /** firmware download percent, -1 when none runs */
    public int fwPercent;
    public List<Integer> speedSamples;
    public boolean speedRunning;
    private int nextId;

    Router(Disk disk, Cloud cloud) {
        this.disk = disk;
        this.cloud = cloud;
        factory();
        hasConfig = "1";
    }

    /** Factory settings (also what restore goes back to). */
    public void factory() {
        hasConfig = "0";
        routerName = "SkyRouter";
        adminPassword = StandIn.md5(FACTORY_ADMIN_PASSWORD);
        adminTokens = new HashMap<String, Long>();
        adminDevices = new HashSet<String>();
        bootTime = System.currentTimeMillis();
        sleeping = false;
        name24g = "SkyRouter_" + mac.replace(":", "").substring(8);
        password24g = "";
        name5g = name24g + "_5G";
        password5g = "";
        enableWifi24 = "1";
        enableWifi5 = "1";
        guestEnable = "0";
        guestCrypt = "1";
        guestPassword = "";
        guestDuration = "8";
        networkType = "1";
        wanAccount = wanPassword = ipAddress = subnetMask = defaultGateway = dns = dnsB = "";
        isDefinedDns = isDefinedDnsDhcp = "0";
        definedDns = definedDnsB = definedDnsDhcp = definedDnsBDhcp = "";
        closeLed = "0";
        enableSleep = "0";
        intensity = "0";
        enableLed = "1";
        sleepItems = new ArrayList<SleepItem>();
        restartH = "3";
        restartM = "0";
        restartDays = "0,1,2,3,4,5,6";
        restartEnable = "0";
        terminals = new ArrayList<Terminal>();
        terminals.add(new Terminal("Android phone", "3C:5A:B4:11:22:33", "192.168.10.100", "PHONE", "Google", "Android", "WiFi", 120, 30));
        terminals.add(new Terminal("Laptop", "F0:DE:F1:44:55:66", "192.168.10.101", "PC", "Lenovo", "Windows", "LAN", 900, 150));
        terminals.add(new Terminal("Tablet", "A4:5E:60:77:88:99", "192.168.10.102", "PAD", "Apple", "iOS", "WiFi", 300, 40));
        apps = new ArrayList<Cloud.App>();
        Cloud.App thunder = cloud.catalogueApp("thunder-rd").copy();
        thunder.app_version = "2.2.0";
        thunder.version = thunder.app_version;
        thunder.running = "1";
        thunder.startedAt = bootTime;
        apps.add(thunder);
        appTasks = new LinkedHashMap<String, AppTask>();
        fwPercent = -1;
        speedSamples = new ArrayList<Integer>();
        speedRunning = false;
    }

    /** The phone the app runs on: the first terminal (discovery reports it as terminal_mac). */
    public Terminal phone() {
        return terminals.get(0);
    }

    /** Accepts an admin token issued by login_p, or a cloud session of an account bound to this router. */
    void checkToken(String token) {
        if (!given(token)) {
            throw new Fail(401, Fail.NOT_AUTHORIZED, "no access_token");
        }
        Long expires = adminTokens.get(token);
        if (expires != null) {
            if (expires < System.currentTimeMillis()) {
                adminTokens.remove(token);
                throw new Fail(401, Fail.TOKEN_EXPIRED, "token expired");
            }
            return;
        }
        Cloud.Session s = cloud.session(token);
        if (!cloud.bindings.containsKey(s.account)) {
            throw new Fail(Fail.NOT_BOUND, "account not bound to this router");
        }
    }

    private void checkAdmin(String token) {
        checkToken(token);
        if (!adminTokens.containsKey(token)) {
            throw new Fail(401, Fail.NOT_AUTHORIZED, "administrator only");
        }
    }

    /**
     * Answers one router method. remote: it came through the cloud's relay, which has already
     * checked the caller. host: the name the caller used for the router (for the URLs it returns).
     */
    JsonObject call(String method, JsonObject b, String token, String host, boolean remote) throws Exception {
        if (method == null) {
            throw new Fail(Fail.PARAM, "no method");
        }
        if (!remote && !OPEN.contains(method)) {
            checkToken(token);
        }
        JsonObject r = ok();
        String v;
        switch (method) {
            case "discovery":
                r.addProperty("name", name24g);
                r.addProperty("sysentry", host + ":" + StandIn.ROUTER_PORT);
                r.addProperty("file_entry", host + ":" + StandIn.FILE_PORT);
                r.addProperty("mac", mac);
                r.addProperty("has_config", hasConfig);
                r.addProperty("router_name", routerName);
                r.addProperty("old_version", oldVersion);
                r.addProperty("new_version", newVersion);
                r.addProperty("terminal_mac", phone().mac);
                r.addProperty("router_id", routerId);
                return r;
            case "nettype_detect":
                r.addProperty("netType", "none".equals(upstream) ? NETTYPE_DISCONNECT
                        : "pppoe".equals(upstream) ? NETTYPE_PPPOE : NETTYPE_DHCP);
                return r;
            case "login_p":
                if (!need(b, "password").equalsIgnoreCase(adminPassword)) {
                    throw new Fail(Fail.ADMIN_PASSWORD, "wrong admin password");
                }
                if (given(str(b, "deviceid"))) {
                    adminDevices.add(str(b, "deviceid"));
                }
                return adminLogin(r);
            case "login_a":
                if (!adminDevices.contains(need(b, "deviceid"))) {
                    throw new Fail(Fail.ADMIN_PASSWORD, "device never logged in as administrator");
                }
                return adminLogin(r);
            case "logout":
                adminTokens.remove(token);
                return r;
            case "update_access_token":
                if (adminTokens.containsKey(token)) {
                    adminTokens.put(token, System.currentTimeMillis() + ttlSeconds * 1000);
                    r.addProperty("ttl", String.valueOf(ttlSeconds));
                } else {
                    cloud.session(token).expires = System.currentTimeMillis() + cloud.ttlSeconds * 1000;
                    r.addProperty("ttl", String.valueOf(cloud.ttlSeconds));
                }
                return r;
            case "bind": {
                if (!"1".equals(hasConfig)) {
                    throw new Fail(Fail.ROUTER_NOT_REGISTERED, "router not set up, not registered in the cloud");
                }
                String account = need(b, "account");
                if (!cloud.accounts.containsKey(account)) {
                    throw new Fail(Fail.NO_ACCOUNT, "no such account");
                }
                v = str(b, "admin_password");
                if (given(v)) {
                    if (!v.equalsIgnoreCase(adminPassword)) {
                        throw new Fail(Fail.ADMIN_PASSWORD, "wrong admin password");
                    }
                } else {
                    checkAdmin(token);
                }
                if (!cloud.bindings.containsKey(account)) {
                    cloud.bindings.put(account, Boolean.TRUE);
                }
                return r;
            }
            case "unbind":
                if (!remote) {
                    checkAdmin(token);
                }
                if (cloud.bindings.remove(need(b, "account")) == null) {
                    throw new Fail(Fail.NOT_BOUND, "account not bound");
                }
                return r;
            case "listuser":
                if (cloud.bindings.isEmpty()) {
                    throw new Fail(Fail.NO_ACCOUNTS, "no account bound");
                }
                r.add("list", cloud.accountList());
                return r;
            case "admin_passwd_change": {
                String oldPwd = need(b, "old_password");
                String newPwd = need(b, "new_password");
                if ("1".equals(str(b, "encryptflag"))) {
                    String key = given(str(b, "access_token")) ? str(b, "access_token") : token;
                    oldPwd = selfDecode(oldPwd, key);
                    newPwd = selfDecode(newPwd, key);
                }
                if (!StandIn.md5(oldPwd).equalsIgnoreCase(adminPassword)) {
                    throw new Fail(Fail.ADMIN_PASSWORD, "wrong old password");
                }
                adminPassword = StandIn.md5(newPwd);
                return r;
            }
            case "router_init_config":
                if (!remote && "1".equals(hasConfig)) {
                    checkToken(token);
                }
                routerName = need(b, "router_name");
                v = need(b, "network_type");
                if ("0".equals(v)) {
                    wanAccount = need(b, "account");
                    wanPassword = need(b, "i_password");
                } else if ("2".equals(v)) {
                    ipAddress = need(b, "ip_address");
                    subnetMask = need(b, "subnet_mask");
                    defaultGateway = need(b, "default_gateway");
                    dns = need(b, "dns");
                }
                networkType = v;
                name24g = need(b, "name24g");
                password24g = str(b, "password24g") == null ? "" : str(b, "password24g");
                name5g = given(str(b, "name5g")) ? str(b, "name5g") : name24g + "_5G";
                password5g = str(b, "password5g") == null ? password24g : str(b, "password5g");
                adminPassword = need(b, "a_password");
                hasConfig = "1";
                return r;
            case "router_base_info": {
                r.addProperty("model", model);
                r.addProperty("version", oldVersion);
                r.addProperty("store", String.valueOf(disk.capacity() >> 20));
                r.addProperty("free", String.valueOf((disk.capacity() - disk.used()) >> 20));
                r.addProperty("run_time", String.valueOf(runMinutes()));
                r.addProperty("connect_terminal", String.valueOf(online().size()));
                r.addProperty("network_status", "1".equals(wanLink()) ? "1" : "0");
                long down = 0, up = 0, downMb = 0, upMb = 0;
                for (Terminal t : online()) {
                    down += t.down(this);
                    up += t.up(this);
                    downMb += t.seconds() * t.down(this) / 1024;
                    upMb += t.seconds() * t.up(this) / 1024;
                }
                r.addProperty("total_download", String.valueOf(downMb));
                r.addProperty("total_upload", String.valueOf(upMb));
                r.addProperty("download_speed", String.valueOf(down));
                r.addProperty("upload_speed", String.valueOf(up));
                r.addProperty("average_download_speed", String.valueOf(down));
                r.addProperty("average_upload_speed", String.valueOf(up));
                r.addProperty("name", routerName);
                r.addProperty("lan_ip", lanIp);
                r.addProperty("wan_ip", wanIp());
                r.addProperty("has_5g", "1");
                r.addProperty("has_disk", disk.usbMounted ? "1" : "0");
                r.addProperty("has_wan", "1");
                return r;
            }
            case "router_status": {
                long down = 0, up = 0;
                for (Terminal t : online()) {
                    down += t.down(this);
                    up += t.up(this);
                }
                r.addProperty("connect_terminal", String.valueOf(online().size()));
                r.addProperty("download_speed", String.valueOf(down));
                r.addProperty("upload_speed", String.valueOf(up));
                r.addProperty("store_status", disk.storeStatus());
                r.addProperty("new_version", newVersion);
                r.addProperty("old_version", oldVersion);
                r.addProperty("wan_link", wanLink());
                r.addProperty("network_status", "1".equals(wanLink()) ? "1" : "0");
                r.addProperty("name", routerName);
                r.addProperty("password_24g_flag", given(password24g) ? "1" : "0");
                r.addProperty("password_5g_flag", given(password5g) ? "1" : "0");
                r.addProperty("run_time", String.valueOf(runMinutes()));
                r.addProperty("has_config", hasConfig);
                r.addProperty("mac", mac);
                if (disk.usbMounted) {
                    r.addProperty("usb_id", disk.usbId);
                }
                r.addProperty("platform_version", platformVersion);
                r.addProperty("platform_language", platformLanguage);
                r.addProperty("sleep_status", sleepStatus());
                r.addProperty("led_status", closeLed);
                return r;
            }
            case "update_router_name":
                routerName = need(b, "router_name");
                return r;
            case "get_firmware_info":
                if (newVersion.equals(oldVersion)) {
                    throw new Fail(Fail.NO_NEWER_FIRMWARE, "firmware is up to date");
                }
                r.addProperty("version", newVersion);
                r.addProperty("change_log", changeLog);
                return r;
            case "fw_download":
                if (newVersion.equals(oldVersion)) {
                    throw new Fail(Fail.NO_NEWER_FIRMWARE, "firmware is up to date");
                }
                fwPercent = 0;
                return r;
            case "cancel_fw_download":
                fwPercent = -1;
                return r;
            case "fw_download_progress":
                if (fwPercent < 0 || !newVersion.equals(need(b, "version"))) {
                    throw new Fail(Fail.PARAM, "no firmware download of that version");
                }
                fwPercent = Math.min(100, fwPercent + 25);
                r.addProperty("percent", String.valueOf(fwPercent));
                return r;
            case "upgrade":
                if (fwPercent != 100 || !newVersion.equals(need(b, "new_version"))) {
                    throw new Fail(Fail.PARAM, "firmware " + str(b, "new_version") + " not downloaded");
                }
                oldVersion = newVersion;
                fwPercent = -1;
                bootTime = System.currentTimeMillis();
                return r;
            case "restart":
                bootTime = System.currentTimeMillis();
                return r;
            case "shutdown":
                powered = false;
                return r;
            case "restore":
                factory();
                return r;
            case "router_sleep":
                sleeping = true;
                return r;
            case "router_wake":
                sleeping = false;
                return r;
            case "format_router_disk":
                disk.format();
                return r;
            case "set_restart_time":
                restartH = need(b, "start_h");
                restartM = need(b, "start_m");
                restartDays = need(b, "repeat_day");
                restartEnable = need(b, "enable_restart");
                return r;
            case "get_restart_time":
                r.addProperty("start_h", restartH);
                r.addProperty("start_m", restartM);
                r.addProperty("repeat_day", restartDays);
                r.addProperty("enable_restart", restartEnable);
                return r;
            case "check_speed":
                return checkSpeed(r, str(b, "start_new_check"));
            case "wifi_info":
                r.addProperty("name24g", name24g);
                r.addProperty("password24g", password24g);
                r.addProperty("name5g", name5g);
                r.addProperty("password5g", password5g);
                r.addProperty("enable_wifi_24", enableWifi24);
                r.addProperty("enable_wifi_5", enableWifi5);
                return r;
            case "wifi_config":
                if (given(str(b, "name24g"))) name24g = str(b, "name24g");
                if (given(str(b, "password24g"))) password24g = str(b, "password24g");
                if (given(str(b, "name5g"))) name5g = str(b, "name5g");
                if (given(str(b, "password5g"))) password5g = str(b, "password5g");
                if (given(str(b, "enable_wifi_24"))) enableWifi24 = str(b, "enable_wifi_24");
                if (given(str(b, "enable_wifi_5"))) enableWifi5 = str(b, "enable_wifi_5");
                return r;
            case "network_info":
                r.addProperty("network_type", networkType);
                r.addProperty("account", wanAccount);
                r.addProperty("password", wanPassword);
                r.addProperty("ip_address", ipAddress);
                r.addProperty("subnet_mask", subnetMask);
                r.addProperty("default_gateway", defaultGateway);
                r.addProperty("dns", dns);
                r.addProperty("dns_b", dnsB);
                r.addProperty("lan_gateway", lanIp);
                r.addProperty("is_defined_dns", isDefinedDns);
                r.addProperty("defined_dns", definedDns);
                r.addProperty("defined_dns_b", definedDnsB);
                r.addProperty("is_defined_dns_dhcp", isDefinedDnsDhcp);
                r.addProperty("defined_dns_dhcp", definedDnsDhcp);
                r.addProperty("defined_dns_b_dhcp", definedDnsBDhcp);
                return r;
            case "dial_config":
                wanAccount = need(b, "account");
                wanPassword = need(b, "password");
                isDefinedDns = "1".equals(str(b, "is_defined_dns")) ? "1" : "0";
                if ("1".equals(isDefinedDns)) {
                    definedDns = need(b, "dns");
                    definedDnsB = str(b, "dns_b") == null ? "" : str(b, "dns_b");
                }
                networkType = "0";
                r.addProperty("is_restart_network", "1");
                return r;
            case "dynamicip_config":
                isDefinedDnsDhcp = "1".equals(str(b, "is_defined_dns")) ? "1" : "0";
                if ("1".equals(isDefinedDnsDhcp)) {
                    definedDnsDhcp = need(b, "dns");
                    definedDnsBDhcp = str(b, "dns_b") == null ? "" : str(b, "dns_b");
                }
                networkType = "1";
                r.addProperty("is_restart_network", "1");
                return r;
            case "staticip_config":
                ipAddress = need(b, "ip_address");
                subnetMask = need(b, "subnet_mask");
                defaultGateway = need(b, "default_gateway");
                dns = str(b, "dns") == null ? "" : str(b, "dns");
                dnsB = str(b, "dns_b") == null ? "" : str(b, "dns_b");
                networkType = "2";
                r.addProperty("is_restart_network", "1");
                return r;
            case "get_guest_wifi":
                r.addProperty("name", name24g + "_Guest");
                r.addProperty("name_5g", name5g + "_Guest");
                r.addProperty("crypt_type", guestCrypt);
                r.addProperty("password", guestPassword);
                r.addProperty("enable_wifi", guestEnable);
                r.addProperty("on_duration", guestDuration);
                return r;
            case "set_guest_wifi": {
                String crypt = str(b, "crypt_type") == null ? guestCrypt : str(b, "crypt_type");
                String pwd = str(b, "password") == null ? guestPassword : str(b, "password");
                // crypt_type "0": with a key, "1": open
                if ("0".equals(crypt) && pwd.length() < 8) {
                    throw new Fail(Fail.ACCOUNT_EXISTS, "guest Wi-Fi key shorter than 8");
                }
                if (given(str(b, "enable_wifi"))) guestEnable = str(b, "enable_wifi");
                if (given(str(b, "on_duration"))) guestDuration = str(b, "on_duration");
                guestCrypt = crypt;
                guestPassword = pwd;
                r.addProperty("is_restart_network", "1");
                return r;
            }
            case "led_control":
                closeLed = "1".equals(need(b, "close_led")) ? "1" : "0";
                r.addProperty("close_led", closeLed);
                return r;
            case "get_led_status":
                r.addProperty("led_status", closeLed);
                return r;
            case "get_health_mode": {
                r.addProperty("enable_sleep", enableSleep);
                r.addProperty("intensity", intensity);
                r.addProperty("enable_led", enableLed);
                JsonArray list = new JsonArray();
                for (SleepItem item : sleepItems) {
                    item.countdown_m = String.valueOf(item.countdown());
                    list.add(StandIn.GSON.toJsonTree(item));
                }
                r.add("list", list);
                return r;
            }
            case "health_mode_set":
                if (given(str(b, "enable_sleep"))) enableSleep = str(b, "enable_sleep");
                if (given(str(b, "intensity"))) intensity = str(b, "intensity");
                if (given(str(b, "enable_led"))) enableLed = str(b, "enable_led");
                return r;
            case "add_sleep_item": {
                SleepItem item = new SleepItem();
                item.id = String.valueOf(++nextId);
                item.enable = "1";
                item.apply(b);
                sleepItems.add(item);
                return r;
            }
            case "modify_sleep_item":
                sleepItem(need(b, "id")).apply(b);
                return r;
            case "delete_sleep_item":
                sleepItems.remove(sleepItem(need(b, "id")));
                return r;
            case "terminal_status":
            case "get_blacklist": {
                JsonArray list = new JsonArray();
                for (Terminal t : terminals) {
                    if ("get_blacklist".equals(method) ? t.blacklisted : t.online(this)) {
                        list.add(t.toJson(this, host));
                    }
                }
                r.add("list", list);
                r.addProperty("can_blacklist", "1");
                return r;
            }
            case "privilege": {
                Terminal t = terminal(need(b, "mac"));
                if (given(str(b, "name"))) t.name = str(b, "name");
                if (given(str(b, "limit_upload"))) t.limit_upload = str(b, "limit_upload");
                if (given(str(b, "limit_download"))) t.limit_download = str(b, "limit_download");
                if (given(str(b, "can_internet"))) t.can_internet = str(b, "can_internet");
                if (given(str(b, "can_store_private"))) t.can_store_private = str(b, "can_store_private");
                if (given(str(b, "can_store_public"))) t.can_store_public = str(b, "can_store_public");
                // a limited device is in the "speed limit" QoS class ("2"); the app shows limits only then
                t.priority = "0".equals(t.limit_upload) && "0".equals(t.limit_download) ? "0" : "2";
                return r;
            }
            case "set_blacklist":
                terminal(need(b, "mac")).blacklisted = "1".equals(need(b, "enable"));
                return r;
            case "app_info": {
                JsonArray list = new JsonArray();
                for (Cloud.App app : apps) {
                    list.add(app.installedJson());
                }
                r.add("list", list);
                r.addProperty("model", model);
                return r;
            }
            case "cloud_app_list":
                r.add("list", cloud.catalogueJson());
                return r;
            case "app_control":
                return appControl(r, b);
            case "app_download": {
                String appId = need(b, "app_id");
                String version = need(b, "version");
                Cloud.App app = cloud.catalogueApp(appId);
                if (app == null || !app.version.equals(version) || !app.app_download_uid.equals(str(b, "app_download_uid"))) {
                    throw new Fail(Fail.PACKAGE, "no package " + appId + " " + version);
                }
                if (!disk.usbMounted) {
                    throw new Fail(Fail.PACKAGE, "no disk for the package");
                }
                AppTask task = new AppTask();
                task.app = app;
                task.pkgpath = Disk.USB + "/.apps/" + appId + "_" + version + ".ipk";
                appTasks.put(appId + "/" + version, task);
                r.addProperty("pkgpath", task.pkgpath);
                return r;
            }
            case "app_setup_progress": {
                AppTask task = appTasks.get(need(b, "app_id") + "/" + need(b, "version"));
                if (task == null) {
                    throw new Fail(Fail.PACKAGE, "no download of that app");
                }
                if (!task.installed) {
                    task.percent = Math.min(100, task.percent + 25);
                }
                r.addProperty("progress", task.installed ? "1" : "0");
                r.addProperty("percent", String.valueOf(task.percent));
                return r;
            }
            case "app_setup": {
                v = need(b, "pkgpath");
                for (AppTask task : appTasks.values()) {
                    if (task.pkgpath.equals(v) && task.percent == 100) {
                        install(task);
                        return r;
                    }
                }
                throw new Fail(Fail.PACKAGE, "package not downloaded: " + v);
            }
            case "cancel_app_download":
                appTasks.remove(need(b, "app_id") + "/" + need(b, "version"));
                return r;
            default:
                return disk.call(method, b, host, r);
        }
    }

    private JsonObject adminLogin(JsonObject r) {
        String token = StandIn.randomHex(20);
        adminTokens.put(token, System.currentTimeMillis() + ttlSeconds * 1000);
        r.addProperty("access_token", token);
        r.addProperty("ttl", String.valueOf(ttlSeconds));
        r.addProperty("router_mac", mac);
        r.addProperty("router_name", routerName);
        r.addProperty("route_online", "1");
        r.addProperty("secret_key", StandIn.randomHex(16));
        r.addProperty("portrait_id", "");
        return r;
    }

    /** Undoes DataCache.selfEncode: Base64, then every char XOR the XOR of all key chars. */
    static String selfDecode(String s, String key) {
        if (key == null) {
            throw new Fail(Fail.PARAM, "no key to decode the passwords");
        }
        int k = 0;
        for (int i = 0; i < key.length(); i++) {
            k ^= key.charAt(i);
        }
        String plain = new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            out.append((char) (plain.charAt(i) ^ k));
        }
        return out.toString();
    }

    private JsonObject checkSpeed(JsonObject r, String start) {
        if ("1".equals(start) || (!speedRunning && speedSamples.isEmpty())) {
            speedSamples.clear();
            speedRunning = true;
        }
        int up = 0;
        if (speedRunning) {
            int i = speedSamples.size();
            int sample = "1".equals(wanLink()) ? lineDownKBps * (70 + (i * 37) % 30) / 100 : 0;
            speedSamples.add(sample);
            up = "1".equals(wanLink()) ? lineUpKBps * (70 + (i * 23) % 30) / 100 : 0;
            if (speedSamples.size() >= SPEED_SAMPLES || sample == 0) {
                speedRunning = false;
            }
        }
        int max = 0, sum = 0;
        for (int s : speedSamples) {
            max = Math.max(max, s);
            sum += s;
        }
        r.addProperty("download_speed", String.valueOf(speedSamples.get(speedSamples.size() - 1)));
        r.addProperty("upload_speed", String.valueOf(up));
        r.addProperty("max_speed", String.valueOf(max));
        r.addProperty("average_speed", String.valueOf(sum / speedSamples.size()));
        r.addProperty("checking", speedRunning ? "0" : "1");
        return r;
    }

    private JsonObject appControl(JsonObject r, JsonObject b) {
        String appId = need(b, "app_id");
        Cloud.App app = null;
        for (Cloud.App a : apps) {
            if (a.app_id.equals(appId)) {
                app = a;
            }
        }
        if (app == null) {
            throw new Fail(Fail.PACKAGE, "app not installed: " + appId);
        }
        String control = str(b, "control");
        if (control == null) {
            if (given(str(b, "limit_upload"))) app.limit_upload = str(b, "limit_upload");
            if (given(str(b, "limit_download"))) app.limit_download = str(b, "limit_download");
        } else if ("start".equals(control)) {
            app.running = "1";
            app.startedAt = System.currentTimeMillis();
        } else if ("stop".equals(control)) {
            if (!"1".equals(app.can_stop)) {
                throw new Fail(Fail.PARAM, "app cannot be stopped");
            }
            app.running = "0";
        } else if ("uninstall".equals(control)) {
            if (!"1".equals(app.can_uninstall)) {
                throw new Fail(Fail.PARAM, "app cannot be uninstalled");
            }
            apps.remove(app);
        } else if ("autoinstall".equals(control)) {
            app.autoinstall = "1";
        } else if ("manualinstall".equals(control)) {
            app.autoinstall = "0";
        } else {
            throw new Fail(Fail.PARAM, "unknown control " + control);
        }
        r.addProperty("control", control);
        return r;
    }

    private void install(AppTask task) {
        for (Iterator<Cloud.App> it = apps.iterator(); it.hasNext(); ) {
            if (it.next().app_id.equals(task.app.app_id)) {
                it.remove();
            }
        }
        Cloud.App app = task.app.copy();
        app.app_version = task.app.version;
        app.running = "1";
        app.startedAt = System.currentTimeMillis();
        apps.add(app);
        task.installed = true;
    }

    private SleepItem sleepItem(String id) {
        for (SleepItem item : sleepItems) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        throw new Fail(Fail.PARAM, "no sleep item " + id);
    }

    public Terminal terminal(String mac) {
        for (Terminal t : terminals) {
            if (t.mac.equalsIgnoreCase(mac)) {
                return t;
            }
        }
        throw new Fail(Fail.PARAM, "no terminal " + mac);
    }

    private List<Terminal> online() {
        List<Terminal> list = new ArrayList<Terminal>();
        for (Terminal t : terminals) {
            if (t.online(this)) {
                list.add(t);
            }
        }
        return list;
    }

    long runMinutes() {
        return (System.currentTimeMillis() - bootTime) / 60000;
    }

    /** "0" no cable, "1" online, "2" the WAN settings do not fit what the port sees. */
    public String wanLink() {
        if ("none".equals(upstream)) {
            return "0";
        }
        if ("0".equals(networkType)) {
            return "pppoe".equals(upstream) && given(wanAccount) && given(wanPassword) ? "1" : "2";
        }
        if ("1".equals(networkType)) {
            return "dhcp".equals(upstream) ? "1" : "2";
        }
        return given(ipAddress) && given(defaultGateway) ? "1" : "2";
    }

    private String wanIp() {
        if (!"1".equals(wanLink())) {
            return "";
        }
        if ("2".equals(networkType)) {
            return ipAddress;
        }
        int host = Integer.parseInt(mac.substring(mac.length() - 2), 16);
        return ("0".equals(networkType) ? "100.72.0." : "10.20.0.") + host;
    }

    /** "1" put to sleep, "2" Wi-Fi off by the sleep schedule, "0" awake. */
    public String sleepStatus() {
        if (sleeping) {
            return "1";
        }
        if ("1".equals(enableSleep)) {
            for (SleepItem item : sleepItems) {
                if (item.activeNow()) {
                    return "2";
                }
            }
        }
        return "0";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A device connected to the router; the JSON fields are TerminalInfo's. */
    public static class Terminal {
        public String name, mac, ip, ttype, company, osype, ctype;
        public String can_internet = "0", can_store_public = "0", can_store_private = "0";
        public String limit_upload = "0", limit_download = "0", limit_enable = "0", priority = "0";
        public String signal_value;
        public boolean blacklisted;
        /** KB/s the device uses without limits */
        public int baseDown, baseUp;
        public long connectedAt = System.currentTimeMillis();

        Terminal(String name, String mac, String ip, String ttype, String company, String osype, String ctype,
                int baseDown, int baseUp) {
            this.name = name;
            this.mac = mac;
            this.ip = ip;
            this.ttype = ttype;
            this.company = company;
            this.osype = osype;
            this.ctype = ctype;
            this.baseDown = baseDown;
            this.baseUp = baseUp;
            this.signal_value = "LAN".equals(ctype) ? "0" : "3";
        }

        boolean online(Router r) {
            return !blacklisted && !("WiFi".equals(ctype) && !"0".equals(r.sleepStatus()));
        }

        long seconds() {
            return (System.currentTimeMillis() - connectedAt) / 1000;
        }

        int down(Router r) {
            return speed(r, baseDown, limit_download);
        }

        int up(Router r) {
            return speed(r, baseUp, limit_upload);
        }

        private int speed(Router r, int base, String limit) {
            if (!"0".equals(can_internet) || !"1".equals(r.wanLink())) {
                return 0;
            }
            int l = Integer.parseInt(limit);
            return l > 0 ? Math.min(base, l) : base;
        }

        JsonObject toJson(Router r, String host) {
            JsonObject o = StandIn.GSON.toJsonTree(this).getAsJsonObject();
            o.remove("blacklisted");
            o.remove("baseDown");
            o.remove("baseUp");
            o.remove("connectedAt");
            o.addProperty("time", String.valueOf(seconds() / 60));
            o.addProperty("download_speed", String.valueOf(down(r)));
            o.addProperty("upload_speed", String.valueOf(up(r)));
            o.addProperty("transfer", String.valueOf(seconds() * (down(r) + up(r)) / 1024));
            o.addProperty("logo_path", "http://" + host + ":" + StandIn.ROUTER_PORT
                    + "/resources/images/logo/" + company.toLowerCase() + ".png");
            return o;
        }
    }

    /** A Wi-Fi sleep period; the JSON fields are HealthSleepItem's. Days: 0 = Sunday, "-1" = once. */
    public static class SleepItem {
        public String id, enable, start_h, start_m, end_h, end_m, repeat_day, countdown_m = "0";

        void apply(JsonObject b) {
            if (given(str(b, "enable"))) enable = str(b, "enable");
            if (given(str(b, "start_h"))) start_h = str(b, "start_h");
            if (given(str(b, "start_m"))) start_m = str(b, "start_m");
            if (given(str(b, "end_h"))) end_h = str(b, "end_h");
            if (given(str(b, "end_m"))) end_m = str(b, "end_m");
            if (given(str(b, "repeat_day"))) repeat_day = str(b, "repeat_day");
            if (start_h == null || start_m == null || end_h == null || end_m == null || repeat_day == null) {
                throw new Fail(Fail.PARAM, "sleep item needs start, end and days");
            }
        }

        private int start() {
            return Integer.parseInt(start_h) * 60 + Integer.parseInt(start_m);
        }

        private int end() {
            return Integer.parseInt(end_h) * 60 + Integer.parseInt(end_m);
        }

        private boolean onDay(int day) {
            return "-1".equals(repeat_day) || ("," + repeat_day + ",").contains("," + day + ",");
        }

        boolean activeNow() {
            if (!"1".equals(enable)) {
                return false;
            }
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_WEEK) - 1;
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            if (start() <= end()) {
                return onDay(day) && minute >= start() && minute < end();
            }
            return (onDay(day) && minute >= start()) || (onDay((day + 6) % 7) && minute < end());
        }

        /** Minutes until the next start, 0 when disabled. */
        long countdown() {
            if (!"1".equals(enable)) {
                return 0;
            }
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_WEEK) - 1;
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            for (int d = 0; d <= 7; d++) {
                int wait = d * 1440 + start() - minute;
                if (wait > 0 && onDay((day + d) % 7)) {
                    return wait;
                }
            }
            return 0;
        }
    }

    /** An app package being downloaded to the router, then installed. */
    public static class AppTask {
        public Cloud.App app;
        public String pkgpath;
        public int percent;
        public boolean installed;
    }
}
