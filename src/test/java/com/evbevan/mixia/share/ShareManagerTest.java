/*
 * Drives the Settings share dialog under Robolectric and checks where each of its buttons sends
 * the share: a system chooser, QQ and Qzone intents, or WeChat session and timeline requests. Each
 * test builds SettingsActivity and sometimes installs a fake QQ or WeChat package into the shadow
 * package manager. It then taps the share row, idles the main looper so the dialog shows, taps one
 * scene button, and inspects the next started activity and the latest toast. Replies reach the app
 * through ShareManager.onActivityResult for QQ and through WXEntryActivity for WeChat. The three
 * share classes keep static singletons, which are cleared around every test.
 */
package com.evbevan.mixia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.evbevan.mixia.R;
import com.evbevan.mixia.ui.SettingsActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.evbevan.mixia.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's classes carry no stack map frames; instrumenting them lets the JVM verify them.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class ShareManagerTest {
    /**
     * Built fresh by each test; the install helpers read its package manager and the QQ checks
     * read its shadow.
     */
    private Activity activity;

    /**
     * Runs both before and after each test. Each of the three classes must declare a static field
     * named instance, or getDeclaredField throws and the test fails; nulling it keeps a singleton
     * built in one test from reaching the next.
     */
    @Before
    @After
    public void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {ShareManager.class, QQShareHelper.class, WeChatShareHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Opens Settings, taps its share row and then the dialog's button of one scene. */
    private void shareFromSettings(int button) {
        // setup() runs create, start and resume, so the share row is laid out and can take a
        // click.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.item_share).performClick();
        // Idling runs the work posted by the click before the latest dialog is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // Every scene button reached through this helper must dismiss the dialog, whether or not
        // the share itself goes ahead.
        assertFalse(dialog.isShowing());
    }

    /**
     * Registers a PackageInfo that carries only a package name, with no signatures or metadata;
     * the QQ tests use it to make QQ appear installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void systemShareOffersTextAndDownloadUrlInAChooser() {
        shareFromSettings(R.id.btn_share_more);
        // The share goes out wrapped in ACTION_CHOOSER, and the real ACTION_SEND intent rides in
        // its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ShareConfig.APP_DOWNLOAD_URL));
    }

    @Test
    public void qqFriendShareGoesToQqAndItsReplyIsToasted() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // QQ is installed after the activity is built but before the share row is tapped, so the
        // install check cannot happen any earlier than the tap.
        install(Tencent.PACKAGE_QQ);
        activity.findViewById(R.id.item_share).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_qq).performClick();
        // The intent is read without idling the looper after the button click, so the QQ start
        // must happen directly inside the click.
        Intent toQq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Tencent.PACKAGE_QQ, toQq.getPackage());
        assertEquals(ShareConfig.APP_DOWNLOAD_URL, toQq.getStringExtra("targetUrl"));
        assertEquals(ShareConfig.SHARE_TITLE, toQq.getStringExtra("appName"));
        // The reply from QQ is simulated by calling the singleton's onActivityResult with QQ's
        // share request code; RESULT_OK with an empty intent ends in the success toast once the
        // looper runs.
        ShareManager.getInstance().onActivityResult(Tencent.REQUEST_QQ_SHARE, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qzoneShareGoesToQqAndACancelIsToasted() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        install(Tencent.PACKAGE_QQ);
        activity.findViewById(R.id.item_share).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_qzone).performClick();
        Intent toQq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Tencent.PACKAGE_QQ, toQq.getPackage());
        // Qzone goes to the same QQ package, and here it is told apart from the friend share only
        // by the cflag query parameter, which is 1.
        assertEquals("1", toQq.getData().getQueryParameter("cflag"));
        // A cancel arrives with a null data intent, so the result path has to accept null and
        // still toast the cancel text.
        ShareManager.getInstance().onActivityResult(Tencent.REQUEST_QZONE_SHARE, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("已取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqShareWithoutQqSaysSoAndSendsNothing() {
        // No package is installed here, so the tap produces only the install toast and starts no
        // activity.
        shareFromSettings(R.id.btn_share_qq);
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** WeChat's certificate, which the WeChat SDK checks the installed package against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** Installs WeChat, signed as the SDK expects, reporting the given open SDK API level. */
    private void installWeChat(int apiLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The signature is built from the certificate hex, so the SDK's signature check against
        // the installed package passes.
        info.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The API level is stored in the application metadata under this key; the tests vary it to
        // drive the timeline version check.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", apiLevel);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a new activity on each call, so one test can run the flow twice with different API
     * levels. It returns the next started activity, or null when the share was refused.
     */
    private Intent weChatShare(int apiLevel, int button) {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        installWeChat(apiLevel);
        activity.findViewById(R.id.item_share).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // The WeChat start is looked for on the application's shadow, unlike the QQ tests, which
        // read the activity's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void weChatSessionSendsTheWebPageToWeChat() {
        // 0x21020001 is the level the timeline test shows being accepted; the session share is run
        // at that same level.
        Intent toWeChat = weChatShare(0x21020001, R.id.btn_share_wechat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Rebuilds the request from the intent extras to check the scene, the title and
        // description, and the web page object. It also checks that the thumbnail is not empty and
        // is at most 32768 bytes.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(ShareConfig.SHARE_TITLE, req.message.title);
        assertEquals(ShareConfig.SHARE_DESC, req.message.description);
        assertTrue(req.message.mediaObject instanceof WXWebpageObject);
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32768);

        // WeChat answers through the app's WXEntryActivity, which shows the result.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // User cancel is the code the app must map to its cancel toast. The transaction is copied
        // from the request so that the reply pairs with it.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = req.transaction;
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        // MMessageActV2.send builds and starts the reply intent, aimed at the app's own
        // WXEntryActivity with the sendresp content and the response bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = reply;
        MMessageActV2.send(activity, args);
        // The token extra is added by hand before the recorded intent is handed to
        // WXEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // After handling the reply, WXEntryActivity has to finish itself inside onCreate and leave
        // the cancel toast behind.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
        assertEquals("已取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatTimelineNeedsTheApiLevelThenSends() {
        // At 0x21020000 the timeline button starts nothing and shows the upgrade toast; one step
        // higher, the same button sends with WXSceneTimeline.
        assertEquals(null, weChatShare(0x21020000, R.id.btn_share_timeline));
        assertEquals("当前微信版本不支持朋友圈分享，请升级微信", ShadowToast.getTextOfLatestToast());
        Intent toWeChat = weChatShare(0x21020001, R.id.btn_share_timeline);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(toWeChat.getExtras()).scene);
    }

    @Test
    public void weChatWithoutWeChatSaysSo() {
        // With no WeChat package installed, the dialog still closes (shareFromSettings asserts
        // this) and the install toast shows.
        shareFromSettings(R.id.btn_share_wechat);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
