/*
 * Holds the app's shared constants: resource id arrays, storage path fragments, timing and paging
 * numbers, intent and broadcast name strings, and request codes, grouped into nested classes.
 * Three pairs of arrays are kept position-matched: MenuIcon with MenuName, image with the names
 * getSharePlatform returns, and mItemImgs with mItemTexts. The label side of each pair is built
 * from LanguageUtil texts only when its method runs. A caller must therefore run getMenuName or
 * getUserControlItems before reading MenuName, mItemTexts or mItemImgs, which stay null until
 * then. Running the method again after a language switch rebuilds that array with the new texts.
 */
package com.fennovel.app.common;

import android.os.Environment;

import com.fennovel.app.R;

import java.io.File;

/**
 * Description : 常量
 */
public final class C {
    private static LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    /**
     * Ten icons; index i is labelled by MenuName[i], so adding, removing or reordering an icon
     * needs the same change in getMenuName.
     */
    public static final int[] MenuIcon = {    R.drawable.common_commond,
            R.drawable.common_navigation,
            R.drawable.common_fence,
            R.drawable.common_alarm,
            R.drawable.common_info,
            R.drawable.common_redio,
            R.drawable.common_controller,
            R.drawable.common_share,
            R.drawable.common_vehicle_condition,
            R.drawable.common_remote_control,
            };
    /**
     * Labels of MenuIcon, position for position; the device pages dispatch a menu tap on the label,
     * so the first seven are the language texts they compare with. Filled only by getMenuName(),
     * which the device pages call as they build their menu, so C may load before the texts do.
     */
    public static String[] MenuName;
    /**
     * Six share icons, matched by position to the six names getSharePlatform returns; "QQ" at
     * index 2 pairs with share_qq.
     */
    public static int[] image = {
            R.drawable.share_wechat,
            R.drawable.share_friend,
            R.drawable.share_qq,
            R.drawable.share_qzone,
            R.drawable.share_weibo,
            R.drawable.share_copy
    };
    /**
     * Resolved once, when C is loaded, as an absolute path under external storage that ends in a
     * separator, so a file name can be appended directly.
     */
    public final static String MEDIA_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "tuqiang" + File.separator + "media" + File.separator;
    /**
     * Unlike MEDIA_PATH, these three are relative: they start and end with a separator but carry
     * no root, so a caller prefixes a base directory; with "/" as separator this one reads
     * /tuqiang/voice/.
     */
    public final static String FILE_PATH = File.separator + "tuqiang" + File.separator + "voice" + File.separator;
    public final static String CACHE_PATH = File.separator + "tuqiang" + File.separator + "image" + File.separator;
    public final static String ADS_PATH = File.separator + "tuqiang" + File.separator + "ads" + File.separator;
    /**
     * Null until getUserControlItems runs; afterwards mItemTexts[i] labels mItemImgs[i], and both
     * hold four or five entries.
     */
    public static String[] mItemTexts;
    public static int[] mItemImgs;
    /**
     * Plain numeric settings with no behaviour; PAGESIZEALL is far above PAGESIZE, and TRACE_TIME
     * is the only long among them.
     */
    public final static class invariant {
        public static final int PHONE_RESOLUTION_720 = 720;
        public static final int PAGESIZE = 10;
        public static final int PAGESIZEALL = 100000;
        public static final int REQUEST_CODE_1 = 1;
        public static final int REQUEST_CODE_2 = 2;
        public static final int GET_ADDRESS_DELAYED = 10000;
        public static final int PLAY_TRACK_DELAYED = 80;
        public static final int PLAY_TRACK_POINT_DELAYED = 1000;
        public static final int TRACK_DELAYED = 5000;
        public static final int REFRESH_DELAYED = 15;
        public static final int MOVE_DELAYED = 30000;
        public static final long TRACE_TIME = 10000;
        public static final int DEVICE_CONDITION = 2;
        public static final int APP_TYPE = 0;
    }

