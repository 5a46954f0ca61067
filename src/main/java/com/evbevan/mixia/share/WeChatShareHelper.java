/*
 * Shares a fixed web page card to WeChat chats or Moments through the WeChat open SDK. A lazily
 * created singleton holds the IWXAPI and the application context, and init must run first, since
 * every query and share method returns false while wxApi is null. A share builds a webpage message
 * with a fixed title, description and a scaled launcher-icon thumbnail squeezed toward a size cap.
 * It then tags the message with a time-based transaction id and returns the boolean result of
 * sendReq.
 */
package com.evbevan.mixia.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evbevan.mixia.R;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具类
 */
public class WeChatShareHelper {
    
    private static final String TAG = "WeChatShareHelper";
    /**
     * Thumbnail edge in pixels; the icon is scaled to exactly 150x150 whatever its original aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 150;
    
    private static WeChatShareHelper instance;
    private IWXAPI wxApi;
    private Context context;
    
    private WeChatShareHelper() {
    }
    
    public static WeChatShareHelper getInstance() {
        if (instance == null) {
            synchronized (WeChatShareHelper.class) {
                if (instance == null) {
                    instance = new WeChatShareHelper();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化微信API
     */
    public void init(Context context) {
        try {
            // Keeps the application context rather than the caller's, so the singleton holds no
            // Activity; getAppIcon later reads resources through it.
            this.context = context.getApplicationContext();
            this.wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);

            if (wxApi != null) {
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            } else {
                Log.e(TAG, "微信API初始化失败: wxApi is null");
            }
        } catch (Exception e) {
            // Any exception leaves wxApi null, which makes every later check and share return
            // false instead of throwing.
            wxApi = null;
            Log.e(TAG, "微信API初始化异常", e);
        }
    }
    
    /**
     * 获取IWXAPI
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }
    
    /**
     * 判断微信是否已安装
     */
    public boolean isWXAppInstalled() {
        if (wxApi == null) {
            return false;
        }
        return wxApi.isWXAppInstalled();
    }
    
    /**
     * 判断微信是否支持朋友圈分享
     */
    public boolean isTimelineSupported() {
        if (wxApi == null) {
            return false;
        }
        // Compares the installed app's supported API level with a fixed minimum; before init this
        // is always false.
        return wxApi.getWXAppSupportAPI() >= 0x21020001;
    }
    
    /**
     * 分享网页到好友（会话）
     */
    public boolean shareToSession() {
        return shareWebpage(SendMessageToWX.Req.WXSceneSession);
    }
    
    /**
     * 分享网页到朋友圈
     */
    public boolean shareToTimeline() {
        return shareWebpage(SendMessageToWX.Req.WXSceneTimeline);
    }
    
    /**
     * 分享网页
     */
    public boolean shareWebpage(int scene) {
        if (wxApi == null) {
            Log.e(TAG, "微信API未初始化");
            return false;
        }
        
        if (!wxApi.isWXAppInstalled()) {
            Log.e(TAG, "微信未安装");
            return false;
        }
        
        try {
            // 再次注册应用
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://app.example/";
            
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "密匣 - 手机解压缩神器";
            msg.description = "支持ZIP/RAR/7Z/MXA等多种格式，一键压缩解压，小巧好用！";
            
            Bitmap thumb = getAppIcon();
            if (thumb != null) {
                // The scaled thumbnail is recycled inside bitmapToByteArray, so it must not be
                // used after this call.
                msg.thumbData = bitmapToByteArray(thumb, true);
            }
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current time in milliseconds.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            
            return wxApi.sendReq(req);
        } catch (Exception e) {
            Log.e(TAG, "微信分享失败", e);
            return false;
        }
    }
    
    /**
     * 获取应用图标
     */
    private Bitmap getAppIcon() {
        try {
            // Relies on context set by init; shareWebpage only reaches here once wxApi, and so
            // context, has been set.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (bitmap != null) {
                return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "获取应用图标失败", e);
        }
        return null;
    }
    
    /**
     * 构建请求唯一标识
     */
    private String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }
    
    /**
     * 将Bitmap转为byte数组
     */
    private byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and this first attempt is the
        // full-size encoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] result = baos.toByteArray();
        
        // 如果太大，缩小质量
        int quality = 100;
        // Falls back to JPEG, lowering quality by 10 each pass (90, 80, ... down to 10), so at
        // most nine passes; if the quality-10 JPEG is still over 32768 bytes it is returned as it
        // is.
        while (result.length > 32768 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            result = baos.toByteArray();
        }
        
        // Recycling happens only after the last compress call, since compress needs a live bitmap.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        
        try {
            baos.close();
        } catch (Exception e) {
            // ignore
        }
        
        return result;
    }
}
