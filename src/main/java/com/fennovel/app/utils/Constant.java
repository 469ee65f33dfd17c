/*
 * Holds the app's shared configuration: server and test hosts, download and share links, notice
 * and advertisement pages, app identifiers, the map type and Intent keys.
 */
package com.fennovel.app.utils;

/**
 * 常量
 */

public class Constant {
    /**
     * Not final, so any code may reassign this host at runtime, for example to TEST_HOST, and
     * readers see whatever value was set last.
     */
    public static String API_HOST = "http://app.tracker-cloud.example/";

    public static String TEST_HOST = "http://10.0.15.105:8874/";

    public static String UPDATE_PATH = "http://down.tracker-cloud.example/";
    public static final String LANGUAGE_PATH = "http://down.tracker-cloud.example/";

    public static String SHARE_API_HOST = "http://fk.gps-portal.example/";
    public static String SHARE_TEST_HOST = "http://share-test.tracker-cloud.example/";
    public static String IMG_HOST = "http://statics.fleet-portal.example/";
    public static String IMG_HOST_TEST = "http://oe9dzr7yi.bkt.clouddn.com/";

    public static String SHARE_URL = "https://www.pgyer.com/+9";
    public static String ICON_HOST = "http://o7ofi5uz3.bkt.clouddn.com/";

    public static String SHARE_TRACK_URL = "http://share.fleet-portal.example";

    public static final String AGREEMENT_PATH = "http://app.fleet-portal.example/api/share?ver=2&method=traceAgreement";

    /**
     * Default language code; it is final, unlike the host fields, so it cannot change at runtime.
     */
    public static final String DEFAUL_LANGUAGE = "zh_ALL";

    /**
     * 系统公告详情页面
     */
    public static final String SYSTEM_NOTICE_TEST = "http://172.16.0.116:8691/download/notice?action=GET";

    /**
     * Release counterpart of SYSTEM_NOTICE_TEST: both carry the same path and query, and only the
     * host differs.
     */
    public static final String SYSTEM_NOTICE_RLEASE = "http://203.0.113.10:9080/download/notice?action=GET";

    /**
     * 广告轮播页面
     */
    public static final boolean SHOW_ADVERTISEMENT = false;

    public static final String ADVERTISEMENT_PATH_TEST = "http://172.16.0.116:9777/ad/";


    public static String ADVERTISEMENT_PATH = "http://ads.fleet-portal.example/ad/";

    public static final String AD_APPNAME = "tuqiang";

    public static final String APP_NAME = "tuqiang";

    /**
     * Kept as a String, so comparisons against it must use string equality, not numbers.
     */
    public static final String APP_TYPE = "1";

    public static final String APP_TYPE_YUNCHE = "YUNCHE";

    public static final String VER = "1";

    //商品列表
    public static final String GOODS_LIST_PATH_TEST = "http://mall-test.tracker-cloud.example";

    public static String GOODS_LIST_PATH = "https://shop.tracker-cloud.example";

    /**
     * 语音包地址
     */
    public static final String LANGUAGE_PATH_TEST = "http://download.tracker-cloud.example/";


    /**
     * 地图类型
     */
    public static String MAP_TYPE = "baidu";


    public static String MEATHD_NAME = "trackDevice";

    /**
     * 升级地址
     */
    public static final String UPDATE_PATH_TEST = "http://download-test.tracker-cloud.example/";

    public static final String BAI_DU_TTS_APP_ID = "YOUR_BAIDU_TTS_APP_ID";


    /**
     * Intent传递参数常量
     */
    public static final String EXTRA_ACTIVITY = "EXTRA_ACTIVITY";

    //微信支付appId
    public static final String WEIXIN_PAY_APPID = "YOUR_WEIXIN_PAY_APPID";

    public static final String EDITION_TYPE = "2";

}
