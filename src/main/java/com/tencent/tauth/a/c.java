/*
 * Turns the auth result intent into a call on the listener registered under request code 11101.
 * handleAction checks, in order, the listener, the intent, the result code, the result data bundle
 * and the JSON in it. A failed check ends the call with onError code -6, or with onCancel for
 * result code 0. Valid data is copied into a new intent marked action_login and passed with the
 * listener to UIListenerManager.
 */
package com.tencent.tauth.a;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.common.UIListenerManager;
import com.tencent.open.log.SLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import unnamed.StringUtils;

public class c implements a {
    // Accepts the response if it carries openid and token, or a proxy code with an expiry.
    private static boolean a(Bundle bundle) {
        boolean valid;
        try {
            // A missing or empty key_response, or JSON that fails to parse, makes the method
            // return false.
            String response = bundle.getString("key_response");
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                String openId = json.optString("openid");
                String accessToken = json.optString("access_token");
                String proxyCode = json.optString("proxy_code");
                // optLong gives 0 when the key is absent, so a missing expiry counts as invalid.
                // E.g. proxy_code x with proxy_expires_in 7200 and no openid still passes.
                long proxyExpiresIn = json.optLong("proxy_expires_in");
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                    if (TextUtils.isEmpty(proxyCode) || proxyExpiresIn == 0) {
                        SLog.w("AuthActionHandler", "--checkAuthJsonDataValid--openid or token is empty, setResult ACTIVITY_CANCEL");
                        valid = false;
                    } else {
                        SLog.i("AuthActionHandler", "--checkAuthJsonDataValid--proxy_code and proxy_expires_in are valid");
                        valid = true;
                    }
                } else {
                    SLog.i("AuthActionHandler", "--checkAuthJsonDataValid--openid and token not empty, setResult ACTIVITY_OK");
                    valid = true;
                }
                return valid;
            }
        } catch (Exception e) {
            SLog.e("AuthActionHandler", "--checkAuthJsonDataValid--parse response failed");
            SLog.e("AuthActionHandler", "--checkAuthJsonDataValid--parse response exception", e);
        }
        return false;
    }

    @Override // com.tencent.tauth.a.a
    public void handleAction(Intent intent, Bundle bundle) {
        IUiListener listener = UIListenerManager.getInstance().getListnerWithRequestCode(11101);
        // Without a registered listener there is nowhere to report to, so the call only logs and
        // returns.
        if (listener == null) {
            SLog.e("AuthActionHandler", "handleActionAuth listener is null");
            return;
        }
        if (intent == null) {
            SLog.e("AuthActionHandler", "handleActionAuth intent null");
            listener.onError(new UiError(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a", "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a"));
            return;
        }
        // A missing extra defaults to Integer.MIN_VALUE and falls into the error branch; -1 and 0
        // match Android's RESULT_OK and RESULT_CANCELED.
        int resultCode = intent.getIntExtra("key_auth_result_code", Integer.MIN_VALUE);
        SLog.i("AuthActionHandler", "handleActionAuth resultCode: " + resultCode);
        if (resultCode != -1) {
            if (resultCode == 0) {
                listener.onCancel();
                return;
            } else {
                listener.onError(new UiError(-6, StringUtils.appendNumber(resultCode, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode="), StringUtils.appendNumber(resultCode, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode=")));
                return;
            }
        }
        Bundle resultData = intent.getBundleExtra("key_auth_result_data");
        if (resultData == null) {
            SLog.e("AuthActionHandler", "handleActionAuth resultOk but data is null");
            listener.onError(new UiError(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a", "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a"));
            return;
        }
        // Data that is present but fails both the openid/token check and the proxy-code check is
        // reported as an error, not a cancel.
        if (!a(resultData)) {
            SLog.e("AuthActionHandler", "handleActionAuth resultOk but data is invalid");
            listener.onError(new UiError(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38", "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38"));
            return;
        }
        Intent loginIntent = new Intent();
        loginIntent.putExtra("key_action", "action_login");
        // Every entry of the result bundle is copied next to key_action, so key_response and the
        // other result keys travel with it.
        loginIntent.putExtras(resultData);
        UIListenerManager.getInstance().handleDataToListener(loginIntent, listener);
    }
}
