/*
 * Builds one RetrofitApiService for Constant.API_HOST when the class loads, and returns that same
 * instance to every caller.
 */
package com.fennovel.app.hedingding.net;

import com.belverio.net.net.common.RetrofitApi;
import com.fennovel.app.utils.Constant;

public class RetrofitHelper {

    private static RetrofitApiService mIdeaApiService = RetrofitApi.getApiService(RetrofitApiService.class,
            Constant.API_HOST);

    public static RetrofitApiService getApiService() {
        return mIdeaApiService;
    }
}
