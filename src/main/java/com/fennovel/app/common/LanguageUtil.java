/*
 * Loads the app's localized strings into a static key-to-text map and serves them by key. loading
 * first asks a server, via requestWeb, for the current language file's URL and hash. It then
 * reuses a cached file whose hash matches, or downloads and verifies a new one, loads it and
 * prunes older files that share its name prefix. Any failure on that path falls back to
 * initDataforLocate, which loads a cached file for the device language or else a bundled default
 * asset. Because the map is static and shared by the singleton and the static methods, setInstance
 * and reInitInstance change what getString returns for every caller.
 */
package com.fennovel.app.common;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/**
 * @description 多语言管理类
 */
public class LanguageUtil {
    /**
     * Only holds the object that loading and getString are called on; the loaded text lives in the
     * static map, not here.
     */
    private static LanguageUtil mInstance;//实体
    /**
     * Null until a load succeeds or setInstance runs; isInit and getString rely on that to tell
     * whether text is available.
     */
    private static Map<String, String> mLanguageData;//多语言储存map
    public static final String DEFAULTMESSAGE = "****";//默认文字标识
    public static final String DEFAULTMESSAGE2 = "文字加载失败,可退出重试"; //退出重启默认文字
    /**
     * Set by requestWeb from the response data before it reports success; loading derives the
     * cache file name from it.
     */
    private String mFileUrl;//文件的地址
    /**
     * Expected hash of that file, read from the top-level "hash" field of the same response and
     * compared with the qiniu Etag of local copies.
     */
    private String mHash;//文件的hash

