/*
 * Keeps one shared OkHttpClient and a lazily built Retrofit with an RxJava call adapter, which
 * ConnectServiceImpl uses to create its service. getRetrofit caches its instance, so
 * Constant.API_HOST is read only on the first call. getDiffApiRetrofit builds a new, uncached
 * Retrofit for another base URL on the same client.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.utils.Constant;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public abstract class RetrofitUtils {
    private static Retrofit mRetrofit = null;
    private static OkHttpClient mOkHttpClient;

    protected static Retrofit getRetrofit() {
        if (mRetrofit == null) {
            if (mOkHttpClient == null) {
                mOkHttpClient = OkHttp3Utils.getOkHttpClient();
            }
            LogUtil.e("==========", "getRetrofit 请求链接 00:"+Constant.API_HOST);
            int index = Constant.API_HOST.lastIndexOf("/");
            if(index!=-1&&index!=6){
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(Constant.API_HOST.substring(0,index))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(mOkHttpClient).build();
                LogUtil.e("==========", "getRetrofit 请求链接 2:"+Constant.API_HOST.substring(0,index-1));
            }else {
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(Constant.API_HOST)
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(mOkHttpClient).build();
                LogUtil.e("==========", "getRetrofit 请求链接 1:"+Constant.API_HOST);
            }
        }
        return mRetrofit;
    }

    /**
     * Each call builds a fresh Retrofit; only the OkHttpClient is shared and created on first use.
     */
    protected static Retrofit getDiffApiRetrofit(String API) {
        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttp3Utils.getOkHttpClient();
        }
        return new Retrofit.Builder()
                .baseUrl(API)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(mOkHttpClient).build();
    }
}
