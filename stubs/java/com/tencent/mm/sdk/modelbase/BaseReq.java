package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request base (billing, not rebuilt).
 */
public abstract class BaseReq {
}
