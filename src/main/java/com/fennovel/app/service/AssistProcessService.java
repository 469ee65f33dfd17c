/*
 * Runs as a service and hands out one of two binder interfaces, chosen by the
 * "assistprocess_bindcode" extra: code 0 gets the network proxy, and any other value gets the file
 * counter. The network proxy turns the request name into a method name of ConnectServiceImpl,
 * percent-escapes the parameter values and calls that method by reflection, passing an Observer.
 * Replies are posted on EventBus as an EventBusModel that carries the caller, the compressed JSON
 * and a Type read from a ServiceApi field named after the request; errors post a failure event
 * instead. Code 405 logs in again with the stored refresh code, then re-signs the same request and
 * sends it again, while codes 10015 and 11001 clear the login and restart at the register screen.
 * Ten seconds after creation a watcher thread starts polling the main process and a companion
 * service until this service is destroyed.
 */
package com.fennovel.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.belverio.net.net.common.DefaultObserver;
import com.belverio.net.net.exception.ServerResponseException;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.aidl.IAssistProcessAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.hedingding.net.RetrofitHelper;
import com.fennovel.app.hedingding.regist.RegistActivity;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.fennovel.md5.MD5Utils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observer;

public class AssistProcessService extends Service {
    public static final String ACTION = "com.fennovel.app.service.assistprocess";
    public static final String TAG = "Terran_A";
    private int  retryCount = 1;
    /**
     * Written on the main thread in onDestroy and read by the watcher thread; volatile makes the
     * change visible to that thread, so its loop stops.
     */
    private volatile boolean destroyed = false;

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ten-second wait runs on its own thread so onCreate returns at once; if
                    // the thread is interrupted during the wait, the watcher never starts.
                    Thread.sleep(10000);
                    checkProcessIsRun();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Binder binder = null;
        LogUtil.e(TAG, "---------onBind-------");
        // A missing extra reads as -1 and falls to the default case. A new binder object is made
        // on every bind, and neither implementation holds any state.
        switch (intent.getIntExtra("assistprocess_bindcode", -1)) {
            case 0:
                binder = new AccessNetworkServiceImpl();
                break;
            case 1:
                binder = new MyRemoteServiceImpl();
                break;
            default:
                binder = new MyRemoteServiceImpl();
                break;
        }
        return binder;
    }

    private class MyRemoteServiceImpl extends IAssistProcessAidl.Stub {
        @Override
        public int getFileCnt(String path) throws RemoteException    // 获取目录下的文件个数
        {
            Log.e(TAG,"path: " +path);
            // Only regular files are counted, not subdirectories. A missing path, a non-directory
            // or a null listing gives 0. The count is kept per call.
            int fileCnt = 0;   // 目录下的文件个数
            File file=new File(path);
            if(file.exists()&&file.isDirectory())
            {
                File[] files=file.listFiles();

                if(files==null) return 0;
                for(int i=0;i<files.length;i++)
                {
                    if(files[i].isFile()){
                        fileCnt++;
                    }
                }
            }
         return fileCnt;
        }

    }

    private class AccessNetworkServiceImpl extends IAccessNetworksAidl.Stub{
        @Override
        public void ConnectMethod(String method, String caller,Map map) throws RemoteException {
            try {
                CallMethod(method, caller,map);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        public void CallMethod(String methodName, String caller,Map map) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InstantiationException, InvocationTargetException {
            // Later checks override earlier ones, so the last matching substring wins:
            // "regDynamicUrl" gives "DynamicUrl" and "GETfiel" gives "fiel". A name that matches
            // none keeps "connect". The checks are case-sensitive.
            String flag = "connect";
            if (methodName.contains("reg")) {
                flag = "reg";
            }
            if (methodName.contains("GET")) {
                flag = "GET";
            }
            if (methodName.contains("fiel")) {
                flag = "fiel";
            }
            if (methodName.contains("DynamicUrl")) {
                flag = "DynamicUrl";
            }

            // Every map value must be a non-null String. "%" is replaced first, so the escapes
            // added after it stay as they are: "}" becomes "%7D", "&" becomes "%26".
            Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                if (entry.getValue().contains("%")) {
                    // Values are changed in place through setValue, and the same map object is
                    // passed on to doRequest and kept for a token retry; the retry goes straight
                    // to doRequest, so values are not escaped twice.
                    String value = entry.getValue().replace("%", URLEncoder.encode("%"));
                    entry.setValue(value);
                }
                if (entry.getValue().contains("}")) {
                    String value = entry.getValue().replace("}", URLEncoder.encode("}"));
                    entry.setValue(value);
                }
                if (entry.getValue().contains("{")) {
                    String value = entry.getValue().replace("{", URLEncoder.encode("{"));
                    entry.setValue(value);
                }
                if (entry.getValue().contains("#")) {
                    String value = entry.getValue().replace("#", URLEncoder.encode("#"));
                    entry.setValue(value);
                }
                if (entry.getValue().contains("&")) {
                    String value = entry.getValue().replace("&", URLEncoder.encode("&"));
                    entry.setValue(value);
                }
                if (entry.getValue().contains("+")) {
                    String value = entry.getValue().replace("+", URLEncoder.encode("+"));
                    entry.setValue(value);
                }

            }

            final Class csImpl = Class.forName("com.fennovel.app.protocol.ConnectServiceImpl");
            // The flag must name a public method taking (Map, rx.Observer); for example, "GET"
            // calls ConnectServiceImpl.GET(map, observer).
            Method method = csImpl.getMethod(flag, Map.class, Observer.class);

            doRequest(csImpl,method,map,methodName,caller);
        }
    }

    private void doRequest(Class csImpl,Method method,Map map,String methodName,String caller){
        try {
            // A fresh ConnectServiceImpl is built with its no-argument constructor for every call,
            // the retry included. An exception thrown inside the invoked method arrives as
            // InvocationTargetException and becomes a failure event.
            method.invoke(csImpl.newInstance(), map, new Observer<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                doFailure(methodName,caller,e.getMessage());
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String data = responseBody.string();
                                    // optInt gives 0 when "code" is missing or not a number, so
                                    // such replies take the success path.
                                    int code = new JSONObject(data).optInt("code");
                                    // Each 405 reply starts a fresh login before the request is
                                    // sent again through doRequest.
                                    if(code==405){
                                        // 重新获取token
                                        doGetRefreshToken(csImpl,method,map,methodName,caller);
                                    }else if (code == 10015 || code== 11001) {
                                        // toLogin clears the stored login and ends this process,
                                        // so no event is posted for this request.
                                        toLogin();
                                    } else {
                                        // After this line, json carries the compressed text, not
                                        // the raw reply.
                                        data = ZipUtils.compress(data);
                                        Class<?> ServiceApi = Class.forName("com.fennovel.app.protocol.ServiceApi");
                                        // ServiceApi needs a field named exactly like the full
                                        // request name, holding a Type that receivers use for
                                        // json. A missing field throws NoSuchFieldException and
                                        // becomes a failure event. The event key also comes from
                                        // the full name, while the flag only chose which
                                        // ConnectServiceImpl method to call.
                                        Field idF = ServiceApi.getDeclaredField(methodName);

                                        Object api = ServiceApi.newInstance();
                                        EventBusModel eventBusModel = new EventBusModel<>(C.message.getSuccessFlag(methodName));
                                        eventBusModel.caller=caller;
                                        eventBusModel.json = data;
                                        LogUtil.e("响应 获取到json数据 " + data);
                                        eventBusModel.cls = (Type) idF.get(api);
                                        EventBus.getDefault().post(eventBusModel);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    doFailure(methodName,caller,"暂时无法获取数据");
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                    doFailure(methodName,caller,"暂时无法获取数据");
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                    doFailure(methodName,caller,"暂时无法获取数据");
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                    doFailure(methodName,caller,"暂时无法获取数据");
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                    doFailure(methodName,caller,"暂时无法获取数据");
                                }catch (Exception e){
                                    e.printStackTrace();
                                    doFailure(methodName,caller,"暂时无法获取数据");
                                }

                            }
                        });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            doFailure(methodName,caller,"暂时无法获取数据");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            doFailure(methodName,caller,"暂时无法获取数据");
        } catch (InstantiationException e) {
            e.printStackTrace();
            doFailure(methodName,caller,"暂时无法获取数据");
        }
    }

    /**
     * Clears the stored login and asks for RegistActivity in a new task through the application
     * context. The start request is made before System.exit(0) ends this process.
     */
    private void toLogin(){
        logout();
        Intent vIntent = new Intent(MainApplication.getInstance(), RegistActivity.class);
        vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        vIntent.addCategory(Intent.CATEGORY_HOME);
        MainApplication.getInstance().startActivity(vIntent);
        System.exit(0);
    }


    /**
     * Once these values are emptied, a later doGetRefreshToken would send an empty phone and an
     * empty refresh code.
     */
    private void logout() {
        SharedPre.getInstance(MainApplication.getInstance()).putString("phone", "");
        SharedPre.getInstance(MainApplication.getInstance()).putString("code", "");
        SharedPre.getInstance(MainApplication.getInstance()).saveToken("");
        SharedPre.getInstance(MainApplication.getInstance()).saveUserId("");
        SharedPre.getInstance(MainApplication.getInstance()).saveIsFirstLogin(false);
        SharedPre.getInstance(MainApplication.getInstance()).saveHasLogin(false);
        GlobalData.setUser(null);
    }


    private void doGetRefreshToken(final Class csImpl,final Method method,final Map map,final String methodName,final String caller){
        // The login uses the stored phone and the refresh code saved under "code" by an earlier
        // login.
        final String phoneNumber = SharedPre.getInstance(MainApplication.getInstance()).getString("phone", "");

        LogUtil.e("token失效 ==== AssistProcessService ,重新获取Token " + phoneNumber);

        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "login");
        params.put("phone", phoneNumber);
        params.put("code", SharedPre.getInstance(MainApplication.getInstance()).getString("code", ""));
        // The login runs on an IO thread and its callbacks arrive on the main thread, which is
        // where the toasts below are shown.
        RetrofitHelper.getApiService().doLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<UserInfo>() {

                    @Override
                    public void onSuccess(UserInfo response) {
                        SharedPre.getInstance(MainApplication.getInstance()).putString("phone", phoneNumber);
                        // The new refresh token replaces the old one under "code", so the next 405
                        // logs in with it.
                        SharedPre.getInstance(MainApplication.getInstance()).putString("code", response.getRefreshToken());
                        SharedPre.getInstance(MainApplication.getInstance()).putString("userId", response.getUserId());
                        SharedPre.getInstance(MainApplication.getInstance()).saveToken(response.getToken());
                        SharedPre.getInstance(MainApplication.getInstance()).saveUserId(response.getUserId());
                        SharedPre.getInstance(MainApplication.getInstance()).saveIsFirstLogin(response.isFirstLogin());
                        SharedPre.getInstance(MainApplication.getInstance()).saveHasLogin(true);
                        GlobalData.setUser(response);

                        LogUtil.e("响应 重新获取token成功,重新发起请求");

                        // The original method and map are reused, so the request is repeated with
                        // only "token" and "sign" changed.
                        doRequestWithNewToken(csImpl,method,map,methodName,caller);

                    }

                    @Override
                    public void onFail(String message) {
                        LogUtil.e("响应 重新获取onFail token失败 " + message);
                        // 10014 and 10015 send the user to login. Any other failure shows a
                        // toast and posts a failure event to the caller.
                        if (ServerResponseException.getCode(message).equals("10014") || ServerResponseException.getCode(message).equals("10015")) {
                            Toast.makeText(MainApplication.getInstance(), ServerResponseException.getMsg(message), Toast.LENGTH_LONG).show();

                            toLogin();
                        } else {
                            Toast.makeText(MainApplication.getInstance(), "网络连接错误，请稍后再试", Toast.LENGTH_LONG).show();
                            doFailure(methodName,caller,"暂时无法获取数据");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("响应 重新获取onError token失败 " + e.getMessage());
                        // This applies the same branching as onFail to the exception's message.
                        if (ServerResponseException.getCode(e.getMessage()).equals("10014") || ServerResponseException.getCode(e.getMessage()).equals("10015")) {
                            Toast.makeText(MainApplication.getInstance(), ServerResponseException.getMsg(e.getMessage()), Toast.LENGTH_LONG).show();

                            toLogin();
                        } else {
                            Toast.makeText(MainApplication.getInstance(), "网络连接错误，请稍后再试", Toast.LENGTH_LONG).show();
                            doFailure(methodName,caller,"暂时无法获取数据");
                        }
                    }
                });
    }

    private void doRequestWithNewToken(Class csImpl,Method method,Map map,String methodName,String caller){
        // The in-memory user set in onSuccess comes first; the stored token is used when that
        // user, or its token, is null or empty.
        if (GlobalData.getUser()!=null&&GlobalData.getUser().getToken()!=null&&!GlobalData.getUser().getToken().equals("")) {
            map.put("token", GlobalData.getUser().getToken());
        } else {
            map.put("token", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        }
        // The old sign is removed so it is not among the values signTopRequest2 signs; signing
        // comes last, after the new token is in the map.
        map.remove("sign");
        map.put("sign", HttpCrypto.getInstance(MainApplication.mInstance).signTopRequest2(map));

        doRequest(csImpl,method,map,methodName,caller);

    }


    private String getCode(String code) {
        try {
            code = MD5Utils.encryption(code);
            code = code.toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            code = "";
        }
        return code;
    }


    /**
     * Posts a failure event keyed by the full request name, with the message text in json and
     * PackageModel as the type.
     */
    private void doFailure(String flag,String caller,String data){
        EventBusModel eventBusModel;
        eventBusModel = new EventBusModel<>(C.message.getFailureFlag(flag));
        eventBusModel.caller=caller;
        eventBusModel.json = data;
        eventBusModel.cls = new TypeToken<PackageModel>() {
        }.getType();
        EventBus.getDefault().post(eventBusModel);
    }

    /**
     * 检测主进程是否运行，主进程运行时确保辅助进程服务存活；用户手动退出后结束本进程
     */
    private void checkProcessIsRun() {
        // Polls every 2 seconds until destroyed. If the stored app status is true and the main process
        // runs, AuxiliaryProcessService is started when not found. If the status is false, this
        // process kills itself. If the status is true but the main process is not running, nothing
        // happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed) {
                    try {
                        // Sleeping before each check sets the two-second interval; an interrupt
                        // ends the watcher thread.
                        Thread.sleep(2000);
                        //除用户手动退出外，主进程运行，辅助进程则一直运行
                        if (SharedPre.getInstance(AssistProcessService.this).getAppstatus() && checkMainprocessIsRun()) {
                            //检测daemon进程是否存活，如果daemon进程挂了试着拉daemon进程
                            if (!isServiceWork(AssistProcessService.this, "com.fennovel.app.service.AuxiliaryProcessService")) {
                                Intent intentService = new Intent();
                                intentService.setAction("com.fennovel.app.service.auxiliaryprocess");
                                intentService.setPackage(getPackageName());
                                // setPackage limits the implicit action to this app's own package.
                                startService(intentService);
                            }
                        } else {
                            if(!SharedPre.getInstance(AssistProcessService.this).getAppstatus()){
                                // 用户手动退出时结束本进程
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }).start();
    }
    /**
     * 判断主进程是否在运行
     */
    public boolean checkMainprocessIsRun() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Only a process whose name equals the package name counts, and the first such match
        // decides the result. Its importance must be foreground, visible or service.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getPackageName())) {
                if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) ||
                        (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) ||
                        (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)) {
                    return true;
                }else {
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * 用来判断服务是否运行.
     *
     * @param mContext
     * @param serviceName 判断的服务名字
     * @return true 在运行 false 不在运行
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are listed, so a match beyond that count is not found.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            // The comparison uses the full class name, so serviceName must include the package.
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

}
