package com.fennovel.app.protocol;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The Retrofit calls of ConnectServiceImpl. connect and connectGet take a whole URL with the
 * parameters in its query; fiel posts them as a form.
 */
public interface IConnectServiceApi {

    @POST
    Observable<ResponseBody> connect(@Url String url);

    @GET
    Observable<ResponseBody> connectGet(@Url String url);

    @FormUrlEncoded
    @POST("/api")
    Observable<ResponseBody> fiel(@FieldMap Map<String, String> map);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);

    @GET("/api?method=newFunction")
    Observable<ResponseBody> newFunction(@Query("plat") String plat, @Query("versionCode") String versionCode,
                                         @Query("appName") String appName);
}
