package com.soldaro.ls.dzhtt.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.soldaro.ls.wy.activity.MainOfAllActivity;

import org.json.JSONException;
import org.json.JSONObject;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 网络请求: GET of the full url (POST of a form when parameters are given) through xUtils. The
 * callback runs on the UI thread with the body, or with null on failure; a cancelled request
 * calls back nothing. The dialog that addDialogSend opens is closed when the request ends. A reply
 * with code "210" (the account logged in on another phone) is handed on to the main screen.
 */
public class XUtils {

    public static Callback.Cancelable addSend(Context context, String url, XUtilsResult result) {
        return send(context, HttpMethod.GET, new RequestParams(url), result, null);
    }

    public static ProgressDialog addDialogSend(Activity activity, String url, String message,
            boolean indeterminate, boolean cancelable, XUtilsResult result) {
        return addDialogSend(null, activity, url, "", message, indeterminate, cancelable, result);
    }

    public static ProgressDialog addDialogSend(Map<String, String> params, Activity activity, String url,
            String title, String message, boolean indeterminate, boolean cancelable, XUtilsResult result) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, indeterminate, cancelable);
        // Kept in Util so a screen that closes before the reply comes can dismiss it through
        // Util.dismissDialog.
        Util.dialog = dialog;
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        // Any map, even an empty one, makes this a POST with the entries as form fields; only null
        // gives a GET.
        send(activity, params == null ? HttpMethod.GET : HttpMethod.POST, requestParams, result, dialog);
        return dialog;
    }

    private static Callback.Cancelable send(final Context context, HttpMethod method, RequestParams params, final XUtilsResult result,
            final ProgressDialog dialog) {
        return x.http().request(method, params, new Callback.CommonCallback<String>() {
            // Stays null when onError ran instead of onSuccess, which is how failure reaches the
            // callback.
            private String body;
            private boolean cancelled;

            @Override
            public void onSuccess(String s) {
                body = s;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLog("XUtils", String.valueOf(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cancelled = true;
            }

            @Override
            public void onFinished() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!cancelled) {
                    result.onResult(body);
                    // Checked after the callback has seen the reply. NEW_TASK is needed because
                    // the context may not be an activity.
                    if (context != null && kickedOut(body)) {
                        context.startActivity(new Intent(context, MainOfAllActivity.class).putExtra("210", 210)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        });
    }

    private static boolean kickedOut(String body) {
        try {
            // The "{" test skips bodies that are not JSON objects before parsing. {"code":"210"}
            // and {"code":210} both match, since optString turns the number into "210".
            return body != null && body.startsWith("{") && "210".equals(new JSONObject(body).optString("code"));
        } catch (JSONException e) {
            return false;
        }
    }
}