    /**
     * Path fragments rather than full paths: LANGUNAGE starts with a slash, so HOME + LANGUNAGE
     * gives /jimi/tuqing/language.
     */
    public final static class dir {
        /**
         * HOME DIR
         */
        public static final String HOME = "/jimi/tuqing";
        public static final String LANGUNAGE = "/language";
    }

    /**
     * Only string constants; the five API_ entries share the api_ prefix, and the groups below
     * them carry camel-case values.
     */
    public final static class ExtraName {
        public static final String API_CALLER = "api_caller";
        public static final String API_FLAG = "api_flag";
        public static final String API_DATA = "api_data";
        public static final String API_FAILURE_RSP = "api_failure_rsp";
        public static final String API_FAILURE_STATUSCODE = "api_failure_statusCode";

        public static final String CANCLE_DEFENCE = "cancelDefence";
        public static final String SET_DEFENCE = "setDefence";
        public static final String FIND_CAR = "findCar";

        public static final String INTER_POWER = "interruptOilAndElect";
        public static final String RE_POWER = "recoveryOilAndElect";

        public static final String API_GET_POWER_VALUE = "powerValue";
    }

    /**
     * Action and class-name strings plus cache and proxy settings; getSuccessFlag and
     * getFailureFlag derive per-API names from API_SUCCESS and API_FAILURE.
     */
    public final static class message {

        /**
         * The two differ only in their last segment, so the names built from them differ even for
         * the same apiFlag.
         */
        public final static String API_SUCCESS = "com.fennovel.app.service.AssistProcessService.API_SUCCESS";
        public final static String API_FAILURE = "com.fennovel.app.service.AssistProcessService.API_FAILURE";

        /**
         * These values follow the com.fennovel.app class paths, so moving one of those classes means
         * updating its string as well.
         */
        public final static String NETWORK_RECIVER = "com.fennovel.app.reciver.Networkreciver";

        public final static String SERVICEAPI_PACKGENAME = "com.fennovel.app.protocol.ServiceApi";

        public final static String CONNECTSERVICE_PACKGENAME = "com.fennovel.app.protocol.ConnectServiceImpl";

        public final static String ROCESS_ASSISTSERVICE_NAME = "com.fennovel.app.service.AssistProcessService";
        public final static String ROCESS_AUXILIARYSERVICE_NAME = "com.fennovel.app.service.AuxiliaryProcessService";

        /**
         * Holds the same text as ROCESS_ASSISTSERVICE_NAME and the prefix of API_SUCCESS and
         * API_FAILURE; each is a separate literal, so changing one leaves the others as they were.
         */
        public final static String ASSISTPROCESSSERVICE_PACKGENAME = "com.fennovel.app.service.AssistProcessService";

        public final static String ASSISTPROCESS_BINDCODE = "assistprocess_bindcode";

        public final static String PUSH_FLAG = "com.fennovel.app.modules.message.push.PushReceiver";
        /***
         * 友盟推送
         */
        public final static String PUSH_FLAG_UMENG_GET_MSG = "com.fennovel.app.modules.message.push.get.msg";
        /***
         * 华为推送tolen
         */
        public final static String PUSH_FLAG_HUAWEI_GET_TOLEN = "com.fennovel.app.modules.message.push.huaiwei.get.token";

        /***
         * 极光推送
         */
        public final static String JUPSH_FLAG = "com.fennovel.app.modules.message.jpush.JPushReceiver";

        public final static String RELOGIN_ERRO = "relogin_erro";
        public static final int ASSISTPROCESS_NET = 0;//正在使用的进程
        public final static int ASSISTPROCESS_BACKUP = 1;//备用的进程

        /**
         * Cache-Control value for a request that accepts only a cached response, allowed to be up
         * to 86400 seconds stale; that is the same day as CACHE_STALE_SEC, but written as a
         * literal, so it does not follow changes to that constant.
         */
        public static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=86400";//缓存

        /**
         * max-age=0 makes any stored response count as stale, so the response has to come from the
         * network.
         */
        public static final String CACHE_CONTROL_NETWORK = "max-age=0";//网络

