/*
 * Checks MainActivity's start: consent first, the main buttons, the all-files access prompt and
 * its way back, the security monitor, the maintenance run after consent and the screens the main
 * buttons open. Unlike the other two test classes it binds no ArchiveService; it only adds
 * external storage and clears singletons. It has its own private click and findByText, whose
 * search does not skip hidden views. allFilesAccess sets the app-op mode a test needs before
 * launchAndConsent starts the activity.
 */
package com.evbevan.mixia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.evbevan.mixia.core.SecurityCheck;
import com.evbevan.mixia.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ApiClient;
import unnamed.ArchiveServiceConnector;
import unnamed.ConsentDialog;
import unnamed.ConsentMaintenanceTask;
import unnamed.FeedbackSubmitter;
import unnamed.PasswordVault;
import unnamed.StorageSettings;
import unnamed.TempArtifactManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void startAsANewProcess() {
        // A device always has primary external storage; Robolectric's has none until one is added.
        ShadowEnvironment.addExternalDir(storage.getRoot().getAbsolutePath());
        // The storage folder is added before the singletons are cleared, and no service is created
        // here.
        forgetSingletons();
    }

    /** Each test is a fresh process: no singleton holds another test's application or consent. */
    @After
    public void forgetSingletons() {
        FeedbackSubmitter.instance = null;
        PasswordVault.instance = null;
        ArchiveServiceConnector.instance = null;
        StorageSettings.instance = null;
        ApiClient.instance = null;
    }

    /** What the user set on the system's all-files access page for this app. */
    private static void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid and package to the given
        // mode.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Starts MainActivity from the manifest's launcher intent, then accepts the consent dialog. */
    private static MainActivity launchAndConsent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity up to visible; the looper is idled next so the consent dialog
        // is shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ConsentDialog && consent.isShowing());
        click(consent, "同意并继续");
        // Accepting must dismiss the consent dialog.
        assertFalse(consent.isShowing());
        return activity;
    }

    private static void click(Dialog dialog, String text) {
        View view = findByText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findByText(View view, String text) {
        // Unlike MainActivityJobsTest.findByText, this matches hidden TextViews too, returning the
        // first match in tree order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog clickMain(MainActivity activity, int id) {
        // Taps a main screen button and returns the dialog it opened, which must be showing.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAsksConsentThenShowsMainScreenAndAsksForStorage() {
        // MODE_ERRORED means all-files access is denied, so compress must prompt first.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        MainActivity activity = launchAndConsent();
        for (int id : new int[] {R.id.btn_compress, R.id.btn_decompress, R.id.btn_password_vault, R.id.btn_settings}) {
            View button = activity.findViewById(id);
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }
        // Compressing needs all-files access; without it the app asks and leads to the system page.
        Dialog prompt = clickMain(activity, R.id.btn_compress);
        // The grant button is found by its string resource, not a literal text.
        click(prompt, activity.getString(R.string.btn_grant_permission));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // The started intent must open the system all-files access page for this app's package.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        // Back from that page with access granted, the compress flow goes on where it stopped.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Access is granted before the result is delivered, so the activity sees it when the
        // result arrives and goes on to the picker chooser.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertNotNull(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择文件选择器"));
    }

    @Test
    public void securityMonitorRunsFromTheStart() throws Exception {
        // Stops any monitor left from an earlier test, so the checks below show that launch
        // started it.
        new SecurityCheck(RuntimeEnvironment.getApplication()).stopBackgroundMonitoring();
        launchAndConsent();
        assertTrue(SecurityCheck.monitoring.get());
        assertTrue(SecurityCheck.monitorThread.isAlive());
        // The full check hands its outcome to the listener it is given.
        CountDownLatch heard = new CountDownLatch(1);
        // The listener is called from another thread; the latch waits up to 30 seconds for it.
        new SecurityCheck(RuntimeEnvironment.getApplication()).fullSecurityCheckAsync(secure -> heard.countDown());
        assertTrue(heard.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void maintenanceAfterConsentDropsOnlyWhatEarlierRunsLeft() {
        Application app = RuntimeEnvironment.getApplication();
        File left = new File(app.getCacheDir(), "mixia_temp_artifacts/earlier-task");
        assertTrue(left.mkdirs());
        // An earlier run's manager records the folder; cancelPendingSave is called before that
        // manager is dropped.
        TempArtifactManager earlierRun = new TempArtifactManager(app);
        earlierRun.track(left, "earlier-task", true);
        earlierRun.cancelPendingSave();
        // Clearing and re-creating the singleton stands for a new process that knows only its own
        // tasks.
        TempArtifactManager.instance = null;
        TempArtifactManager.initInstance(app);
        // A task of the current run, which maintenance must keep.
        File running = TempArtifactManager.instance.getArtifactDir("running-task");
        // Runs the task on this thread, so its effects are checked right after.
        new ConsentMaintenanceTask(app, 1).run();
        assertFalse(left.exists());
        assertTrue(running.isDirectory());
    }

    @Test
    public void eachMainButtonOpensItsScreen() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        MainActivity activity = launchAndConsent();

        // Compress opens the picker chooser and decompress the extract type chooser, each checked
        // by its title text.
        assertNotNull(findByText(clickMain(activity, R.id.btn_compress).getWindow().getDecorView(), "选择文件选择器"));
        assertNotNull(findByText(clickMain(activity, R.id.btn_decompress).getWindow().getDecorView(), "选择解压类型"));
        Dialog vault = clickMain(activity, R.id.btn_password_vault);
        assertNotNull(vault.findViewById(R.id.recycler_passwords));
        // Closing the vault dismisses it at once, without idling the looper.
        vault.findViewById(R.id.btn_close).performClick();
        assertFalse(vault.isShowing());

        activity.findViewById(R.id.btn_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent must start SettingsActivity, which must not finish itself during
        // setup.
        assertFalse(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().isFinishing());
    }
}
