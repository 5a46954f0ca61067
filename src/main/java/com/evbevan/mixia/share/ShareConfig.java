package com.evbevan.mixia.share;

/**
 * Fixed share text, the download link, SDK app ids and numeric scene codes for the share targets,
 * plus checks on whether each SDK id is set.
 */
public class ShareConfig {
    
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    
    public static final String APP_DOWNLOAD_URL = "https://www.download.example/";
    
    public static final String SHARE_TITLE = "密匣 - 手机解压缩神器";
    
    public static final String SHARE_DESC = "支持ZIP/RAR/7Z/MXA等多种格式，一键压缩解压，小巧好用！";
    
    public static final String SHARE_THUMB_URL = "";
    
    /**
     * Scene codes run from 0 to 4 for WeChat session, WeChat timeline, QQ friend, Qzone and system
     * share.
     */
    public static final int SCENE_WECHAT_SESSION = 0;
    
    public static final int SCENE_WECHAT_TIMELINE = 1;
    
    public static final int SCENE_QQ_FRIEND = 2;
    
    public static final int SCENE_QZONE = 3;
    
    public static final int SCENE_SYSTEM = 4;
    
    /**
     * Checks only that the id is non-null and non-empty, so any non-empty string counts as
     * configured.
     */
    public static boolean isQQConfigured() {
        return QQ_APP_ID != null && !QQ_APP_ID.isEmpty();
    }
    
    public static boolean isWeChatConfigured() {
        return WECHAT_APP_ID != null && !WECHAT_APP_ID.isEmpty();
    }
}
