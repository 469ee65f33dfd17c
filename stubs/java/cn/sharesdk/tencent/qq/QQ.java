// Stand-in for ShareSDK (cn.sharesdk.tencent.qq): the platform's name for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
