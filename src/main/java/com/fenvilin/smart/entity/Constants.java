/*
 * Gathers the values the app shares: operation names and URL paths for router and cloud requests,
 * server error codes, login states, length limits, delays and string keys. getErrorDes maps a
 * server return code to a string resource, and showErrowCode turns that resource into a short
 * toast, staying silent when the result is 0. Five helpers map an app id to a package name, a
 * launch class, a download address, an apk file name and a layout. Each of these helpers first
 * handles a null or empty id, then checks the known ids, then falls back to a default. Most fields
 * are compile-time constants, but OS_TYPE, TERMINAL_TYPE, ADMIN_USER, MAX_INPUT_LENGTH,
 * MAX_FILE_INPUT_LENGTH, HTTP_SERVER_PORT and ROUTER_PORT are mutable statics, so an assignment
 * anywhere in the process changes what every reader sees.
 */
package com.fenvilin.smart.entity;

import android.content.Context;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.activity.XunleiStart;

/**
 * Holds only static members; the final modifier and the private constructor keep it from being
 * subclassed or instantiated.
 */
public final class Constants {

    /**
     * Build-time switches; because DEVELOPER_MODE is a static final boolean set to false, the
     * compiler folds it as a constant and can drop any code guarded by it.
     */
    public static class Config {
        public final static boolean DEVELOPER_MODE = false;

    }

    /**
     * String keys, each carrying a package-style prefix so they stay distinct from keys put into
     * the same container by other components.
     */
    public static class Extra {
        public final static String IMAGES = "com.fenvilin.smart.imageloader.IMAGES";
        public final static String IMAGE_POSITION = "com.fenvilin.smart.imageloader.IMAGE_POSITION";
        public final static String IMAGES_ORIGIN = "com.fenvilin.smart.imageloader.origin";
        public final static String IMAGES_SIZE = "com.fenvilin.smart.imageloader.size";
        public static final String IMAGES_ID = "com.fenvilin.smart.imageloader.id";
    }

    private Constants() {}

    /**
     * Numeric values held as strings so they can be compared with equals() against codes that
     * arrive as text; a string parsed from a response is a separate object, so == against these
     * would fail.
     */
    public final static String ZERO = "0";
    public final static String ONE = "1";
    public final static String TWO = "2";
    
    public final static String THREE = "3";
    public final static String FOUR = "4";
    public final static String FIVE = "5";
    public final static String SIX = "6";

    /**
     * Negative codes are kept as strings too, so they need the same equals() comparison.
     */
    public final static String NEGATIVE_ONE = "-1";
    public final static String NEGATIVE_TWO = "-2";
    /**
     * Action labels for app lifecycle events; note that APP_UPGRADE has the same value as
     * METHOD_UPGRADE further down.
     */
    public static final String APP_START = "start";
    public static final String APP_STOP = "stop";
    public static final String APP_INSTALL = "install";
    public static final String APP_UNINSTALL = "uninstall";
    public static final String APP_UPGRADE = "upgrade";

    public static final String LAN = "LAN";
    public static final String WIFI = "WiFi";
    
    /**
     * Not final, so it can be reassigned at runtime; the same holds for TERMINAL_TYPE below.
     */
    public static String OS_TYPE = "ANDROID";
    public static final String PC = "PC";       
    public static final String PAD = "PAD";
    public static final String PHONE = "PHONE";

    /**
     * Starts with the same text as PHONE, but unlike PHONE, PAD and PC it can be changed at
     * runtime, so read it at the point of use rather than caching it.
     */
    public static String TERMINAL_TYPE = "PHONE";

    /**
     * A relative path starting with "/", meant to be appended to a host.
     */
    public static final String REMOTE_CONTROL_URL = 
        "/remotectrl/rctrl/user/client_rctrl_request.do";    

    
    /**
     * ADMIN_USER and the two input limits below are mutable statics rather than constants, so any
     * assignment to them is visible throughout the process.
     */
    public static String ADMIN_USER = "admin";
    public static int MAX_INPUT_LENGTH = 20;
    public static int MAX_FILE_INPUT_LENGTH = 32;
    // For Router name
    public static final int ROUTER_NAME_LENGTH = 32;

