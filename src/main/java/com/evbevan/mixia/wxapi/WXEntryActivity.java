/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the incoming intent to an IWXAPI,
 * which calls back into onReq or onResp on this activity. onReq and onResp both end with finish(),
 * and onCreate finishes if handling the intent throws. onResp turns the error code into a
 * share-result message and shows it only for responses whose type is 2.
 */
package com.evbevan.mixia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.Toaster;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Log.e(TAG, "处理微信回调失败", e);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls see it rather than the one that
        // launched the activity.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    // ==================== 微信回调实现 ====================

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String message;

        switch (resp.getType()) {
            default:
                break;
        }

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                message = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_COMM:
                message = "分享失败，请重试";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                message = "已取消分享";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                message = "分享被拒绝";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                message = "微信版本不支持";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                message = "分享发送失败";
                break;
            default:
                // Codes not listed above land here, and the SDK's errStr is appended to the
                // generic failure text.
                message = "分享失败: " + resp.errStr;
                break;
        }

        if (resp.getType() == 2) {
            Toaster.showToast(0, this, message);
        }

        finish();
    }
}