        /**
         * 60 * 60 * 24 = 86400 seconds, computed in int and widened to long.
         */
        public static final long CACHE_STALE_SEC = 60 * 60 * 24;//缓存时间

        public static final int SETVICELIST_MAXNUM = 100;

        public static final String SERVICEPROX_METHOD_FLG_GET = "GET";

        public static final String SERVICEPROX_METHOD_FLG_FIEL = "fiel";

        public static final String SERVICEPROX_METHOD_FLG_CONNECT = "connect";

        /**
         * Both constants hold the same "/api" string; changing one does not change the other.
         */
        public final static String CONNECTSETVICEIMPL_REG = "/api";

        public final static String CONNECTSETVICEIMPL_CONNECT = "/api";

        public final static String SERVICEPROX_CONTACT_METHOD = "onBind";

        public static final String SERVICEPROX_METHOD_FLG_DYNAMICURL = "DynamicUrl";//DynamicUrl获取链接

        public static final String SERVICEPROX_METHOD_FLG_REG = "reg";

        public static final String ENVENT_BUS_FLAG_WEI_CHART_PAY = "envent_bus_flag_wei_chart_pay";

        /**
         * Builds a per-API action name: apiFlag "x" gives
         * "x_com.fennovel.app.service.AssistProcessService.API_SUCCESS". A null apiFlag becomes
         * "null_..." through string concatenation rather than throwing.
         */
        public static String getSuccessFlag(String apiFlag) {
            return apiFlag + "_" + API_SUCCESS;
        }

        /**
         * Same shape as getSuccessFlag but with API_FAILURE: apiFlag "x" gives
         * "x_com.fennovel.app.service.AssistProcessService.API_FAILURE", so the success and
         * failure names for one apiFlag never collide.
         */
        public static String getFailureFlag(String apiFlag) {
            return apiFlag + "_" + API_FAILURE;
        }
    }

    /**
     * Several names here share one string: ACTION_IMEI and IMEI_KEY are both "imei",
     * ACTION_DEVICENAME and DEVICENAME_KEY are both "devicename", and ACTION_DEVICE and DEVICE_KEY
     * are both "device", so either name gives the same key. The int request and type codes, from
     * 21 to 49, are all distinct from each other.
     */
    public static final class key {
        public static final int FINSH_KNAPSACKMAINACTIVITY_REQUEST_CODE = 34;
        public static final int FINSH_MIRRORACTIVITY_REQUEST_CODE = 35;
        public static final String ACTION_IMEIS = "imeis";
        public static final String ACTION_IMEI = "imei";
        public static final String ACTION_LAT = "lat";
        public static final String ACTION_LNG = "lng";
        public static final String ACTION_STATUS = "Status";
        public static final String ACTION_ISOBD = "isobd";
        public static final String ACTION_TRIPFLAG = "tripflag";
        public static final String ACTION_ALARM = "alarm";
        public static final String ACTION_LATLNG = "latlng";
        public static final String ACTION_SCORE = "score";
        public static final String ACTION_GEOBEAN = "geobean";
        public static final String ACTION_NICKNAME = "nickname";
        public static final String ACTION_CANCLE_IMEIS = "cancle_imeis";
        public static final String ACTION_USERID = "userid";
        public static final String ACTION_ICON = "icon";
        public static final String ACTION_DEVICENAME = "devicename";
        public static final String ACTION_SEGMENT = "segment";
        public static final String ACTION_SPEEDTYPE = "speedType";
        public static final String ACTION_ARRAYLIST = "arraylist";
        public static final String ACTION_DEVICE = "device";
        public static final String ACTION_URL = "mUrl";
        public static final String ACTION_ACTIVATIONFLAG = "ActivationFlag";
        public static final String ACTION_EXPIREFLAG = "ExpireFlag";
        public static final int TYPE_PHOTOGRAPH = 36;
        public static final int TYPE_VIDEOTAPE = 37;
        public static final String MIRROR_VIDEO_TIME = "video_time";
        public static final String MIRROR_CAMERA_TYPE = "camera_type";
        public static final String DEVICENAME_KEY = "devicename";
        /**
         * These labels are fixed Chinese literals, not LanguageUtil texts.
         * KNAPSACK_TRACK_FLOW_RECHARGE and KNAPSACK_PAY are both "充值", and KNAPSACK_WEILAN equals
         * HOU_SHI_JING_WEILAN, so a comparison on the text cannot tell such pairs apart.
         */
        public final static String KNAPSACK_FAMILY_NUMBER = "SOS";
        public static final String KNAPSACK_MEDIA_SYNC = "媒体同步";
        public static final String KNAPSACK_MEDIA_LOCAL = "媒体库";
        public static final String KNAPSACK_WEILAN = "围栏";
        public static final String KNAPSACK_VIDEO_CAMERA = "拍照/视频";
        public static final String KNAPSACK_TRACK = "追踪";
        public static final String KNAPSACK_TRACK_FLOW_RECHARGE = "充值";
        public static final String KNAPSACK_TRAJECTORY = "轨迹";
        public static final String KNAPSACK_NAVIGATION = "导航";
        public static final String KNAPSACK_NAVIGATION_TRACKING = "导航寻人";
        public static final String KNAPSACK_NAVIGATION_BY_CAR = "导航寻车";
        public static final String KNAPSACK_SHARE = "分享";
        public static final String KNAPSACK_MORE = "更多";
        public static final String KNAPSACK_RENEW_PLATFORM = "平台续费";
        public static final String KNAPSACK_REAL_TIME = "实时视频";
        public static final String KNAPSACK_PAY = "充值";
        public static final String KNAPSACK_SKIN = "主题皮肤";
        public static final String KNAPSACK_NETWORK_SETTING = "网络设置";