    // Wi-Fi
    public static final int WIFI_NAME_LENGTH = 31;
    /**
     * Lower and upper bounds on Wi-Fi password length, kept next to WIFI_NAME_LENGTH for input
     * checks.
     */
    public static final int PWD_MINIMUM_LENGTH = 5;
    public static final int PWD_MAXIMUM_LENGTH = 32;

    // 网络配置时延时
    public static final int NETWORK_SET_DELAY = 1313;

    public static final int NETWORK_SET_SUCCESS_DELAYED = 2000;

    // 令牌已过期
    public static final String ERROR_CODE_TOKEN_EXPIRED = "31053";
    // 无操作权限
    public static final String ERROR_CODE_NOT_RELATE = "31223";
    /**
     * These codes use the same text that getErrorDes matches. Of them, ERROR_CODE_TOKEN_EXPIRED
     * ("31053") maps to 0, so showErrowCode shows nothing for it. 31221, 31029, 31044 and 31028
     * each map to their own message. ERROR_CODE_NOT_RELATE ("31223") has no branch there and gets
     * the generic unknown message.
     */
    public static final String ERROR_CODE_ROUTER_TOKEN_NOT_EXIST = "31221";
    //路由没绑定
    public static final String ERROR_CODE_USER_NOT_BIND = "31029";
    // 用户没有认证过
    public static final String ERROR_CODE_USER_NOT_AUTHORIZED = "31044";
    /**
     * "31028" matches its own branch in getErrorDes, so showErrowCode shows errorcode_31028 for
     * it.
     */
    public static final String ERROR_CODE_ROUTER_UNREACHABLE = "31028";


    // 登录离线
    public static final int NO_LOGIN_USER = -1;
    // 未绑定
    public static final int NO_BIND_USER = 1;
    /**
     * Login and bind states are separate ints to compare with ==. Their numbers carry no ordering:
     * bound-and-logged-in is 0, unbound is 1 and logged-out is -1, so do not read them as booleans
     * or ranks.
     */
    public static final int BIND_LOGIN_USER = 0;
    // 管理员
    public static final int ADMIN_LOGIN_USER = 2;
    /**
     * 3 completes the set -1, 0, 1, 2, 3; each value is distinct, so a state can be dispatched on
     * with a switch.
     */
    public static final int BIND_OTHER_ROUTER_USER = 3;

    /**
     * Router model labels compared as exact strings; ROUTER_1200S contains a space, unlike the
     * others.
     */
    public static final String ROUTER_R4K = "R4K";
    // Rn1路由器
    public static final String ROUTER_RN1 = "RN1";
    // rn3路由器
    public static final String ROUTER_RN3 = "RN3";
    // 1200s路由器
    public static final String ROUTER_1200S = "Router 1200S";
    // RN340 路由器
    public static final String ROUTER_RN340 = "RN340";

    // 接口入参中授权码
    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    // 是
    public static final int YES = 1;
    // 否
    public static final int NO = 0;

    // 拍照
    public static final String FILE_CAMERA = "Camera";
    /**
     * The field name keeps its spelling as it stands; its value is the lowercase "photo".
     */
    public static final String FILE_POHOT = "photo";
    public final static String FILE_VIDEO = "video";
    public static final String FILE_CAMERA_1 = "照片";

    /**
     * FIVEG and TWOG are suffixes that begin with an underscore, so they can be appended directly
     * after a base name.
     */
    public static final String BOOK = "BOOK";
    public static final String FIVEG = "_5G";
    public static final String TWOG = "_2.4G";

    /**
     * The two choices for a copy whose target name already exists on the remote side: replace the
     * existing file or keep both.
     */
    public static final String REMOTE_FILE_OVERWRITE = "overwrite";
    public static final String REMOTE_FILE_NEWCOPY = "newcopy";

    /**
     * ISO 639-1 language code, for comparing against a locale's language.
     */
    public static final String ENGLISH = "en";

