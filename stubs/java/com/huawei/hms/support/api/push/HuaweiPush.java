// Stand-in for Huawei push (com.huawei.hms.support.api.push.HuaweiPush): a plain push stand-in. A
// token request on a connected client answers at once; no push service is reached.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {

    public static final HuaweiApiClient.Api PUSH_API = new HuaweiApiClient.Api("HuaweiPush.API");

    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient pClient) {
            return new PendingResult<TokenResult>(new TokenResult());
        }
    }
}
