// Stand-in for Huawei push: the answer to a token request; the token itself reaches PushReceiver.onToken.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