    // Maps a server error code to its message resource; 0 means no message is shown
    public static int getErrorDes(final String returnCode) {
        // Checked before any equals call, because calling equals on a null returnCode would throw
        // NullPointerException; null gets its own message instead of the unknown one.
        if (null == returnCode) {
            return R.string.errorcode_null;
        }
        // A linear chain of whole-string equals checks: " 31028", "031028" or a code with no
        // branch, such as "31081" (the gap between 31080 and 31090) or "31223", falls through to
        // errorcode_unknow.
        if (returnCode.equals("3")) {
            return R.string.errorcode_3;
        } else if (returnCode.equals("4")) {
            return R.string.errorcode_4;
        } else if (returnCode.equals("31021")) {
            return R.string.errorcode_31021;
        } else if (returnCode.equals("31023")) {
            return R.string.errorcode_31023;
        } else if (returnCode.equals("31025")) {
            return R.string.errorcode_31025;
        } else if (returnCode.equals("31026")) {
            return R.string.errorcode_31026;
        } else if (returnCode.equals("31027")) {
            return R.string.errorcode_31027;
        } else if (returnCode.equals("31028")) {
            return R.string.errorcode_31028;
        } else if (returnCode.equals("31029")) {
            return R.string.errorcode_31029;
        } else if (returnCode.equals("31030")) {
            return R.string.errorcode_31030;
        } else if (returnCode.equals("31031")) {
            return R.string.errorcode_31031;
        } else if (returnCode.equals("31032")) {
            return R.string.errorcode_31032;
        } else if (returnCode.equals("31038")) {
            return R.string.errorcode_31038;
        } else if (returnCode.equals("31039")) {
            return R.string.errorcode_31039;
        } else if (returnCode.equals("31040")) {
            return R.string.errorcode_31040;
        } else if (returnCode.equals("31041")) {
            return R.string.errorcode_31041;
        } else if (returnCode.equals("31042")) {
            return R.string.errorcode_31042;
        } else if (returnCode.equals("31043")) {
            return R.string.errorcode_31043;
        } else if (returnCode.equals("31044")) {
            return R.string.errorcode_31044;
        } else if (returnCode.equals("31045")) {
            return R.string.errorcode_31045;
        } else if (returnCode.equals("31046")) {
            return R.string.errorcode_31046;
        } else if (returnCode.equals("31047")) {
            return R.string.errorcode_31047;
        } else if (returnCode.equals("31048")) {
            return R.string.errorcode_31048;
        } else if (returnCode.equals("31049")) {
            return R.string.errorcode_31049;
        } else if (returnCode.equals("31050")) {
            return R.string.errorcode_31050;
        } else if (returnCode.equals("31051")) {
            return R.string.errorcode_31051;
        } else if (returnCode.equals("31052")) {
            return R.string.errorcode_31052;
        } else if (returnCode.equals("31053")) {
            // 31053 returns 0 instead of a resource id; showErrowCode reads 0 as "show nothing",
            // so an expired token produces no toast here.
            return 0;
        } else if (returnCode.equals("31054")) {
            return R.string.errorcode_31054;
        } else if (returnCode.equals("31055")) {
            return R.string.errorcode_31055;
        } else if (returnCode.equals("31056")) {
            return R.string.errorcode_31056;
        } else if (returnCode.equals("31057")) {
            return R.string.errorcode_31057;
        } else if (returnCode.equals("31058")) {
            return R.string.errorcode_31058;
        } else if (returnCode.equals("31059")) {
            return R.string.errorcode_31059;
        } else if (returnCode.equals("31060")) {
            return R.string.errorcode_31060;
        } else if (returnCode.equals("31061")) {
            return R.string.errorcode_31061;
        } else if (returnCode.equals("31062")) {
            return R.string.errorcode_31062;
        } else if (returnCode.equals("31063")) {
            return R.string.errorcode_31063;
        } else if (returnCode.equals("31064")) {
            return R.string.errorcode_31064;
        } else if (returnCode.equals("31065")) {
            return R.string.errorcode_31065;
        } else if (returnCode.equals("31066")) {
            return R.string.errorcode_31066;
        } else if (returnCode.equals("31067")) {
            return R.string.errorcode_31067;
        } else if (returnCode.equals("31068")) {
            return R.string.errorcode_31068;
        } else if (returnCode.equals("31069")) {
            return R.string.errorcode_31069;
        } else if (returnCode.equals("31070")) {
            return R.string.errorcode_31070;
        } else if (returnCode.equals("31071")) {
            return R.string.errorcode_31071;
        } else if (returnCode.equals("31072")) {
            return R.string.errorcode_31072;
        } else if (returnCode.equals("31073")) {
            return R.string.errorcode_31073;
        } else if (returnCode.equals("31074")) {
            // 31074 also returns 0 and takes the same silent path in showErrowCode.
            return 0;
        } else if (returnCode.equals("31075")) {
            return R.string.errorcode_31075;
        } else if (returnCode.equals("31076")) {
            return R.string.errorcode_31076;
        } else if (returnCode.equals("31077")) {
            return R.string.errorcode_31077;
        } else if (returnCode.equals("31078")) {
            return R.string.errorcode_31078;
        } else if (returnCode.equals("31079")) {
            return R.string.errorcode_31079;
        } else if (returnCode.equals("31080")) {
            return R.string.errorcode_31080;
        } else if (returnCode.equals("31090")) {
            return R.string.errorcode_31090;
        } else if (returnCode.equals("31091")) {
            return R.string.errorcode_31091;
        } else if (returnCode.equals("31208")) {
            return R.string.errorcode_31208;
        } else if (returnCode.equals("31209")) {
            return R.string.errorcode_31209;
        } else if (returnCode.equals("31210")) {
            return R.string.errorcode_31210;
        } else if (returnCode.equals("31211")) {
            return R.string.errorcode_31211;
        } else if (returnCode.equals("31212")) {
            return R.string.errorcode_31212;
        } else if (returnCode.equals("31213")) {
            return R.string.errorcode_31213;
        } else if (returnCode.equals("31214")) {
            return R.string.errorcode_31214;
        } else if (returnCode.equals("31215")) {
            return R.string.errorcode_31215;
        } else if (returnCode.equals("31216")) {
            return R.string.errorcode_31216;
        } else if (returnCode.equals("31217")) {
            return R.string.errorcode_31217;
        } else if (returnCode.equals("31218")) {
            return R.string.errorcode_31218;
        } else if (returnCode.equals("31219")) {
            return R.string.errorcode_31219;
        } else if (returnCode.equals("31220")) {
            return R.string.errorcode_31220;
        } else if (returnCode.equals("31221")) {
            return R.string.errorcode_31221;
        } else if (returnCode.equals("31222")) {
            return R.string.errorcode_31222;
        } else if (returnCode.equals("31224")) {
            return R.string.errorcode_31224;
        } else if (returnCode.equals("31800")) {
            return R.string.errorcode_31800;
        } else if (returnCode.equals("31801")) {
            return R.string.errorcode_31801;
        } else if (returnCode.equals("31802")) {
            return R.string.errorcode_31802;
        } else if (returnCode.equals("31803")) {
            return R.string.errorcode_31803;
        } else if (returnCode.equals("31804")) {
            return R.string.errorcode_31804;
        } else if (returnCode.equals("41000")) {
            return R.string.errorcode_41000;
        } else {
            // Fallback for any non-null code without a branch, including the empty string.
            return R.string.errorcode_unknow;
        }
    }

