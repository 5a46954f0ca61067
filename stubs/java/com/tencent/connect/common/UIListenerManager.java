// Stand-in for the QQ Open SDK (com.tencent.connect.common.UIListenerManager), which no registry serves:
// keeps the listener of each pending request code and turns QQ's result intent into listener calls.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;

import com.tencent.open.log.SLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UIListenerManager {
    private static final String TAG = "UIListenerManager";
    private static UIListenerManager instance;

    private final Map<Integer, IUiListener> listeners = new HashMap<>();

    private UIListenerManager() {
    }

    public static synchronized UIListenerManager getInstance() {
        if (instance == null) {
            instance = new UIListenerManager();
        }
        return instance;
    }

    public synchronized IUiListener setListenerWithRequestcode(int requestCode, IUiListener listener) {
        if (listener == null) {
            return listeners.remove(requestCode);
        }
        return listeners.put(requestCode, listener);
    }

    public synchronized IUiListener getListnerWithRequestCode(int requestCode) {
        return listeners.get(requestCode);
    }

    private synchronized IUiListener removeListener(int requestCode) {
        return listeners.remove(requestCode);
    }

    /**
     * Delivers the result of the request started under requestCode. The listener given wins over
     * the registered one; either way the registration is dropped. Returns false when nobody listens.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener registered = removeListener(requestCode);
        if (listener == null) {
            listener = registered;
        }
        if (listener == null) {
            SLog.e(TAG, "onActivityResult: no listener for requestCode " + requestCode);
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        if (data == null) {
            listener.onError(new UiError(-6, "onActivityResult intent data is null", "onActivityResult intent data is null"));
            return true;
        }
        handleDataToListener(data, listener);
        return true;
    }

    /**
     * Reads the reply QQ puts into the intent: key_error_code (0 = success), key_error_msg,
     * key_error_detail and the JSON key_response given to onComplete.
     */
    public void handleDataToListener(Intent data, IUiListener listener) {
        if (listener == null) {
            SLog.e(TAG, "handleDataToListener listener is null");
            return;
        }
        if (data == null) {
            listener.onCancel();
            return;
        }
        String action = data.getStringExtra("key_action");
        int errorCode = data.getIntExtra("key_error_code", 0);
        SLog.i(TAG, "handleDataToListener action: " + action + " errorCode: " + errorCode);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return;
        }
        String response = data.getStringExtra("key_response");
        if (response == null || response.isEmpty()) {
            listener.onComplete(new JSONObject());
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u6709\u8bef!", response));
        }
    }
}
