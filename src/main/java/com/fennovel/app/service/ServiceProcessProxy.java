/*
 * Gives callers one entry point for running named requests against the assist service. The
 * constructor reflectively calls AssistProcessService.onBind on a new instance and wraps the
 * returned binder as IAccessNetworksAidl, and getInstance caches one proxy. Method then builds
 * request data by reflectively calling the ServiceApi method of the same name, and passes the
 * method name, a caller tag and that data to ConnectMethod.
 */
package com.fennovel.app.service;

import android.content.Intent;
import android.os.IBinder;

import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.protocol.ServiceApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ServiceProcessProxy {
   private static final String TAG  = "Terran";
   private static ServiceProcessProxy mServiceProcessProxy;
   //aidl对象包含服务内部方法。
   private IAccessNetworksAidl mIAccessNetworksAidl;

   /**
    * The service object comes from its no-arg constructor, and onBind is invoked directly instead
    * of by binding through the system; any failure here propagates out of the constructor and
    * getInstance.
    */
   public ServiceProcessProxy() throws Exception {
      Intent  intent = new Intent();
      intent.putExtra("assistprocess_bindcode", 0);
      //拿到AssistProcessService 并用反射
      Class<?> AssistProcessService = Class
            .forName("com.fennovel.app.service.AssistProcessService");
      Method   method               = AssistProcessService.getMethod(
            "onBind", Intent.class);
      //获取到onbind返回的aidl方法
      IBinder binder = (IBinder) method.invoke(AssistProcessService
            .newInstance(), intent); // 拿到服务对象
      mIAccessNetworksAidl = IAccessNetworksAidl.Stub.asInterface(binder);
   }

   /**
    * If construction throws, the field stays null, so the next call tries again.
    */
   public static ServiceProcessProxy getInstance() throws Exception {
      if(mServiceProcessProxy == null) {
         mServiceProcessProxy = new ServiceProcessProxy();
      }
      return mServiceProcessProxy;
   }

   /**
    * 将反射包装成方法，通过ServiceApi生成请求数据并交给远程服务执行。
    * @param methodname 方法名,直接传入字符串。
    * @param args       参数(支持String)  注意：String参数必须一一对应。
    */
   public void Method(String methodname, String... args) {
      try{
         //拿到调用者信息。
         StackTraceElement[] ArraystackTrace = Thread.currentThread()
                                                     .getStackTrace();
         // The frame after this method's own is the one that called Method() (index 3 on
         // Android, 2 on a desktop JVM, whose stack has no VMStack frame first); adding a wrapper
         // in between shifts it. Example: com.fennovel.app.ui.MainActivity in onCreate gives
         // "MainActivity.onCreate".
         int                 index           = 0;
         while (!ArraystackTrace[index].getClassName().equals(ServiceProcessProxy.class.getName())) {
            index++;
         }
         // split takes a regex, hence the escaped dot; the last piece is the simple name, so an
         // anonymous class inside MainActivity yields "MainActivity$1".
         String[]            temp            = ArraystackTrace[index + 1].getClassName()
                                                               .split("\\.");
         String className = temp[temp.length - 1];
         String caller    = className + "." + ArraystackTrace[index + 1].getMethodName();
         //拿到需要反射的api类
         Class<?> serviceApiClass = Class.forName(
               "com.fennovel.app.protocol.ServiceApi");
         //反射参数是String[]
         Method   method     = serviceApiClass.getMethod(methodname,
                                                     String[].class);
         // Wrapping args in an Object array passes it as the single String[] parameter; passed
         // bare, its strings would be spread as separate arguments and would not match. Example:
         // Method("login", "u", "p") runs ServiceApi.login(new String[]{"u", "p"}).
         ServiceApi.Bulider  b = (ServiceApi.Bulider) method.invoke(serviceApiClass
                                                   .newInstance(), new Object[]{ args}); //反射
         //在远程服务执行方法，并且把需要的参数传过去。
         Map<String, String> bulider = b.getData();
         // If the API method returns null, getData throws a NullPointerException, which the last
         // catch handles.
         mIAccessNetworksAidl.ConnectMethod(methodname, caller, bulider);
      }catch(ClassNotFoundException|IllegalAccessException|InstantiationException e){
         // Every failure is only printed or logged, and the caller gets no sign that the request
         // was not sent.
         e.printStackTrace();
      }catch(NoSuchMethodException noSuchMethodException){
         LogUtil.e(TAG, "【API:" + methodname + " erro】接口方法不存在~ ");
         noSuchMethodException.printStackTrace();
      }catch(InvocationTargetException invocationTargetException){
         LogUtil.e(TAG, "【API:" + methodname + " erro】请检查接口调用参数是否传递正确~");
         invocationTargetException.printStackTrace();
      }catch(Exception e){
         e.printStackTrace();
      }
   }

}
