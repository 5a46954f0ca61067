/*
 * Installs a crash handler when the process starts and can write a plain-text crash report.
 * onCreate publishes the instance in a static field, then installs a CrashHandler built from this
 * application and the default uncaught-exception handler that was set before it. saveCrashLog
 * writes device, app version, heap, exception and stack details, plus up to five causes, to a
 * timestamped file in a crash_logs folder under the external files directory.
 */
package com.evbevan.mixia;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CrashHandler;

public class MiXiaApplication extends Application {
    public static MiXiaApplication instance;
    public final AtomicBoolean crashGuard = new AtomicBoolean(false);

    public final void saveCrashLog(Throwable throwable) {
        try {
            File crashDir = new File(getExternalFilesDir(null), "crash_logs");
            if (!crashDir.exists()) {
                // The mkdirs result is not checked; if the folder can't be made, opening the
                // FileWriter throws and the outer catch logs it.
                crashDir.mkdirs();
            }
            // The name has seconds resolution, so two reports in the same second get one name, and
            // the non-appending FileWriter replaces the earlier file.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
            File crashFile = new File(crashDir, "crash_" + timestamp + ".txt");
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(crashFile))) {
                writer.write("========== MiXia Crash Report ==========\n\n");
                writer.write("=== Device Info ===\n");
                writer.write("Brand: " + Build.BRAND + "\n");
                writer.write("Model: " + Build.MODEL + "\n");
                writer.write("Device: " + Build.DEVICE + "\n");
                writer.write("Android Version: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n");
                writer.write("ABI: " + (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "unknown") + "\n");
                writer.write("\n");
                writer.write("=== App Info ===\n");
                try {
                    // getLongVersionCode exists from API 28, and the int cast keeps its low 32
                    // bits; older releases read versionCode directly.
                    if (Build.VERSION.SDK_INT >= 28) {
                        writer.write("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + (int) getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode() + ")\n");
                    } else {
                        writer.write("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")\n");
                    }
                } catch (Exception e) {
                    // Any lookup failure writes this line, and the rest of the report is still
                    // written.
                    writer.write("Version: unknown\n");
                }
                writer.write("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + "\n");
                writer.write("\n");
                writer.write("=== Memory Info ===\n");
                Runtime runtime = Runtime.getRuntime();
                // Integer division by 1024*1024 floors to whole MB, e.g. 268435456 bytes gives 256
                // and 1500000 bytes gives 1.
                long maxMemory = runtime.maxMemory() / 1048576;
                long totalMemory = runtime.totalMemory() / 1048576;
                long freeMemory = runtime.freeMemory() / 1048576;
                writer.write("Max Memory: " + maxMemory + " MB\n");
                writer.write("Total Memory: " + totalMemory + " MB\n");
                writer.write("Free Memory: " + freeMemory + " MB\n");
                writer.write("\n");
                writer.write("=== Exception ===\n");
                writer.write("Type: " + throwable.getClass().getName() + "\n");
                writer.write("Message: " + throwable.getMessage() + "\n");
                writer.write("\n");
                writer.write("=== Stack Trace ===\n");
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // This trace already contains the Caused by sections; the loop below repeats each
                // cause under its own heading.
                throwable.printStackTrace(pw);
                writer.write(sw.toString());
                Throwable cause = throwable.getCause();
                int depth = 1;
                // The loop stops after five causes, which also ends it on a cause chain that
                // refers back to itself.
                while (cause != null && depth <= 5) {
                    writer.write("\n=== Cause " + depth + " ===\n");
                    writer.write("Type: " + cause.getClass().getName() + "\n");
                    writer.write("Message: " + cause.getMessage() + "\n");
                    // Empties the shared StringWriter so each section holds only this cause's
                    // trace rather than every earlier one too.
                    sw.getBuffer().setLength(0);
                    cause.printStackTrace(pw);
                    pw.flush();
                    writer.write(sw.toString());
                    cause = cause.getCause();
                    depth++;
                }
            }
            crashFile.getAbsolutePath();
        } catch (Exception e2) {
            // Exceptions from writing the report are logged here, not rethrown.
            Log.e("MiXiaApp", "Error saving crash log", e2);
        }
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        instance = this;
        // instance is assigned before the handler is installed, and the previous default handler
        // is passed to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
