/*
 * Shared constants: the root path and integer identifiers for menu actions such as sort, share,
 * copy, paste, move, new file or folder and cloud transfer.
 */
package com.fenvilin.smart.fileexplorer;

public abstract class GlobalConsts {

    public static final String ROOT_PATH = "/";

    /**
     * Each identifier is distinct, so a switch on the selected menu id can tell the actions apart;
     * a new entry needs a value not already used here.
     */
    public static final int MENU_SEARCH = 1;
    public static final int MENU_SORT = 3;

    public static final int MENU_SEND = 7;
    public static final int MENU_RENAME = 8;
    public static final int MENU_DELETE = 9;
    public static final int MENU_INFO =10;

    public static final int MENU_SORT_NAME = 11;
    public static final int MENU_SORT_SIZE = 12;
    public static final int MENU_SORT_DATE = 13;
    public static final int MENU_SORT_TYPE = 14;

    public static final int MENU_REFRESH = 15;
    public static final int MENU_SELECTALL = 16;
    public static final int MENU_SETTING = 17;
    public static final int MENU_EXIT = 18;

    public static final int MENU_SHARE_SINA_WEIBO = 19;
    public static final int MENU_SHARE_QQ_WEIBO = 20;
    public static final int MENU_SHARE_QQ_WEIXUN = 21;

    //云盘
    public static final int MENU_DOWN_TO_LOCAL=97;//下载到本地
    public static final int MENU_UP_TO_ROUTER=98;//上传到路由

    public static final int MENU_NEW_FILE = 99;
    public static final int MENU_NEW_FOLDER = 100;

    //收藏
    public static final int MENU_FAVORITE = 101;
    public static final int MENU_COPY = 104;
    public static final int MENU_PASTE = 105;
    public static final int MENU_MOVE = 106;

}
