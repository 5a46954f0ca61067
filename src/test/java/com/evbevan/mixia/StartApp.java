/*
 * Starts one activity under Robolectric the way a launch on a device would and can tap through the
 * consent dialog. It then renders the screen and its open dialogs into screen.png and lists every
 * visible text in texts.txt. The start method picks the intent, drives the activity to its resumed
 * state and writes both files. showingDialogs and shownTexts supply the dialogs still open and the
 * visible TextViews. Without -Dmixia.start the test is skipped rather than failed.
 */
package com.evbevan.mixia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches the app as Android would and leaves screen.png and texts.txt in the
 * folder -Dmixia.start names. Not a test of the normal run (its name matches no surefire include):
 * mvn -B -q test -Dtest=StartApp -Dmixia.start=DIR [-Dmixia.activity=CLASS] [-Dmixia.view=FILE] [-Dmixia.consent=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String out = System.getProperty("mixia.start");
        Assume.assumeTrue("run with -Dmixia.start=DIR", out != null);
        File dir = new File(out).getAbsoluteFile();
        dir.mkdirs();
        // A device has primary external storage; Robolectric has none until one is added.
        File storage = new File(dir, "storage");
        storage.mkdirs();
        ShadowEnvironment.addExternalDir(storage.getPath());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String activityName = System.getProperty("mixia.activity");
        String view = System.getProperty("mixia.view");
        // An explicit activity class wins over a file to view; with neither, the package's
        // launcher intent is used.
        if (activityName != null) {
            intent = new Intent().setComponent(new ComponentName(app, activityName));
        } else if (view != null) {
            File file = new File(view).getAbsoluteFile();
            // The type comes from the file's extension, e.g. report.pdf gives pdf and then the
            // platform's MIME type for it, and an unknown extension falls back to
            // application/octet-stream. The activity that resolves the VIEW intent is then named
            // explicitly so Class.forName below can load it.
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                    type != null ? type : "application/octet-stream");
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, target.activityInfo.name);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work posted to the main looper during start-up before the screen is read.
        ShadowLooper.idleMainLooper();
        if (Boolean.getBoolean("mixia.consent")) {
            for (Dialog dialog : showingDialogs()) {
                for (TextView text : shownTexts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                    // Every TextView with exactly this text in a showing dialog is clicked, and
                    // the looper is idled afterwards so the click's effects are drawn.
                    if ("同意并继续".contentEquals(text.getText())) {
                        text.performClick();
                    }
                }
            }
            ShadowLooper.idleMainLooper();
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view; dialogs are drawn onto it
        // afterwards.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<TextView> texts = shownTexts(decor, new ArrayList<>());
        for (Dialog dialog : showingDialogs()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x99, 0, 0, 0); // the dim behind a dialog
            canvas.save();
            // Centres the dialog window: a 1080×1920 screen and a 900×600 dialog give an offset of
            // (90, 660). Save and restore keep the shift from reaching the next dialog.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            shownTexts(window, texts);
        }
        try (OutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter writer = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            // Newlines become spaces so each text stays on one line of the file.
            texts.forEach(text -> writer.println(text.getText().toString().replace('\n', ' ')));
        }
        System.out.println("MiXia start: " + cls.getName() + " -> " + dir);
    }

    /**
     * Robolectric remembers every dialog that was shown, including dismissed ones, so only those
     * still showing are kept.
     */
    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** The TextViews with text that are shown in the view tree, in drawing order. */
    private static List<TextView> shownTexts(View view, List<TextView> found) {
        // isShown is false when the view or any ancestor is hidden, so a hidden group prunes its
        // whole subtree. The same list is appended to and returned, so the caller can collect
        // several trees into one list.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