    /**
     * Created on the first call and reused afterwards; the null check is not synchronized.
     */
    public static LanguageUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LanguageUtil();
        }
        return mInstance;
    }

    /**
     * 初始化储存多语言
     * 首先会联网获取语言文件地址，本地已有该文件则直接加载，否则下载，
     * 下载并校验成功后删除同前缀的旧语言文件，
     * 如果获取或下载失败，则加载本地语言包
     */
    public void loading(final ILoadingLanguageListener pListener) {
        File vFile;//获取缓存的路径
        // When the platform returns no external cache directory, the app's external cache path is
        // built by hand from external storage and the package name.
        if (MainApplication.getInstance().getExternalCacheDir() == null) {
            vFile = new File(Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/Android/data/" + MainApplication.getInstance().getPackageName() + "/cache/");
        } else {
            vFile = MainApplication.getInstance().getExternalCacheDir();
        }
        final String vDirStr = vFile + "/language"; //语言包的路径
        FileUtil.initDir(vDirStr);//初始化缓存目录
        final File vDir = new File(vDirStr);
        final Locale vLocal = MainApplication.getInstance().getResources().
                getConfiguration().locale;
        // The language key is the prefix plus the device language code, and local files are
        // matched by names starting with it; the country only goes into the server query.
        String vlanguage = "fengkong_" + vLocal.getLanguage();//获取手机的语言名称
        String vcountry = vLocal.getCountry();//获取手机地区名称
        //联网获取地址
        requestWeb(vlanguage, vcountry, new ILoadingLanguageListener() {
            @Override
            public void onSuccess() {//获取文件地址成功
                if (mFileUrl != null) {
                    // The file name is everything after the last slash, so a URL ending in
                    // /lang/fengkong_en_2.xml gives fengkong_en_2.xml.
                    String vFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
                    // Rejects names that do not resolve to a file directly inside the language
                    // directory. Examples are ".." or an empty name from a URL ending in "/",
                    // because their canonical parent is not the directory itself.
                    if (!isDirectChild(vDir, new File(vDir, vFileName))) {//文件名不是语言目录下的文件则按失败处理
                        onFail();
                        return;
                    }
                    File vFiles[] = vDir.listFiles();//获取本地缓存文件夹的所有文件
                    if (vFiles != null && vFiles.length > 0) {//如果存在文件
                        for (File vFile1 : vFiles) {//遍历
                            if (vFile1.getName().equals(vFileName)) {//如果存在文件且校验通过则直接加载
                                // A cached file with the right name but the wrong hash is deleted,
                                // and the loop exits so the download below replaces it. A matching
                                // file is loaded without any download.
                                if (!isHashMatch(vFile1)) {//校验不通过则删除后重新下载
                                    vFile1.delete();
                                    break;
                                }
                                mLanguageData = XmlUtils.xmlToMap(vFile1);
                                pListener.onSuccess();
                                Log.e("启动页面：", "文件已存在加载本地文件-------- ");
                                return;
                            }
                        }
                    }
                    final File vFile1 = new File(vDirStr, vFileName);
                    HttpUtils http = new HttpUtils();
                    http.configRequestThreadPoolSize(3);// 设置并发下载的线程数
                    // Downloads straight to the final file name with resume on and renaming off,
                    // so a partial file left by an interrupted run can be continued.
                    http.download(mFileUrl, vFile1.getAbsolutePath(),
                            true, false, new RequestCallBack<File>() {//本地没有就先下载
                                @Override
                                public void onStart() {
                                    LogUtil.log("开始下载");
                                }

                                @Override
                                public void onCancelled() {
                                    LogUtil.log("下载取消");
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    LogUtil.log(total + "进度" + current);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    LogUtil.log("下载成功");
                                    try {
                                        // The download only counts if its qiniu Etag equals the
                                        // server's hash. On a match the map is loaded and the
                                        // caller is notified before the cleanup below runs.
                                        if (mHash.equals(Etag.file(vFile1))) {//如果完整性验证无误则加载
                                            mLanguageData = XmlUtils.xmlToMap(vFile1);//初始化
                                            pListener.onSuccess();
                                            Log.e("启动页面：", "检查文件的完整性 成功-------- ");
                                            File vFiles[] = vDir.listFiles();//获取本地缓存文件夹的所有文件
                                            // The prefix is the name up to its last underscore:
                                            // fengkong_en_2.xml gives fengkong_en, so
                                            // fengkong_en_1.xml is deleted while the new file is
                                            // kept.
                                            String prefix = vFileName.substring(0, vFileName.lastIndexOf("_"));//获取文件名的前缀
                                            if (vFiles != null && vFiles.length > 0) {//如果存在文件
                                                for (File vFile1 : vFiles) {//遍历
                                                    if (vFile1.getName().contains(prefix)
                                                            && !vFile1.getName().equalsIgnoreCase(vFileName)) {//删除多余的文件
                                                        vFile1.delete();
                                                    }
                                                }
                                            }
                                        } else {//验证失败则按下载失败处理
                                            // Reuses this callback's own failure path, so a file
                                            // with a bad hash is deleted and the local fallback
                                            // runs.
                                            onFailure(null, null);
                                            Log.e("启动页面：", "检查文件的完整性 失败-------- ");
                                        }
                                    } catch (IOException e) {//校验异常
                                        e.printStackTrace();
                                        onFailure(null, null);
                                        Log.e("启动页面：", "检查文件的完整性 IOException-------- ");
                                    }

                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    LogUtil.log("下载失败");
                                    if (vFile1.exists()) {//清除掉无用文件
                                        vFile1.delete();
                                    }
                                    Log.e("启动页面：", "检查文件的完整性 下载失败-------- ");
                                    // This download callback has no onFail of its own, so the call
                                    // resolves to the enclosing listener's onFail, and a failed
                                    // download ends in the local fallback.
                                    onFail();
                                }
                            });

                } else {
                    // A success report that left no URL is handled as a failure.
                    onFail();
                }
            }

            @Override
            public void onFail() {//网络数据加载失败，加载本地
                Log.e("启动页面：", "下载失败 -------- ");
                // Whatever is cached, possibly nothing, goes to the local loader together with the
                // listener that was passed to loading.
                File vFiles[] = vDir.listFiles();//获取本文件夹下的所有文件
                initDataforLocate(vFiles, vlanguage, vcountry, pListener);
            }
        });
    }

    /**
     * 校验文件的hash是否与服务器返回的一致
     */
    private boolean isHashMatch(File pFile) {
        try {
            // A read error counts as a mismatch, so loading then deletes the file and downloads it
            // again.
            return mHash.equals(Etag.file(pFile));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 判断文件是否直接位于指定目录下
     */
    private static boolean isDirectChild(File pDir, File pFile) {
        try {
            // Both paths are made canonical first, so "." or ".." segments and symbolic links are
            // resolved before comparing; an I/O error while resolving counts as not a child.
            return pDir.getCanonicalFile().equals(pFile.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 加载本地文件，没有匹配的语言文件时加载assets中的默认语言
     */
    private static void initDataforLocate(File vFiles[], String vlanguage, String vcountry,
                                          ILoadingLanguageListener pListener) {
        // Cached files are tried first, and the first whose name starts with the language key
        // wins; listFiles gives no defined order when several match.
        if (vFiles != null && vFiles.length > 0) {//如果存在文件
            for (File vFile1 : vFiles) {
                if (vFile1.getName().startsWith(vlanguage)) {
                    //存在语言相同的本地资源文件，直接加载
                    mLanguageData = XmlUtils.xmlToMap(
                            vFile1);
                    if (pListener != null) {
                        pListener.onSuccess();
                    }
                    Log.e("启动页面：", "本地有资源文件 -------- ");
                    return;
                }
            }
        }
        Log.e("启动页面：", "加载默认语言 -------- ");
        try {
            //加载默认的语言
            String vLanDir = "language";//语言包的路径
            // With no matching cached file, the first bundled asset under language/ whose name
            // starts with zh_ALL is loaded as the default.
            AssetManager vAM = MainApplication.getInstance().getResources().getAssets();
            String[] vFileNames = vAM.list(vLanDir);
            for (String vFileName : vFileNames) {
                if (vFileName.startsWith("zh_ALL")) {
                    mLanguageData = XmlUtils.xmlToMap(vAM.open(
                            vLanDir + "/" + vFileName));
                    if (pListener != null) {
                        pListener.onSuccess();
                    }
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("启动页面：", "加载默认语言 printStackTrace-------- ");
        }
        Log.e("启动页面：", "加载默认语言 失败-------- ");
        // The listener may be null, as it is from reInitInstance. onFail is only reached when
        // neither a cached file nor the bundled asset loaded.
        if (pListener != null) {
            pListener.onFail();
        }

    }

    /**
     * 联网请求
     */
    private void requestWeb(String language, String region, final ILoadingLanguageListener pListener) {
        HashMap<String, String> map = new HashMap<>();
        String vhost = "https://down.files-host.example/";
        // Language and region are appended to the query without URL encoding, and the whole URL
        // travels to DynamicUrl in the map under the key "url".
        map.put("url", vhost + "appLanguage?language=" + language + "&region=" + region);
        Log.e("devlog", "url = " + map.get("url"));
        ConnectServiceImpl.DynamicUrl(map, new Observer<ResponseBody>() {

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    LogUtil.e(json);
                    Gson gson = new Gson();
                    PackageModel<String> packageModel = null;
                    try {
                        // A body that Gson cannot parse fails at once and never reaches the hash
                        // read below.
                        packageModel = gson.fromJson(json, new TypeToken<PackageModel<String>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        pListener.onFail();
                        return;
                    }
                    // Only code 0 counts as success, and the data field holds the language file
                    // URL.
                    if (packageModel != null && packageModel.code == 0) {
                        mFileUrl = packageModel.getData();
                        JSONObject vJson = new JSONObject(json);
                        // mFileUrl is assigned before this read; if "hash" is absent, the
                        // JSONException routes the flow to onFail.
                        mHash = vJson.getString("hash");
                        pListener.onSuccess();
                    } else {
                        pListener.onFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    pListener.onFail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pListener.onFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Transport errors from the request also end in onFail, which sends loading to its
                // local fallback.
                pListener.onFail();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Callbacks for loading. requestWeb reuses the same interface internally, where onSuccess only
     * means that the URL and hash were fetched.
     */
    public interface ILoadingLanguageListener {
        void onSuccess();//成功

        void onFail();//失败
    }

    /**
     * Returns the loaded text whenever the key is present, even if it maps to null. Otherwise two
     * keys get built-in messages and every other key gets a generic error text, so a missing key
     * never yields null.
     */
    public String getString(String pKey) {
        if (mLanguageData != null && mLanguageData.containsKey(pKey)) {
            return mLanguageData.get(pKey);
        } else if ("protocol_send_failure_and_error_code".equals(pKey)) {
            return "连接服务器失败,请检查您的网络";
        } else if ("data_nomore".equals(pKey)) {
            return "没有更多数据";
        } else {
            return "网络错误，请退出重试";
        }
    }

    /**
     * 多语言资源是否加载完毕
     */
    public boolean isInit() {
        // True once any map is installed, whether by a load or by setInstance, even an empty one.
        return mLanguageData != null;
    }

    /**
     * 初始化
     *
     * @param languageData 多语言数据
     */
    public static void setInstance(Map<String, String> languageData) {
        // Replaces the shared map directly, bypassing the file and hash checks, and changes what
        // getString returns for every caller.
        mLanguageData = languageData;
    }

    /**
     * 如果本地语言文件被删除的解决办法
     */
    public static void reInitInstance() {
        // Repeats loading's cache path and language key but skips the server request, loading
        // synchronously from cached files or the bundled asset.
        File vFile;//获取缓存的路径
        if (MainApplication.getInstance().getExternalCacheDir() == null) {
            vFile = new File(Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/Android/data/" + MainApplication.getInstance().getPackageName() + "/cache/");
        } else {
            vFile = MainApplication.getInstance().getExternalCacheDir();
        }
        String vDirStr = vFile + "/language"; //语言包的路径
        FileUtil.initDir(vDirStr);//初始化缓存目录
        final File vDir = new File(vDirStr);
        File vFiles[] = vDir.listFiles();//获取本文件夹下的所有文件
        String vlanguage = "fengkong_" + MainApplication.getInstance().getResources().
                getConfiguration().locale.getLanguage();//获取手机的语言名称
        String vcountry = MainApplication.getInstance().getResources().
                getConfiguration().locale.getCountry();//获取手机地区名称
        Log.e("启动页面：", "防止字符资源为空 重置-------- ");
        // With a null listener, the outcome shows only through isInit and getString.
        initDataforLocate(vFiles, vlanguage, vcountry, null);
    }
}