        public final static String KNAPSACK_ZHILIN = "指令";
        public final static String KNAPSACK_KONGZHITAI = "控制台";
        public final static String KNAPSACK_LUYING = "录音";
        public static final String KNAPSACK_MENU_CAMERA = "拍照";
        public static final String KNAPSACK_MENU_VIDEO = "视频";
        public final static String KNAPSACK_ADDRESS_SHARE = "分享位置";
        public final static String KNAPSACK_LOVE = "关爱提醒";

        public static final String NO_SHOW_RIGHT_BUTTON = "noshowrightbutton";
        public static final String HOU_SHI_JING_NAVIGATION_BY_CAR = "一键寻车";
        public static final String HOU_SHI_JING_WEILAN = "围栏";
        public static final String PICKTYPE = "pickType";
        public static final int ELDERLY_BIRTHDAY_REQUEST_CODE = 21;
        public static final int ELDERLY_MORE_REQUEST_CODE = 22;
        public static final String USERNAME_KEY = "username";
        public static final String PHOTOFLAG_KEY = "photoFlag";
        public static final String LAG_KEY = "lag";
        public static final String LNG_KEY = "lng";
        public static final String CAMERAFLAG_KEY = "cameraFlag";
        public static final String TRIPFLAG_KEY = "tripflag";
        public static final String DEVICESTATUS_KEY = "devicestatus";
        public static final String IMEI_KEY = "imei";
        public static final String ISPHOTOFLAG_KEY = "isphoto";
        public static final int KNAPSACK_MODIFY_DEVICE_NAME_REQUEST_CODE = 23;
        public static final String VIDEOFLAG_KEY = "videoFlag";
        public static final int ELDERLY_TERMINAL_REQUEST_CODE = 32;
        public static final String DEVICE_KEY = "device";
        public static final String ICON_KEY = "icon";
        public static final int KNAPSACK_MODIFY_TERMINAL_NUM_REQUEST_CODE = 33;
        public static final String SEGMENT_KEY = "segment";
        public static final int MIRROR_MODIFY_DEVICE_NAME_REQUEST_CODE = 24;
        public static final int MIRROR_VIDEO_TIME_PICK_REQUEST_CODE = 25;
        public static final String TOP_TITLE = "top_title";
        public static final String CANSWITCHCAMERA = "canSwitchCamera";
        public static final String IMEI_UUID = "uuid";
        public static final int TUQIANG_MODIFY_DEVICERNAME_REQUEST_CODE = 38;
        public static final int TUQIANG_MODIFY_DEVICENUMBER_REQUEST_CODE = 39;
        public static final int TUQIANG_MODIFY_SELECT_ICON_REQUEST_CODE = 40;
        public static final int TYPE_EDIT_FENCE = 41;
        public static final int TYPE_ADD_FENCE = 48;
        public static final String CAMER_FLAG = "camer_flag";
        public static final int TUQIANG_DETAIL_PHONE_REQUEST_CODE = 49;