    public static final void showErrowCode(final Context context,
            final String error_code) {
        // A null error_code does not throw here, because getErrorDes maps null to errorcode_null,
        // which then gets shown.
        int errorCode = getErrorDes(error_code);
        // 0 marks the suppressed codes (31053 and 31074); it is not a valid resource id, so it has
        // to return before it reaches Toast.makeText.
        if (errorCode == 0) {
            return;
        }
        // Uses the resource-id overload of makeText, which looks the text up in the context's
        // resources. Toast.show needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, errorCode,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * App ids that the helpers below compare with case-sensitive equals, so a differently cased id
     * counts as unknown.
     */
    public static final String APP_ID_TENCENT = "qierouter";

    public static final String APP_ID_THUNDER = "thunder-rd";
    public static final String APP_ID_FAMILY_CLOUD = "RouterSkyHome";
    public static final String APP_ID_QIYI = "iqiyi";

    /**
     * Returns "" for a null or empty id, for APP_ID_FAMILY_CLOUD and for any unknown id, so ""
     * cannot tell a known id without a package from an unknown one. Only APP_ID_QIYI and
     * APP_ID_THUNDER yield a package name.
     */
    public static String getAppPackageName(String app_id) {
        if (null == app_id || app_id.equals("")) {
            return "";
        }
        if (app_id.equals(APP_ID_FAMILY_CLOUD)) {
            return "";
        } else if (app_id.equals(APP_ID_QIYI)) {
            return "com.qiyi.video";
        } else if (app_id.equals(APP_ID_THUNDER)) {
            return "com.xunlei.tvassistant";
        } else {
            return "";
        }
    }

    /**
     * Only APP_ID_THUNDER returns a class, the imported activity; every other input, including
     * null, returns null, so a caller must check for null before building an Intent from the
     * result.
     */
    public static Class getADppClass(String app_id) {
        if (null == app_id || app_id.equals("")) {
            return null;
        }
        if (app_id.equals(APP_ID_FAMILY_CLOUD)) {
            return null;
        } else if (app_id.equals(APP_ID_QIYI)) {
            return null;
        } else if (app_id.equals(APP_ID_THUNDER)) {
            return XunleiStart.class;
        } else {
            return null;
        }
    }

    /**
     * Gives a full http address for APP_ID_QIYI and APP_ID_THUNDER and "" for everything else, so
     * an empty result means there is nothing to download.
     */
    public static String getAppDownloadUrl(String app_id) {
        if (null == app_id || app_id.equals("")) {
            return "";
        }
        if (app_id.equals(APP_ID_FAMILY_CLOUD)) {
            return "";
        } else if (app_id.equals(APP_ID_QIYI)) {
            return "http://mbdapp.iqiyi.com/j/ap/iqiyi_10085.apk";
        } else if (app_id.equals(APP_ID_THUNDER)) {
            return "http://m.down.sandai.net/TVAssistant_Android/TVAssistant_hezuo.apk";
        } else {
            return "";
        }
    }

    /**
     * The file name to save the download under; it follows the same branches as getAppDownloadUrl,
     * so a non-empty name comes only with a non-empty address.
     */
    public static String getAppApkName(String app_id) {
        if (null == app_id || app_id.equals("")) {
            return "";
        }
        if (app_id.equals(APP_ID_FAMILY_CLOUD)) {
            return "";
        } else if (app_id.equals(APP_ID_QIYI)) {
            return "iqiyi.apk";
        } else if (app_id.equals(APP_ID_THUNDER)) {
            return "TVAssistant_hezuo.apk";
        } else {
            return "";
        }
    }

    /**
     * Unlike the other helpers, a null, empty or unknown id does not give a neutral value: it
     * falls back to the same layout as APP_ID_THUNDER. Only APP_ID_FAMILY_CLOUD returns 0, which
     * is not a valid layout id, so a caller that inflates the result must check for 0 first.
     */
    public static int getAppXml(String app_id) {
        if (null == app_id || app_id.equals("")) {
            return R.layout.xunlei_remote_download_page;
        }
        if (app_id.equals(APP_ID_FAMILY_CLOUD)) {
            return 0;
        } else if (app_id.equals(APP_ID_QIYI)) {
            return R.layout.iqiyi_remote_download_page;
        } else if (app_id.equals(APP_ID_THUNDER)) {
            return R.layout.xunlei_remote_download_page;
        } else {
            return R.layout.xunlei_remote_download_page;
        }
    }

    public static final String XUNLEI_APPID = "102";

    public static final String LOCATION_MOBILE = "mobile";

    public static final String LOCATION_CLOUD = "cloud";

    /**
     * Continue the numeric-string series from SIX, kept as strings for the same equals()
     * comparisons as ZERO through SIX.
     */
    public static final String NINE = "9";

    public static final String EIGHT = "8";

    public static final String SEVEN = "7";

    public static final String TEN = "10";

    public static final String ELEVEN = "11";

    /**
     * The two install modes an app entry can carry: installed automatically or left to the user.
     */
    public static final String APP_AUTO_INSTALL = "autoinstall";

    public static final String APP_MANUAL_INSTALL = "manualinstall";

    public static final String TWELVE = "12";

    public static final String TENCENT_WEB_URL = "http://m.v.qq.com/router_h5/skywifi.html";

    // restart
    public static final String METHOD_RESTART = "restart";
    // shutdown
    public static final String METHOD_SHUTDOWN = "shutdown";
    // rename
    public static final String METHOD_RENAME = "rename";
    /**
     * METHOD_* values are operation names carried in router and cloud requests; several share text
     * with other constants, so a value on its own does not always show which constant produced it.
     */
    public static final String METHOD_INFO = "info";
    // 获取版本信息、版本更新
    public static final String METHOD_UPGRADE = "upgrade";
    public static final String METHOD_LOGIN = "login";
    public static final String METHOD_LOGOUT = "logout";
    public static final String METHOD_REGISTER = "register";
    public static final String METHOD_DISCOVERY = "discovery";
    public static final String METHOD_DOWNLOAD = "download";
    public static final String METHOD_DOWN_LOAD_APP_LOGO = "app_logo_download";
    // 获取验证码
    public static final String METHOD_GETCODE = "getcode";
    public static final String METHOD_PRIVILEGE = "privilege";
    // 搜索
    public static final String METHOD_SEARCH = "search";
    // 创建一个文件目录
    public static final String METHOD_MKDIR = "mkdir";
    // 删除物理文件
    public static final String METHOD_DELETE = "delete";
    public static final String METHOD_MOVE = "move";
    // 复制文件/目录
    public static final String METHOD_COPY = "copy";
    /**
     * METHOD_RESTORE and METHOD_FILE_RESTORE are both "restore", so a handler that switches on the
     * string cannot tell them apart.
     */
    public static final String METHOD_RESTORE = "restore";
    // 回收站文件
    public static final String METHOD_LISTRECYCLE = "listrecycle";
    // 回收站文件还原操作
    public static final String METHOD_FILE_RESTORE = "restore";

    public static final String METHOD_RECYCLE = "recycle";

    //获取jpg文件夹
    public static final String METHOD_QUERY_ALBUM_PATH = "query_album_path";

    /**
     * Progress query for a task identified by id, used together with METHOD_CANCEL_TASKID to stop
     * it.
     */
    public static final String METHOD_QUERY_TASKID_PROGRESS = "query_task_progress";

    // 获取某个路径的移动进度
    public static final String METHOD_QUERY_MOVE = "query_move";
    // 获取某个路径的删除进度
    public static final String METHOD_QUERY_DELETE = "query_delete";
    // 获取某个路径的复制进度
    public static final String METHOD_QUERY_COPY = "query_copy";
    public static final String METHOD_CANCEL_TASKID = "cancel_task";

    /**
     * One call renews the access token and the other checks it; the expired-token code 31053 above
     * is handled silently by showErrowCode.
     */
    public static final String METHOD_UPDATE_USER_TOKEN = "update_access_token";

    public static final String METHOD_VERIFY_USER_TOKEN = "verify_user_token";

    public static final String METHOD_DOWNLOAD_FILE_INFO = "download_file_info";

    public static final String METHOD_LIST_USER = "listuser";
    public static final String METHOD_DOWNLOAD_FILE_CONTROL = "download_file_control";
    public static final String METHOD_STATICIP_CONFIG = "staticip_config";
    // 查询第三方应用列表
    public static final String METHOD_CLOUD_APP_LIST = "cloud_app_list";
    // 上传某一个文件
    public static final String METHOD_UPLOAD_FILE_INFO = "upload_file_info";

    public static final String METHOD_UPLOAD_META = "upload_meta";
    // 上传某一个文件结束标志
    public static final String METHOD_UPLOAD_FILE_END = "upload_file_end";
    // 是否开启动态ip
    public static final String METHOD_DYNAMICIP_CONFIG = "dynamicip_config";
    // 拨号配置
    public static final String METHOD_DIAL_CONFIG = "dial_config";

    public static final String METHOD_BIND = "bind";

    public static final String METHOD_UNBIND = "unbind";
    // WI-FI 设置开关
    public static final String METHOD_WIFI_CONFIG = "wifi_config";
    // 获取wi-fi信息
    public static final String METHOD_GET_WIFI_INFO = "wifi_info";
    public static final String METHOD_GET_NETWORK_INFO = "network_info";
    public static final String METHOD_APP_SETUP = "app_setup";
    public static final String METHOD_APP_INFO = "app_info";
    

    // 获取用户信息列表
    public static final String METHOD_GET_USERINFO = "get_userinfo";
    public static final String METHOD_RCTRL_REQUEST = "rctrl_request";

    //设置休眠模式的开关项
    public static final String METHOD_ROUTER_SLEEP = "router_sleep";

    public static final String METHOD_ROUTER_SLEEP_STATUS = "router_sleep_status";

    public static final String METHOD_ROUTER_INIT_CONFIG = "router_init_config";

    public static final String METHOD_ROUTER_WAKE = "router_wake";

    public static final String METHOD_TERMINAL_STATUS = "terminal_status";

    public static final String METHOD_ROUTER_STATUS = "router_status";

    public static final String METHOD_ROUTER_UPDATE_ROUTER_NAME = "update_router_name";

    /**
     * 增加休眠项
     */
    public final static String METHOD_ADD_SLEEP_ITEM = "add_sleep_item";
    
    /**
     * 修改休眠项
     */
    public final static String METHOD_MODIFY_SLEEP_ITEM = "modify_sleep_item";
    
    /**
     * 删除休眠项
     */
    public final static String METHOD_DELETE_SLEEP_ITEM = "delete_sleep_item";
    
    /**
     * 登录
     */
    public static final String METHOD_LOGIN_P = "login_p";
    
    /**
     * A second login variant beside METHOD_LOGIN and METHOD_LOGIN_P; the three carry different
     * texts and must not be swapped.
     */
    public static final String METHOD_LOGIN_A = "login_a";
    
    /**
     * 文件生成下载
     */
    public final static String METHOD_GENERATE = "generate";
    
    
    public final static String METHOD_UNINSTALL_DISK = "uninstall_disk";
    
    /**
     * 文件生成下载列表
     */
    public final static String METHOD_GENERATE_LIST = "generate_list";

    public static final String METHOD_APP_CONTROL = "app_control";
    
    public final static String METHOD_FORMAT_ROUTER_DIST = "format_router_disk";
    
    /**
     * Request timing and buffer values: HTTP_DATA_TIMEO is 60000, and HTTP_SOBUFSZ evaluates to 3
     * * 1024 * 1024 = 3,145,728.
     */
    public static final int HTTP_TIMEO = 0;
    public static final int HTTP_DATA_TIMEO = 60000;
    public static final int HTTP_SOBUFSZ = 3 * 1024 * 1024;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day. The product is computed in int
     * arithmetic, which is safe because it stays below Integer.MAX_VALUE (2,147,483,647) before
     * widening to long.
     */
    public static final long APK_TIP_MAX_TIME = 24 * 60 * 60 * 1000;
    public static final String APK_NAME = "SkyWiFiClient.apk";

    // 200: 缩略图片下载成功
    public static final int THUMB_DOWNLOAD_COMPLETE = 200;

    // 获取服务器ip
    public static final String URL_GET_UPLOAD_SERVICE_IP = "/filesys/res/getServerIp.do";

    // 注册
    public static final String URL_SKYWIFI_USER_REGISTER = "/ucloud/https/encrypt/reg/register.do";
    // 登录
    public static final String URL_SKYWIFI_USER_LOGIN = "/ucloud/https/encrypt/login/login.do";
    // 注销
    public static final String URL_SKYWIFI_USER_LOGOUT = "/ucloud/https/encrypt/login/logout.do";
    public static final String URL_SKYWIFI_USER_INFO = "/ucloud/https/encrypt/userinfo/getuserinfo.do";
    public static final String URL_SKYWIFI_USER_FIND_PASSWORD = "/ucloud/https/encrypt/pwd/find_password.do";
    // 上传头像
    public static final String URL_SKYWIFI_USER_PORTRAIT_UPLOAD = "/ucloud/user/portrait/upload_portrait.do";
    public static final String URL_SKYWIFI_USER_PORTRAIT_DOWNLOAD = "/ucloud/user/portrait/download_portrait.do";
    // 更新用户昵称
    public static final String URL_SKYWIFI_UPDATE_NICKNAME = "/ucloud/https/encrypt/userinfo/updateuserinfo.do";
    // 获取验证码
    public static final String URL_SKYWIFI_GET_CODE_PICTURE = "/ucloud/randImage/code.do";
    // 发送短信验证
    public static final String URL_SKYWIFI_USER_GET_MESSAGE_CODE = "/ucloud/https/encrypt/vcode/get_verify_code.do";
    public static final String URL_SKYWIFI_USER_LISTUSER = "/ucloud/https/encrypt/user/listuser/list.do";
    // 解绑路由器。
    public static final String URL_SKYWIFI_USER_UNBIND = "/ucloud/https/encrypt/user/bind/unbind.do";
    // 绑定路由器。
    public static final String URL_SKYWIFI_USER_RELATE_DEVICE = "ucloud/https/encrypt/user/bind/relate.do";
    // 获取路由器绑定列表。
    public static final String URL_SKYWIFI_USER_GET_BIND_LISTDEVICE = "ucloud/https/encrypt/user/bind/router_list.do";

    public static final String URL_SKYWIFI_DOWNLOAD_ROUTER_ICON = "/ucloud/router/download_routerpic.do";

    // 云端云服务列表请求，应用包名。
    public static final String URL_DOWN_LOAD_APP_LIST = "/appmgt/uclient/app_list.do";
    /**
     * Ends with the query key and an equals sign, so the caller appends the logo id directly to
     * complete the address.
     */
    public static final String URL_DOWN_LOAD_APP_LOGO = "/appmgt/uclient/app_logo_download.do?logo_uid=";
    // 上传某一个文件
    public static final int UPLOAD_FILE = 0;

    // 上传缩略图
    public static final int UPLOAD_THUMB = 1;

    // 缩略图宽度和高度
    public static final int PHOTO_THUMB_SIZE = 180;

    // 相册缩略图宽度和高度
    public static final int ALBUM_THUMB_SIZE = 350;

    // 动态缩略图高度
    public static final int PHOTO_THUMB_SIZE_240 = 240;

    // 视频时间范围
    public static final int VIDEO_THUMB_POSRANGE = 20000;

    // 视频最开始时间位置
    public static final int VIDEO_THUMB_MINPOS = 5000;

    /**
     * Firmware download start, progress query and cancel form one group and are used against the
     * same download.
     */
    public static final String METHOD_ROM_DOWNLOAD = "fw_download";

    public static final String METHOD_ROUTER_BASE_INFO = "router_base_info";

    public static final String METHOD_ROM_DOWNLOAD_PROGRESS = "fw_download_progress";

    public static final String METHOD_ROM_DOWNLOAD_CANCEL = "cancel_fw_download";

    public static final String METHOD_SET_BLACK_LIST = "set_blacklist";

    public static final String METHOD_SET_GUEST_WIFI = "set_guest_wifi";

    public static final String METHOD_GET_BLACK_LIST = "get_blacklist";

    public static final String METHOD_GET_GUEST_WIFI = "get_guest_wifi";

    public static final String METHOD_FIND_PASSWORD = "find_password";

    public static final String METHOD_ADMIN_PASSWORD_CHANGE = "admin_passwd_change";

    // 应用设置创建同步进度
    public static final String METHOD_APP_SETUP_PROGRESS = "app_setup_progress";
    public static final String METHOD_APP_DOWNLOAD = "app_download";
    // 取消应用远程下载
    public static final String METHOD_CANCEL_APP_DOWNLOAD = "cancel_app_download";

    /**
     * Has no initializer, so it holds 0 until some code assigns it; it is shared across the
     * process like the other mutable statics.
     */
    public static int HTTP_SERVER_PORT;
    // 路由器服务api 端口
    public static int ROUTER_PORT = 1025;

    public static final String METHOD_GET_HEALTH_MODE = "get_health_mode";

    // 设置路由器的健康模式
    public static final String METHOD_HEALTH_MODE_SET = "health_mode_set";

    /**
     * Has the same text as the last segment of URL_SKYWIFI_UPDATE_NICKNAME's path, minus ".do".
     */
    public static final String METHOD_UPDATE_NICK_NAME = "updateuserinfo";

    public static final String METHOD_GET_FIRMWARE_INFO = "get_firmware_info";

    public static final String METHOD_FILELIST = "filelist";

    public static final String METHOD_CHECK_SPEED = "check_speed";

    // 获取led当前状态。
    public static final String METHOD_GET_LED_STATUS = "get_led_status";

    // 修改led灯状态。
    public static final String METHOD_LED_CONTROL = "led_control";
    // 设置定时重启
    public static final String METHOD_SET_TIME_RESTART = "set_restart_time";
    // 获取定时重启时间。
    public static final String METHOD_GET_TIME_RESTART_INFO = "get_restart_time";
    // nettype_detect 探测下全局网络类型
    public static final String METHOD_GET_NETTYPE_DETECT = "nettype_detect";
    // 获取流媒体数据
    public static final String METHOD_GET_STREAMURL = "get_streamurl";
    /**
     * Listing counterpart to METHOD_GET_STREAMURL, which fetches the stream address.
     */
    public static final String METHOD_STREAMLIST = "streamlist";

    // 获取message code
    public static final String METHOD_GET_MESSAGE_CODE = "get_message_code";

}
