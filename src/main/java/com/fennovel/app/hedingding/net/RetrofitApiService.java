/*
 * Retrofit interface whose four calls all issue GET requests to the same "/api" path. They differ
 * only in their query map, which callers fill with a "method" entry. Each call returns an RxJava
 * Observable: login results are parsed as UserInfo and the others as String.
 */
package com.fennovel.app.hedingding.net;

import com.fennovel.app.entitys.UserInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface RetrofitApiService {
    /**
     * 登录接口
     */
    @GET("/api")
    Observable<UserInfo> doLogin(@QueryMap Map<String, Object> maps);

    /**
     * 获取验证码
     */
    @GET("/api")
    Observable<String> getVerifyCode(@QueryMap Map<String, Object> maps);

    /**
     * 绑定学生牌
     */
    @GET("/api")
    Observable<String> bindStudentCard(@QueryMap Map<String, Object> maps);

    /**
     * 解绑学生牌
     */
    @GET("/api")
    Observable<String> unbindStudentCard(@QueryMap Map<String, Object> maps);
}
