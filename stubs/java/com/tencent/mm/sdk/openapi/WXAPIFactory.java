package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK (billing, not rebuilt): WeChat is not installed, so every
 * call answers false and no payment is made. The app ids that were registered are kept in
 * {@link #REGISTERED}.
 */
public class WXAPIFactory {
    public static final List<String> REGISTERED = new ArrayList<String>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                REGISTERED.add(id);
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
