package cn.sharesdk.tencent.weibo;

/**
 * Stand-in for ShareSDK's TencentWeibo platform name.
 */
public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
