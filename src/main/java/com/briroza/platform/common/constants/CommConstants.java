package com.briroza.platform.common.constants;

import android.os.Environment;

import com.briroza.platform.common.entities.LoginInfo;

/**
 * Every server URL is built from the server code that the user entered ("ip"), see setServer.
 */
public class CommConstants {
    public static boolean IS_RUNNING = false;
    public static boolean isLogin = false;
    public static boolean IS_LOGIN_EOP_SERVER = false;
    public static boolean isGestureOK = false;
    public static boolean IS_DELETE_MAIL_DB = false;
    public static boolean isMailChecked = false;
    /** Set once the signed-in user's followed contacts ("attentionPO") have come from the server. */
    public static boolean GET_ATTENTION_FINISH = false;
    public static String APPVERSION = "";
    public static String PHONEBRAND = "";
    public static String PHONEVERSION = "";
    public static LoginInfo loginConfig = new LoginInfo();

    public static final String FEMALE = "female";
    public static final String MAN = "male";

    public static String SD_CARD, SD_DOWNLOAD, SD_DATA_PIC, SD_DATA_VIDEO, SD_DATA_FILE, SD_CARD_IMPICTURES;

    public static String HTTP_API_URL, URL_EOP_API, URL_DOWN, URL_LOADING_MSG, URL_DELTA_ORG_LIST,
            URL_FULL_ORG_LIST, URL_LOGIN_VERIFY, URL_INIT_CONFIG, URL_CHECK_TOKEN, URL_SKIN, URL_APP_VERSION, URL_ATTENTION;

    public static void initPaths() {
        SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EOP/";
        SD_DOWNLOAD = SD_CARD + "download/";
        SD_DATA_PIC = SD_CARD + "pic/";
        SD_DATA_VIDEO = SD_CARD + "video/";
        SD_DATA_FILE = SD_CARD + "file/";
        SD_CARD_IMPICTURES = SD_CARD + "impictures/";
    }

    /** ip is "host:port", with or without its scheme. */
    public static void setServer(String ip) {
        HTTP_API_URL = ip.startsWith("http") ? ip : "http://" + ip;
        URL_EOP_API = HTTP_API_URL + "/";
        URL_DOWN = HTTP_API_URL + "/download/";
        URL_LOADING_MSG = HTTP_API_URL + "/service/loading/app";
        URL_DELTA_ORG_LIST = HTTP_API_URL + "/p/api/org/delta/";
        URL_FULL_ORG_LIST = HTTP_API_URL + "/p/api/org/full";
        URL_LOGIN_VERIFY = HTTP_API_URL + "/auth/login";
        URL_INIT_CONFIG = HTTP_API_URL + "/p/api/init/config";
        URL_CHECK_TOKEN = HTTP_API_URL + "/auth/token/check";
        URL_SKIN = HTTP_API_URL + "/service/skin/app";
        URL_APP_VERSION = HTTP_API_URL + "/app-version/android";
        URL_ATTENTION = HTTP_API_URL + "/p/api/contacts/attention";
    }
}