        /**
         * jimihttpcrypto的appkey secret
         */
        public static final String JIMIHTTPCRYPTO_APPKEY = "YOUR_APP_KEY";
        public static final String JIMIHTTPCRYPTO_SECRET = "YOUR_APP_SECRET";
    }

    /**
     * Builds a new six-name array on each call, looked up in the current language, so index i
     * names image[i]; "QQ" is the one literal and stays the same in every language.
     */
    public static String[] getSharePlatform(){

        String[] name = {
                LanguageUtil.getInstance().getString("wechat"),
                LanguageUtil.getInstance().getString("friend"),
                "QQ",
                LanguageUtil.getInstance().getString("qzone"),
                LanguageUtil.getInstance().getString("weibo"),
                LanguageUtil.getInstance().getString("copy")
        };
        return name;
    }
    /** Writes into MenuName instead of returning, with the language texts of the moment. */
    public static void getMenuName(){
        // The last three labels are literals rather than lookups, so they stay in Chinese whatever
        // the language; "分享" equals key.KNAPSACK_SHARE.
        MenuName = new String[]{
                LanguageUtil.getInstance().getString("common_commond"),
                LanguageUtil.getInstance().getString("common_search"),
                LanguageUtil.getInstance().getString("common_fence"),
                LanguageUtil.getInstance().getString("common_alarm"),
                LanguageUtil.getInstance().getString("common_info"),
                LanguageUtil.getInstance().getString("common_redio"),
                LanguageUtil.getInstance().getString("common_controller"),
                "分享", "车况", "远程控制"
        };
    }
    /**
     * Replaces both mItemTexts and mItemImgs on each call. true gives five entries, with the fence
     * text at index 1; false leaves the fence out and gives four. Texts come from the current
     * language; images are fixed drawables.
     */
    public static void getUserControlItems(boolean result){
        if(result){
            mItemTexts = new String[]{
                    LanguageUtil.getInstance().getString("main_list_commond"),
                    LanguageUtil.getInstance().getString("common_fence"),
                    LanguageUtil.getInstance().getString("common_trace"),
                    LanguageUtil.getInstance().getString("common_track"),
                    LanguageUtil.getInstance().getString("common_alarm")
            };

            // Images follow the texts by position: the item_2 background sits opposite the fence
            // text at index 1.
            mItemImgs  = new int[]{ R.drawable.device_circlemenu_bg_item_5_bg,
                    R.drawable.device_circlemenu_bg_item_2_bg,
                    R.drawable.device_circlemenu_bg_item_3_bg,
                    R.drawable.device_circlemenu_bg_item_4_bg,
                    R.drawable.device_circlemenu_bg_item_1_bg
            };
        }else {
            // The same list without the fence entry; trace moves to index 1 and keeps its item_3
            // background, so mItemImgs[1] is item_3 here.
            mItemTexts = new String[]{
                    LanguageUtil.getInstance().getString("main_list_commond"),
                    LanguageUtil.getInstance().getString("common_trace"),
                    LanguageUtil.getInstance().getString("common_track"),
                    LanguageUtil.getInstance().getString("common_alarm")
            };

            mItemImgs  = new int[]{ R.drawable.device_circlemenu_bg_item_5_bg,
                    R.drawable.device_circlemenu_bg_item_3_bg,
                    R.drawable.device_circlemenu_bg_item_4_bg,
                    R.drawable.device_circlemenu_bg_item_1_bg
            };
        }



    }
}
