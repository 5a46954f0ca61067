package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.core.SecurityCheck;
import com.evbevan.mixia.ui.SettingsActivity;

import java.security.Security;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import softkeystore.SoftAndroidKeyStoreProvider;

/** Password vault, remembered archive passwords, consent and the security monitor (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class PasswordVaultTest {
    private Application app;
    private SoftAndroidKeyStoreProvider keystore;

    @Before
    public void setUp() {
        // The device's Android Keystore; the app only looks it up by name.
        Security.removeProvider(SoftAndroidKeyStoreProvider.NAME);
        keystore = new SoftAndroidKeyStoreProvider();
        Security.addProvider(keystore);
        app = RuntimeEnvironment.getApplication();
        PasswordVault.instance = null;
        FeedbackSubmitter.instance = null;
        ApiClient.instance = null;
    }

    @After
    public void tearDown() {
        Security.removeProvider(SoftAndroidKeyStoreProvider.NAME);
        PasswordVault.instance = null;
    }

    /** The vault as the app holds it, once its background load has finished. */
    private static PasswordVault loaded(Context context) throws Exception {
        PasswordVault vault = PasswordVault.getInstance(context);
        vault.loadExecutor.submit(() -> { }).get();
        return vault;
    }

    /** A new process: the same preferences and keystore, a new vault. */
    private PasswordVault restart() throws Exception {
        PasswordVault.instance = null;
        return loaded(app);
    }

    /**
     * MainActivity started from the launcher as a user with consent would start it in a new
     * process (cachedPassword as the class sets it), its vault loaded.
     */
    private MainActivity startMain() throws Exception {
        MainActivity.cachedPassword = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        main.archiveReader.loadExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void fillAndSave(String name, String password) {
        shadowOf(Looper.getMainLooper()).idle();
        GeneralDialog dialog = (GeneralDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(MainActivity main, int position, int id) {
        RecyclerView list = main.dialog.findViewById(R.id.recycler_passwords);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void vaultDialogAddsEditsDeletesAndSetsDefault() throws Exception {
        consent();
        MainActivity main = startMain();
        main.showPasswordVault();
        main.dialog.findViewById(R.id.btn_add_password).performClick();
        fillAndSave("工作", "w0rk");
        Thread.sleep(2); // Account ids are creation milliseconds
        main.dialog.findViewById(R.id.btn_add_password).performClick();
        fillAndSave("家庭", "h0me");
        row(main, 1, R.id.btn_edit).performClick();
        fillAndSave("工作2", "w0rk2");
        row(main, 1, R.id.btn_set_default).performClick();
        row(main, 0, R.id.btn_delete).performClick();
        ((GeneralDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new process whose vault is still loading when the screen asks for its default.
        CountDownLatch loading = new CountDownLatch(1);
        PasswordVault.instance = new PasswordVault(app);
        PasswordVault.instance.loadExecutor.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        PasswordVault.instance.reload();
        MainActivity.cachedPassword = "";
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertEquals("", restarted.passwordInput.getText().toString());
        loading.countDown();
        restarted.archiveReader.loadExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, restarted.archiveReader.passwords.size());
        assertEquals("w0rk2", restarted.passwordInput.getText().toString());
        assertFalse(restarted.archiveReader.prefs.getString("saved_passwords", "").contains("w0rk2"));
    }

    @Test
    public void masterPasswordLocksTheVaultAndRefusesAWrongOne() throws Exception {
        consent();
        MainActivity main = startMain();
        assertTrue(main.archiveReader.setMasterPassword("m@ster"));
        main.iconView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GeneralDialog unlock = (GeneralDialog) ShadowDialog.getLatestDialog();
        TextView input = unlock.findViewById(R.id.et_dialog_password);
        input.setText("m@ster ");
        unlock.positiveButton.performClick();
        idleUntil(() -> unlock.positiveButton.isEnabled());
        assertEquals("主密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(main.dialog);

        input.setText("m@ster");
        unlock.positiveButton.performClick();
        idleUntil(() -> main.dialog != null);
        assertFalse(unlock.isShowing());
        assertTrue(main.dialog.isShowing());
    }

    /** Runs the main looper until the condition holds (work also runs on other threads). */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void consent() {
        FeedbackSubmitter.getInstance(app).setPrivacyAccepted(true);
        FeedbackSubmitter.getInstance(app).prefs.edit().putInt("privacy_version", 3).commit();
    }

    @Test
    public void vaultOpensOnlyUnderItsKeyAndKeepsDataItCannotRead() throws Exception {
        PasswordVault vault = loaded(app);
        ApkInfo2 sealed = vault.encryptWithKeystore("[{\"name\":\"a\"}]");
        assertEquals("[{\"name\":\"a\"}]", vault.decryptWithKeystore(sealed.encrypted, sealed.iv));
        assertFalse(sealed.iv.equals(vault.encryptWithKeystore("[{\"name\":\"a\"}]").iv));
        assertTrue(vault.addPassword("a", "b"));
        String stored = vault.prefs.getString("saved_passwords", null);

        keystore.keys.clear(); // the device's keystore lost the key; a new one is made
        PasswordVault again = restart();
        assertNull(again.decryptWithKeystore(sealed.encrypted, sealed.iv));
        assertEquals(4, again.vaultState);
        assertFalse(again.addPassword("c", "d"));
        assertEquals(stored, again.prefs.getString("saved_passwords", null));
    }

    /** Waits for the vault's queued work (cache entries are stored on loadExecutor, written on cacheSaveExecutor). */
    private static void settle(PasswordVault vault) throws Exception {
        vault.loadExecutor.submit(() -> { }).get();
        vault.cacheSaveExecutor.submit(() -> { }).get();
    }

    @Test
    public void archivePasswordIsRememberedWhileTheSettingIsOnAndCleared() throws Exception {
        consent();
        MainActivity main = startMain();
        main.storeArchivePassword("fp-1", "s3cret");
        settle(main.archiveReader);
        PasswordVault.instance = null;
        main = startMain();
        assertEquals("s3cret", main.archiveReader.getArchivedPassword("fp-1"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.archivePasswordCacheSwitch.performClick();
        main.storeArchivePassword("fp-2", "other");
        settle(main.archiveReader);
        assertNull(main.archiveReader.getArchivedPassword("fp-1"));
        settings.archivePasswordCacheSwitch.performClick();
        assertNull(main.archiveReader.getArchivedPassword("fp-2"));

        settings.findViewById(R.id.item_clear_archive_password_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((GeneralDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.archiveReader.getArchivedPassword("fp-1"));
        settle(main.archiveReader);
        PasswordVault.instance = null;
        assertNull(startMain().archiveReader.getArchivedPassword("fp-1"));
    }

    @Test
    public void clearingWinsOverACacheWriteStillQueued() throws Exception {
        consent();
        MainActivity main = startMain();
        CountDownLatch writerBusy = new CountDownLatch(1);
        main.archiveReader.cacheSaveExecutor.execute(() -> {
            try {
                writerBusy.await();
            } catch (InterruptedException ignored) {
            }
        });
        main.storeArchivePassword("fp-1", "s3cret");
        main.archiveReader.loadExecutor.submit(() -> { }).get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_clear_archive_password_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((GeneralDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        writerBusy.countDown();
        settle(main.archiveReader);
        PasswordVault.instance = null;
        assertNull(startMain().archiveReader.getArchivedPassword("fp-1"));
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForConsentAndSendsNothingBeforeIt() throws Exception {
        ApiClient client = ApiClient.getInstance(app);
        FeedbackSubmitter consent = FeedbackSubmitter.getInstance(app);
        // Consent to an older policy does not count.
        consent.setPrivacyAccepted(true);
        consent.prefs.edit().putInt("privacy_version", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConsentDialog dialog = (ConsentDialog) ShadowDialog.getLatestDialog();
        assertNull(main.archiveReader);
        assertEquals("", client.getDeviceId());

        withText(dialog.getWindow().getDecorView(), "同意并继续").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.archiveReader);
        assertEquals(FeedbackSubmitter.PRIVACY_VERSION, consent.prefs.getInt("privacy_version", 0));
        String id = client.getDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, client.getDeviceId());
        assertTrue(consent.isDataCollectionEnabled());
        consent.prefs.edit().putBoolean("data_collection_enabled", false).commit();
        assertFalse(consent.isDataCollectionEnabled());
    }

    @Test
    public void newReplyIsOneWhoseFingerprintWasNotSeen() {
        FeedbackSubmitter consent = FeedbackSubmitter.getInstance(app);
        assertTrue(consent.isNewReply(42, "r1", true));
        consent.prefs.edit().putString("reply_42", "r1").commit();
        assertFalse(consent.isNewReply(42, "r1", true));
        assertTrue(consent.isNewReply(42, "r2", true));
        assertFalse(consent.isNewReply(43, "r1", false));
    }

    @Test
    public void securityScanOnlyLogsWhatItFinds() {
        ShadowLog.clear();
        Context repackaged = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public String getPackageName() {
                return "other.pkg";
            }
        };
        new SecurityMonitorTask(new SecurityCheck(repackaged), 1).run();
        new SecurityMonitorTask(new SecurityCheck(app), 1).run();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SecurityCheck");
        long integrity = logs.stream().filter(l -> l.type == Log.WARN && l.msg.contains("METHOD_INTEGRITY")).count();
        assertEquals(1, integrity);
    }
}
