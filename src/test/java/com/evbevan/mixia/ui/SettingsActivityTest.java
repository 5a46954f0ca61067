/*
 * Drives SettingsActivity under Robolectric through its rows, dialogs and switches, and checks
 * what each choice writes to SharedPreferences, to the app's singletons and to the screen. Each
 * test opens a fresh activity with open(), clicks a row with clickRow(), which hands back the
 * dialog that click showed, and picks a list entry with clickItem(). These helpers idle the main
 * looper after each click so that posted work and dialog creation finish before anything is
 * asserted. The singletons are cleared before and after every test so that no state carries over.
 * A temporary folder is registered as external storage, with all-files access allowed.
 */
package com.evbevan.mixia.ui;

import static com.evbevan.mixia.MainActivityJobsTest.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.service.ArchiveServiceTest;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import unnamed.ApiClient;
import unnamed.ArchiveServiceConnector;
import unnamed.CachedPassword;
import unnamed.ConsentDialog;
import unnamed.FeedbackSubmitter;
import unnamed.PasswordVault;
import unnamed.StorageSettings;

@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's classes carry no stack map frames; instrumenting them lets the JVM verify them.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class SettingsActivityTest {
    /**
     * Its root is registered as external storage in the setup, and JUnit deletes it after each
     * test, so files a test creates never reach the next one.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Runs before every test: it adds the temporary folder as an external storage directory,
     * clears singletons left by an earlier test, and sets the manage-external-storage app op to
     * allowed for this app's uid, so screens that check all-files access see it granted.
     */
    @Before
    public void startAsANewProcess() {
        ShadowEnvironment.addExternalDir(storage.getRoot().getAbsolutePath());
        forgetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Also called from the setup, so each test starts and ends with these five static instance
     * fields null.
     */
    @After
    public void forgetSingletons() {
        FeedbackSubmitter.instance = null;
        PasswordVault.instance = null;
        ArchiveServiceConnector.instance = null;
        StorageSettings.instance = null;
        ApiClient.instance = null;
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idling afterwards runs
     * whatever the activity posted to the main looper while starting.
     */
    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the most recent dialog and asserts that it is showing; if the click opened no new
     * dialog, an earlier one is returned and it must still be showing for the assertion to pass.
     */
    private static Dialog clickRow(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The position is also passed as the id. The row view is passed only when the list has already
     * created that many children; otherwise null is passed, and the item click listener still
     * receives the position.
     */
    private static void clickItem(Dialog dialog, int position) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildCount() > position ? list.getChildAt(position) : null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first and pre-order: the view itself is checked first, then each child subtree in
     * index order, and the first match wins; null means no view of that type exists in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the same named preference file the app writes, so tests can assert stored values
     * without going through the app's classes.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Entry 0 of the compress path dialog opens the in-app folder picker, which starts in an
     * existing directory; selecting it must close the picker, store target type "local" with that
     * path, and show the path on the row.
     */
    @Test
    public void compressFolderChosenInBuiltInPickerIsStoredAsLocalAndShown() {
        SettingsActivity activity = open();
        clickItem(clickRow(activity, R.id.item_compress_path), 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView current = picker.findViewById(R.id.tv_current_path);
        String path = current.getText().toString();
        // The path is the failure message, so a failing run shows which path was not a directory.
        assertTrue(path, new File(path).isDirectory());
        picker.findViewById(R.id.btn_select_current).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        SharedPreferences settings = prefs("storage_settings");
        assertEquals("local", settings.getString("compress_output_target_type", null));
        assertEquals(path, settings.getString("compress_output_path", null));
        assertEquals(path, ((TextView) activity.findViewById(R.id.tv_compress_path)).getText().toString());
    }

    /** A system document tree of one writable folder, "Out", as a file manager app would give it. */
    public static class OneFolderProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with the same single row: the document id is taken from the queried
         * URI so any id round-trips, FLAG_DIR_SUPPORTS_CREATE marks the folder writable, and any
         * other requested column is null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are exactly the requested projection, so the row array lines up
            // with them index by index.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = DocumentsContract.getDocumentId(uri); break;
                    case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row[i] = "Out"; break;
                    case DocumentsContract.Document.COLUMN_MIME_TYPE: row[i] = DocumentsContract.Document.MIME_TYPE_DIR; break;
                    case DocumentsContract.Document.COLUMN_FLAGS: row[i] = DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Entry 1 of the extract path dialog asks the system for a document tree; the result is a tree
     * on OneFolderProvider, and its display name "Out" must appear in the stored label and on the
     * row, after the prefix the app puts in front of it.
     */
    @Test
    public void extractFolderChosenInSystemTreeIsStoredAsTreeAndShown() {
        // Registers the provider under the authority "test.documents", so DocumentsContract
        // queries on the returned tree URI reach it.
        Robolectric.buildContentProvider(OneFolderProvider.class).create("test.documents");
        SettingsActivity activity = open();
        clickItem(clickRow(activity, R.id.item_extract_path), 1);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        // The document id "primary:Out" is what the provider echoes back as COLUMN_DOCUMENT_ID.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", "primary:Out");
        // Delivers the tree to the activity's result handling as though the system picker had
        // returned it.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(tree));
        ShadowLooper.idleMainLooper();
        SharedPreferences settings = prefs("storage_settings");
        assertEquals("tree", settings.getString("extract_output_target_type", null));
        assertEquals(tree.toString(), settings.getString("extract_tree_uri", null));
        assertEquals("系统目录/Out", settings.getString("extract_output_display_label", null));
        assertEquals("系统目录/Out", ((TextView) activity.findViewById(R.id.tv_extract_path)).getText().toString());
    }

    /**
     * The defaults are checked first: auto-install is off, while data collection and password
     * caching are on.
     */
    @Test
    public void switchesStoreTheirSettings() {
        // The controller is kept so that the activity can be paused and resumed later in the test.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = screen.get();
        SwitchCompat autoInstall = activity.findViewById(R.id.switch_auto_install_apk);
        SwitchCompat dataCollection = activity.findViewById(R.id.switch_data_collection);
        SwitchCompat passwordCache = activity.findViewById(R.id.switch_archive_password_cache);
        assertFalse(autoInstall.isChecked());
        assertTrue(dataCollection.isChecked() && passwordCache.isChecked());

        // Without the install permission the switch stays off and the app leads to the system page.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        autoInstall.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(autoInstall.isChecked());
        // The refused click showed a dialog, and its positive button must lead to the system page
        // for installing from unknown sources.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_positive).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.getAction());
        // Back with the permission granted, the setting is on.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming stands in for returning from that page; the assertions show the
        // activity checks the permission again on resume, turns the switch on and stores the
        // setting.
        screen.pause().resume();
        assertTrue(autoInstall.isChecked());
        assertTrue(StorageSettings.getInstance(activity).prefs.getBoolean("auto_install_apk", false));

        // The SDK's permission flag is set first, so turning data collection off can be seen
        // clearing it.
        Tencent.setIsPermissionGranted(true);
        dataCollection.performClick();
        passwordCache.performClick();
        ShadowLooper.idleMainLooper();
        // A default of true makes a missing key fail the assertion, so the value must have been
        // written as false.
        assertFalse(FeedbackSubmitter.getInstance(activity).prefs.getBoolean("data_collection_enabled", true));
        assertFalse(Tencent.isPermissionGranted());
        assertFalse(PasswordVault.getInstance(activity).prefs.getBoolean("archive_password_cache_enabled", true));
    }

    /**
     * A password is put straight into the vault's in-memory cache; confirming the clear dialog
     * must make a lookup by the same key return null.
     */
    @Test
    public void clearingRememberedArchivePasswordsForgetsThem() {
        SettingsActivity activity = open();
        PasswordVault vault = PasswordVault.getInstance(activity);
        CachedPassword remembered = new CachedPassword();
        remembered.key = "a.zip";
        remembered.password = "secret";
        vault.passwordCache.add(remembered);
        Dialog confirm = clickRow(activity, R.id.item_clear_archive_password_cache);
        confirm.findViewById(R.id.tv_btn_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(vault.getArchivedPassword("a.zip"));
    }

    /**
     * Entry 2 of the default chooser dialog must store the remember flag and chooser type 1, and
     * the row must show that chooser's label.
     */
    @Test
    public void defaultChooserIsRemembered() {
        SettingsActivity activity = open();
        clickItem(clickRow(activity, R.id.item_default_chooser), 2);
        SharedPreferences chooser = prefs("chooser_prefs");
        assertTrue(chooser.getBoolean("remember_chooser", false));
        assertEquals(1, chooser.getInt("chooser_type", 0));
        assertEquals("系统文件管理器", ((TextView) activity.findViewById(R.id.tv_default_chooser)).getText().toString());
    }

    @Test
    public void privacyPolicyAndUserAgreementShowTheirRawHtml() {
        SettingsActivity activity = open();
        // Each pair is a row id and the raw resource whose HTML that row's dialog must load into
        // its WebView.
        int[][] rows = {{R.id.item_privacy_policy, R.raw.privacy_policy}, {R.id.item_user_agreement, R.raw.user_agreement}};
        for (int[] row : rows) {
            WebView web = find(clickRow(activity, row[0]).getWindow().getDecorView(), WebView.class);
            String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
            InputStream raw = activity.getResources().openRawResource(row[1]);
            // "\\A" matches only at the start of input, so next() returns the whole stream as one
            // token.
            String html = new Scanner(raw, "UTF-8").useDelimiter("\\A").next();
            assertEquals(html.trim(), shown.trim());
            // Requiring markup in what was shown keeps the test from passing when both sides are
            // plain text.
            assertTrue(shown.contains("<"));
        }
    }

    @Test
    public void feedbackRowOpensFeedbackAndShareRowOpensTheShareDialog() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.item_feedback).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        // A default of true makes the assertion fail unless the extra was explicitly set to false.
        assertFalse(started.getBooleanExtra("show_history", true));
        Dialog share = clickRow(activity, R.id.item_share);
        assertNotNull(share.findViewById(R.id.btn_share_wechat));
        assertNotNull(share.findViewById(R.id.btn_share_more));
    }

    @Test
    // Only Android 10 without legacy storage runs the built-in pickers on a granted tree (needsStorageAccess
    // with the legacy permissions held); from Android 11 both screens ask for all-files access instead.
    // The app's version checks are shown Android 10 on the sdk 35 host.
    public void pickerRootGrantedInSettingsIsListedByMainScreensBuiltInPicker() throws Exception {
        // SDK_INT is a static final field; ReflectionHelpers overwrites it for the code under
        // test, and the finally block puts back VANILLA_ICE_CREAM so later tests in the same JVM
        // see the host level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            pickerRootOnAndroid10();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    /**
     * The flow first grants a tree in Settings and checks that it is stored as the built-in
     * picker's root. It then starts the main screen with the legacy permissions held, and the main
     * screen's built-in picker must list a file from that granted folder.
     */
    private void pickerRootOnAndroid10() throws Exception {
        File granted = storage.newFolder("granted");
        assertTrue(new File(granted, "a.txt").createNewFile());
        // The tree URI below uses the folder's file path as its document id.
        Robolectric.buildContentProvider(ArchiveServiceTest.Docs.class).create("test.docs");
        SettingsActivity settings = open();
        // On this SDK level, entry 0 asks for a document tree instead of opening a folder listing.
        clickItem(clickRow(settings, R.id.item_compress_path), 0);
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.docs", granted.getPath());
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(tree));
        ShadowLooper.idleMainLooper();
        assertEquals(tree.toString(), prefs("builtin_saf_picker").getString("root_tree_uri", null));

        Application app = RuntimeEnvironment.getApplication();
        // With the legacy permissions held and SDK_INT set to Q, needsStorageAccess() must still
        // report true.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ConsentDialog);
        // Accepts the consent dialog by its button text, since the main screen shows it first.
        findByText(consent.getWindow().getDecorView(), "同意并继续").performClick();
        assertTrue(MainActivity.needsStorageAccess());
        main.findViewById(R.id.btn_compress).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button picks the built-in chooser, and entry 0 of the list that follows
        // opens the picker dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_positive).performClick(); // the built-in chooser
        ShadowLooper.idleMainLooper();
        clickItem(ShadowDialog.getLatestDialog(), 0);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView list = picker.findViewById(R.id.rv_files);
        // The listing can arrive after the picker opens, so the loop keeps going until a row
        // showing a.txt exists, failing after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (findByText(list, "a.txt") == null) {
            assertTrue("a.txt not listed", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // RecyclerView creates and binds item views only during layout, so the picker is
            // measured 1080 wide and laid out by hand on each pass.
            picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            picker.layout(0, 0, 1080, picker.getMeasuredHeight());
            // The short sleep gives other threads time to deliver the listing between passes.
            Thread.sleep(5);
        }
    }
}
