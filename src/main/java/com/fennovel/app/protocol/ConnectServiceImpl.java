/*
 * Static entry points that turn a parameter map into a request URL and run it through the Retrofit
 * IConnectServiceApi on an RxJava pipeline. Each public method picks one service call and passes
 * the resulting Observable to setSubscribe. setSubscribe does the network work off the main thread
 * and delivers results to the given Observer on the Android main thread. getApi builds the query
 * string used by connect, GET and reg, and by the log line in fiel.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.utils.Constant;

import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConnectServiceImpl extends RetrofitUtils{

    public final static String TAG = "Api";
    /**
     * Created once when the class loads, from the Retrofit instance cached by RetrofitUtils. Its
     * base URL is therefore fixed by Constant.API_HOST at that moment.
     */
    protected static final IConnectServiceApi service = getRetrofit().create(IConnectServiceApi.class);

    /**
     * 普通请求
     * @param pMap
     * @param observer
     */
    public static void connect(Map<String, String> pMap, Observer observer) {
        String url;
        if(Constant.API_HOST!=Constant.TEST_HOST){
            url = Constant.API_HOST + "/api".replace("/", "")+getApi(pMap);
        }else {
            url = Constant.API_HOST + "/api"+getApi(pMap);
        }
        // connect and GET build the URL the same way; they differ only in the service method they
        // call.
        setSubscribe(service.connect(url), observer);
    }

    /**
     * get请求方式
     * @param pMap
     * @param observer
     */
    public static void GET(Map<String, String> pMap, Observer observer) {
        String url;
        if(Constant.API_HOST!=Constant.TEST_HOST){
            url = Constant.API_HOST + "/api".replace("/", "")+getApi(pMap);
        }else {
            url = Constant.API_HOST + "/api"+getApi(pMap);
        }
        setSubscribe(service.connectGet(url), observer);
    }

    /**
     * 使用reg的终端
     * @param pMap
     * @param observer
     */
    public static void reg(Map<String, String> pMap, Observer observer) {
        // reg always places "/api" between the host and the query string.
        String url = Constant.API_HOST + "/api"+getApi(pMap);
        setSubscribe(service.connect(url), observer);
    }

    /**
     * 通用接口，传url
     * @param pMap
     * @param observer
     */
    public static void DynamicUrl(Map<String, String> pMap, Observer observer){
        // The map's "url" entry is used as the whole request address, and no other entries are
        // sent.
        setSubscribe(service.connect(pMap.get("url")), observer);

    }

    /**
     * 使用后台协议接口
     * @param pMap
     * @param observer
     */
    public static void fiel(Map<String, String> pMap, Observer observer){
        LogUtil.e(TAG, Constant.API_HOST + "/api"+getApi(pMap));
        // The logged URL is only for the log; the map itself is what service.fiel receives.
        setSubscribe(service.fiel(pMap),observer);
    }

    /**
     * 下载文件
     * @param fileUrl
     * @param observer
     */
    public static void downloadFile(String fileUrl,Observer observer){
        setSubscribe(service.download(fileUrl),observer);
    }

    /**
     * 版本更新
     * @param plat
     * @param versionCode
     * @param appName
     */
    public static void getNewFunction(String plat,String versionCode,String appName, Observer observer){
        setSubscribe(service.newFunction(plat,versionCode,appName),observer);
    }

    /**
     * Builds "?" followed by key=value pairs in map iteration order, joined by "&", with values
     * appended as given. For example {a=1, b=2} gives "?a=1&b=2" and an empty map gives "?". The
     * counter i keeps "&" off the last pair.
     */
    public static String getApi(Map<String, String> pMap){
        StringBuilder vBuilder = new StringBuilder();
        vBuilder.append("?");
        int i = 0;
        for(Map.Entry<String, String> entry : pMap.entrySet()){
            vBuilder.append(entry.getKey());
            vBuilder.append("=");
            vBuilder.append(entry.getValue());
            if(i<pMap.size()-1){
                vBuilder.append("&");
            }
            i++;
        }
        return vBuilder.toString();
    }

    /**
     * RxJava添加线程，订阅，执行！
     */
    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer) {
        // The request is subscribed on a background scheduler so it runs off the main thread.
        // observeOn sends onNext, onError and onCompleted to the main thread so observers can
        // update views.
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
