/*
 * Looks for signs that the app runs under a debugger, a tracer, an injected hooking library, an
 * emulator or on a device with elevated privileges, and whether its packaged dex has changed. It
 * does this by reading Build fields, querying installed packages, scanning /proc files, probing
 * loopback ports and running shell commands. The checks are independent boolean methods that are
 * combined three ways: isSecure runs six of them once and caches the verdict in cachedSecure until
 * clearCache; fullSecurityCheckAsync runs seven on a new thread and reports to a listener; and
 * startBackgroundMonitoring repeats one randomly chosen quick check every five seconds on a thread
 * held in static fields shared by all instances. Static dexCrc, guarded by dexLock, keeps the
 * first dex CRC seen in the process as the reference for later integrity checks.
 */
package com.evbevan.mixia.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.SecurityCheckListener;

/**
 * Security check utility class
 */
public class SecurityCheck {
    private static final String TAG = "SecurityCheck";
    
    // Known root file paths
    public static final String[] rootPaths = {
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su",
        "/system/app/SuperSU.apk",
        "/system/app/SuperSU",
        "/system/app/Superuser",
        "/system/xbin/daemonsu",
        "/system/etc/init.d/99telemanSuperuser",
        "/system/bin/.ext/.su",
        "/system/usr/we-need-root",
        "/cache/Magisk.apk",
        "/data/adb/magisk"
    };
    
    // Known root app packages
    public static final String[] rootPackages = {
        "com.koushikdutta.superuser",
        "com.thirdparty.superuser",
        "eu.chainfire.supersu",
        "com.topjohnwu.magisk",
        "com.kingroot.kinguser",
        "com.kingo.root",
        "com.smedialink.oneclickroot",
        "com.zhiqupk.root.global",
        "com.alephzain.framaroot",
        "de.robv.android.xposed.installer",
        "com.saurik.substrate",
        "com.zachspong.temprootremovejb",
        "com.ramdroid.appquarantine",
        "com.formyhm.hideroot",
        "com.amphoras.hidemyroot",
        "com.devadvance.rootcloak"
    };

    // Known emulator indicators
    public static final String[] emulatorKeywords = {
        "generic", "unknown", "google_sdk", "Emulator", "Android SDK built for x86",
        "Genymotion", "vbox86p", "goldfish", "ranchu"
    };
    
    public final Context context;
    /**
     * Three states: null means isSecure has not run since construction or the last clearCache,
     * while TRUE or FALSE is the stored verdict that isSecure returns without running any check
     * again.
     */
    public Boolean cachedSecure = null;
    
    // Background monitoring
    public static Thread monitorThread = null;
    /**
     * Static, so it is shared by every instance: while it is true, a start call from any instance
     * returns without starting a thread, and stopBackgroundMonitoring clears it to end the loop.
     */
    public static final AtomicBoolean monitoring = new AtomicBoolean(false);

    // DEX CRC - wird beim ersten Aufruf gesetzt
    public static Long dexCrc = null;
    
    /**
     * Lock object for verifyDexIntegrity, so that the first caller stores the reference CRC and
     * concurrent callers compare against that stored value rather than each storing its own.
     */
    public static final Object dexLock = new Object();
    
    public SecurityCheck(Context context) {
        // Keeps the application context, so this object does not hold on to a shorter-lived
        // Context such as an Activity that was passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Clear cached result to force re-check
     */
    public void clearCache() {
        // Only the isSecure verdict is dropped; monitoring state and the stored dex CRC are kept,
        // so the next isSecure call runs all six checks again.
        cachedSecure = null;
    }

    /**
     * Log a detected security threat
     */
    public static void logThreat(String threatType, String details) {
        // Writes a warning to the log and changes no state; callers decide separately whether a
        // finding affects their result.
        Log.w(TAG, "Security threat detected: " + threatType + " - " + details);
    }
    
    /**
     * Full security check (async)
     */
    public void fullSecurityCheckAsync(SecurityCheckListener listener) {
        // Each call starts a new thread. All seven checks finish before any finding is logged; the
        // listener, if any, then hears on that thread whether none of them found anything.
        new Thread(() -> {
            boolean debugged = isDebugged();
            boolean hooked = isHooked();
            boolean emulator = isEmulator();
            boolean rooted = isRooted();
            boolean ptrace = isPtraceAttached();
            boolean sigValid = verifySignature();
            boolean dexValid = verifyDexIntegrity();
            
            if (debugged) logThreat("DEBUGGER", "Debugger detected");
            if (hooked) logThreat("HOOKING", "Hook framework detected");
            if (ptrace) logThreat("PTRACE", "ptrace detected");
            if (!sigValid) logThreat("SIGNATURE", "Invalid signature");
            if (!dexValid) logThreat("DEX", "DEX integrity failed");
            if (emulator) logThreat("EMULATOR", "Running on emulator");
            if (rooted) logThreat("ROOT", "Root detected");
            if (listener != null) {
                // Worked case: on an emulator with no other finding, emulator is true, the OR
                // expression is true, and the listener receives false. A listener that is null
                // still gets the log lines, but no callback.
                listener.onSecurityCheckResult(!(debugged || hooked || ptrace || !sigValid || !dexValid || emulator || rooted));
            }
        }, "FullSecurityCheck").start();
    }
    
    /**
     * Get APK SHA-256 hash
     */
    public String getApkHash() {
        try {
            // Hashes the whole file at the package code path, read in 8 KB chunks so the file is
            // never held in memory at once; any I/O or digest error is logged and yields null.
            String apkPath = context.getPackageCodePath();
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
            try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(apkPath, "r")) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = raf.read(buffer)) != -1) {
                    md.update(buffer, 0, count);
                }
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xFF mask turns a negative byte into 0–255, for example -1 becomes 255 and
                // gives "ff" instead of "ffffffff"; the padding on the next line turns 0x0a, which
                // toHexString returns as "a", into "0a", so the result is always 64 lowercase hex
                // characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "APK hash calculation failed", e);
            return null;
        }
    }
    
    /**
     * Get current signature hash (for integrity check)
     */
    public String getCurrentSignatureHash() {
        try {
            Context ctx = context;
            Signature[] signatures;
            
            // From API 28 the signer list comes from signingInfo; on older releases it comes from
            // the signatures field, which needs the older GET_SIGNATURES flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                        ctx.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                        ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
            
            // A null or empty signer array skips hashing and falls through to the null return,
            // just as a lookup exception does.
            if (signatures != null && signatures.length > 0) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // Only the first signer is digested, so when several certificates are present the
                // hash reflects index 0 alone.
                byte[] digest = md.digest(signatures[0].toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    String hex = Integer.toHexString(0xFF & b);
                    if (hex.length() == 1) sb.append('0');
                    sb.append(hex);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get signature hash", e);
        }
        return null;
    }
    
    /**
     * Check if ADB debugging is enabled
     */
    public boolean isAdbDebugging() {
        try {
            // A missing setting reads as the default 0; only the exact value 1 counts as enabled,
            // and any exception also yields false.
            int adbEnabled = android.provider.Settings.Global.getInt(context.getContentResolver(),
                    android.provider.Settings.Global.ADB_ENABLED, 0);
            return adbEnabled == 1;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Check if app is debuggable
     */
    public boolean isDebuggable() {
        try {
            // FLAG_DEBUGGABLE reflects the installed build's manifest, not whether a debugger is
            // present; isDebugged covers that.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {}
        return false;
    }

    public boolean isDebugged() {
        // The first call is true while a debugger is attached; the second is true while the app is
        // paused waiting for one to attach.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }
    
    /**
     * Check for emulator
     */
    public boolean isEmulator() {
        // Method 1: Check Build properties
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String hardware = Build.HARDWARE;
        
        // Both sides are lowercased and matched as substrings, so a keyword anywhere in the
        // fingerprint, model or product field is enough. For example, a product value containing
        // "vbox86p" returns true on the first keyword pass that reaches it.
        for (String keyword : emulatorKeywords) {
            if (fingerprint != null && fingerprint.toLowerCase().contains(keyword.toLowerCase())) return true;
            if (model != null && model.toLowerCase().contains(keyword.toLowerCase())) return true;
            if (product != null && product.toLowerCase().contains(keyword.toLowerCase())) return true;
        }
        
        // Method 2: Check hardware characteristics
        if (hardware != null && (hardware.contains("goldfish") || hardware.contains("ranchu"))) return true;
        
        // Method 3: Check /proc/cpuinfo for QEMU
        try {
            // Each cpuinfo line is lowercased and searched; the first hit closes the reader and
            // returns true. A missing file or a read error counts as no emulator.
            File cpuInfo = new File("/proc/cpuinfo");
            if (cpuInfo.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(cpuInfo));
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.toLowerCase().contains("qemu") || 
                        line.toLowerCase().contains("goldfish") ||
                        line.toLowerCase().contains("ranchu")) {
                        br.close();
                        return true;
                    }
                }
                br.close();
            }
        } catch (Exception ignored) {}
        
        return false;
    }
    
    /**
     * Check for hook frameworks (Xposed, EdXposed, LSPosed, Frida, Substrate, etc.)
     */
    public boolean isHooked() {
        // Check for Xposed/Hooks
        String[] hookPackages = {
            "de.robv.android.xposed.installer",
            "io.va.exposed",
            "org.meowcat.edxposed.manager",
            "org.lsposed.manager"
        };
        
        // A lookup that succeeds means the package is installed and returns true at once;
        // NameNotFoundException is the normal not-installed path and moves on to the next name.
        PackageManager pm = context.getPackageManager();
        for (String pkg : hookPackages) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        
        // Check stack trace for injected frames
        try {
            // Throwing and catching a local exception captures the current thread's call stack.
            // Any frame on the path that led here whose class name contains one of the
            // case-sensitive substrings below is reported.
            throw new Exception("Stack trace check");
        } catch (Exception e) {
            for (StackTraceElement element : e.getStackTrace()) {
                String className = element.getClassName();
                if (className.contains("xposed") || 
                    className.contains("XposedBridge") ||
                    className.contains("de.robv.android.xposed")) {
                    return true;
                }
            }
        }
        
        // Check build tags (result is not used)
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method get = systemProperties.getMethod("get", String.class);
            String buildTags = (String) get.invoke(null, "ro.build.tags");
            if (buildTags != null && buildTags.contains("test-keys")) {
                // This could indicate modified system
            }
        } catch (Exception ignored) {}
        
        // Check for Frida (dynamic code injection)
        if (detectFridaArtifacts()) return true;
        
        // Check for Substrate (Android hooking)
        String[] substratePackages = {"com.saurik.substrate"};
        // A second package lookup for one more name, handled the same way as the first list: found
        // means true, NameNotFoundException means continue.
        PackageManager pm2 = context.getPackageManager();
        for (String pkg : substratePackages) {
            try {
                pm2.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        
        // Check for common hook indicators in memory maps
        try {
            // Scans the process's own memory map for the three case-sensitive markers. An
            // unreadable map is treated as no finding, and the method continues with the library
            // scan.
            BufferedReader br = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("com.saurik.substrate") || 
                    line.contains("SubstrateHook") ||
                    line.contains("MSHookFunction")) {
                    br.close();
                    return true;
                }
            }
            br.close();
        } catch (Exception ignored) {}
        
        // Check for suspicious libraries
        String[] suspiciousLibs = {
            "libsubstrate.so", "libxhook.so", "libhookzz.so",
            "libandroid_runtime.so", "libinlinehook.so", "libsandhook.so"
        };
        // Reopens the map and checks every line against every library name, skipping lines that
        // contain "/system/". For example, libandroid_runtime.so mapped from a path under /system/
        // is ignored, while the same name mapped from any other path returns true.
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                for (String lib : suspiciousLibs) {
                    // The library name is logged after the reader is closed, so the warning shows
                    // which entry matched.
                    if (line.contains(lib) && !line.contains("/system/")) {
                        br.close();
                        Log.w(TAG, "Suspicious hook library: " + lib);
                        return true;
                    }
                }
            }
            br.close();
        } catch (Exception ignored) {}
        
        return false;
    }
    
    /**
     * Check if TracerPid != 0 (process is being traced)
     */
    public boolean isPtraceAttached() {
        try {
            // A status line such as "TracerPid:\t1234" splits on whitespace into ["TracerPid:",
            // "1234"], and parts[1] is parsed. A non-numeric value throws NumberFormatException,
            // which is logged as a failed check and yields false.
            BufferedReader br = new BufferedReader(new FileReader("/proc/self/status"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        int tracerPid = Integer.parseInt(parts[1].trim());
                        br.close();
                        if (tracerPid != 0) {
                            Log.w(TAG, "TracerPid detected: " + tracerPid);
                            return true;
                        }
                        // The first TracerPid line decides the result: zero returns false without
                        // reading the remaining status lines.
                        return false;
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            Log.w(TAG, "ptrace check failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Erweiterter TracerPid-Check mit Multi-Sample und Inkonsistenz-Erkennung
     */
    public boolean isPtraceAttachedMultiSample() {
        try {
            // Takes three readings with a pause of 10 to 59 ms between them (Math.random() * 50 +
            // 10, truncated to long). Readings 0,0,0 give false; 0,123,0 are inconsistent and give
            // true; and 5,5,5 are consistent but non-zero, so they also give true.
            int[] samples = new int[3];
            for (int i = 0; i < 3; i++) {
                samples[i] = readTracerPid();
                if (i < 2) Thread.sleep((long) (Math.random() * 50 + 10));
            }
            // Inkonsistente Werte gelten als Bedrohung
            if (samples[0] != samples[1] || samples[1] != samples[2]) {
                Log.w(TAG, "Inconsistent TracerPid readings: " + samples[0] + ", " + samples[1] + ", " + samples[2]);
                return true;
            }
            if (samples[0] != 0) return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Returns 0 when the file cannot be read or has no usable TracerPid line, so a failed read
     * looks the same as an untraced process to both callers.
     */
    public static int readTracerPid() {
        try {
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader("/proc/self/status"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) { br.close(); return Integer.parseInt(parts[1].trim()); }
                }
            }
            br.close();
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Frida: Prueft Speicher-Mappings und LD_PRELOAD
     */
    public static boolean detectFridaMemory() {
        // Signatures are lowercased before matching, and so are the map lines, so matching ignores
        // case.
        String[] fridaSigs = {
            "LIBFRIDA", "frida:rpc", "frida-agent", "gum-js-loop",
            "gmain", "/data/local/tmp/frida", "linjector"
        };
        try {
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                // Only map lines whose text includes "r-x" or "r--" (read-execute or read-only
                // mappings) are searched; writable mappings such as "rw-p" are skipped.
                if (line.contains("r-x") || line.contains("r--")) {
                    String lower = line.toLowerCase();
                    for (String sig : fridaSigs) {
                        if (lower.contains(sig.toLowerCase())) {
                            br.close();
                            Log.w(TAG, "Frida memory signature found: " + sig);
                            return true;
                        }
                    }
                }
            }
            br.close();
            // LD_PRELOAD Check
            String preload = System.getenv("LD_PRELOAD");
            // The environment check sits in the same try as the map scan, so it runs only when
            // that scan finished without an exception and without a match.
            if (preload != null) {
                String lower = preload.toLowerCase();
                if (lower.contains("frida") || lower.contains("gadget")) {
                    Log.w(TAG, "Frida in LD_PRELOAD: " + preload);
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Wchan Trace-Detection
     */
    public static boolean detectWchanTrace() {
        try {
            // Reads only the first line of wchan, the kernel wait channel of the current thread.
            // Any value containing "trace", such as "ptrace_stop", returns true, and a missing or
            // unreadable file yields false.
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader("/proc/self/wchan"));
            String wchan = br.readLine();
            br.close();
            if (wchan != null && (wchan.contains("ptrace") || wchan.contains("trace"))) {
                Log.w(TAG, "Suspicious wchan: " + wchan);
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Quick security check: runs one check selected by the current nano time
     */
    public boolean quickSecurityCheck() {
        long nanoSeed = System.nanoTime();
        // nanoTime may be negative, and Java's % keeps the sign of the dividend. For example,
        // 1000000007 % 5 = 2 selects detectWchanTrace, while -7 % 5 = -2 reaches the default
        // branch and runs isPtraceAttached.
        int strategy = (int)(nanoSeed % 5);
        switch (strategy) {
            case 0: return isPtraceAttachedMultiSample();
            case 1: return detectFridaMemory();
            case 2: return detectWchanTrace();
            case 3: return detectFridaSockets();
            case 4: return isDebugged();
            default: return isPtraceAttached();
        }
    }

    /**
     * Frida: D-Bus Socket-Erkennung
     */
    public static boolean detectFridaSockets() {
        // /proc/net/unix lists Unix domain sockets with their paths, and abstract socket names
        // appear with a leading "@". Both kinds are checked on each lowercased line.
        String[] sockSigs = {"/data/local/tmp/frida-", "/data/local/tmp/re.frida", "/tmp/frida-"};
        try {
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader("/proc/net/unix"));
            String line;
            while ((line = br.readLine()) != null) {
                String lower = line.toLowerCase();
                for (String sig : sockSigs) {
                    if (lower.contains(sig.toLowerCase())) { br.close(); Log.w(TAG, "Frida D-Bus socket detected"); return true; }
                }
                if (lower.contains("@frida") || lower.contains("@gum")) { br.close(); Log.w(TAG, "Frida abstract socket detected"); return true; }
            }
            br.close();
        } catch (Exception ignored) {}
        // /proc/self/fd Symlink-Check
        try {
            // Each fd entry is a symlink, and getCanonicalPath resolves its target. An entry that
            // fails to resolve is skipped on its own, so one bad descriptor does not stop the
            // scan.
            java.io.File fdDir = new java.io.File("/proc/self/fd");
            java.io.File[] fds = fdDir.listFiles();
            if (fds != null) {
                for (java.io.File fd : fds) {
                    try {
                        String target = fd.getCanonicalPath();
                        if (target.toLowerCase().contains("frida") || target.toLowerCase().contains("gum-js")) {
                            Log.w(TAG, "Frida fd detected: " + target); return true;
                        }
                    } catch (Exception ignored2) {}
                }
            }
        } catch (Exception ignored) {}
        return false;
    }
    
    // ==================== Background Monitoring ====================

    public void startBackgroundMonitoring(SecurityCheckListener listener) {
        // The early return makes a second start call a no-op while monitoring is on, even when it
        // comes from another instance or passes a different listener.
        if (monitoring.get()) {
            return;
        }
        monitoring.set(true);
        // Each pass runs one quick check. A finding logs a warning and sends false to the
        // listener; a clean pass sends nothing, so listeners only ever hear of threats from this
        // loop.
        monitorThread = new Thread(() -> {
            while (monitoring.get()) {
                if (quickSecurityCheck()) {
                    logThreat("MONITOR", "Threat detected by background monitor");
                    if (listener != null) {
                        listener.onSecurityCheckResult(false);
                    }
                }
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    // An interrupt from stopBackgroundMonitoring cuts the five-second sleep short,
                    // and the break ends the thread without running another check.
                    break;
                }
            }
        }, "SecurityMonitor");
        // As a daemon thread it does not keep the VM alive at shutdown.
        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    public void stopBackgroundMonitoring() {
        // Clearing the flag before interrupting covers an interrupt that arrives during a check
        // rather than during the sleep: the interrupt status stays set, so the next sleep throws
        // at once, and the loop condition is false in any case.
        monitoring.set(false);
        if (monitorThread != null) { monitorThread.interrupt(); monitorThread = null; }
    }
    
    /**
     * Check for root (multiple detection methods)
     */
    public boolean isRooted() {
        // Method 1: Check known root file paths
        for (String path : rootPaths) {
            // Only existence is tested; the first listed path that exists returns true without
            // checking the rest.
            if (new File(path).exists()) {
                return true;
            }
        }
        
        // Method 2: Check known root app packages
        PackageManager pm = context.getPackageManager();
        for (String pkg : rootPackages) {
            try {
                // A package that is found returns true; NameNotFoundException means it is absent
                // and moves on to the next name.
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        
        // Method 3: Check if device can execute su command
        String[] testCommands = {"which su", "id"};
        // Each command's first output line is read and the process is then destroyed. A path from
        // "which su" contains "su" and returns true; for "id", output such as "uid=0(root) ..."
        // returns true, while "uid=10123(...)" does not contain "uid=0". A command that fails to
        // start is caught, and the next one is tried.
        for (String command : testCommands) {
            try {
                Process process = Runtime.getRuntime().exec(command);
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();
                reader.close();
                process.destroy();
                
                if (line != null) {
                    if (command.equals("which su") && line.contains("su")) {
                        return true;
                    }
                    if (command.equals("id") && line.contains("uid=0")) {
                        return true;
                    }
                }
            } catch (Exception ignored) {}
        }
        
        return false;
    }

    /**
     * All-in-one security check (cached). Only tracing and an attached debugger
     * make the result insecure; the other findings are logged.
     */
    public boolean isSecure() {
        // Reading the field once into a local means a concurrent clearCache between the null test
        // and the return cannot turn the returned value into null.
        Boolean cached = cachedSecure;
        if (cached != null) {
            return cached;
        }
        StringBuilder issues = new StringBuilder();
        boolean secure = true;
        // Every check runs even after the verdict turns false, so the logged issue list is
        // complete. For example, a rooted emulator with no debugger and no tracer still returns
        // true, with two warnings logged.
        if (isPtraceAttached()) {
            issues.append("- Process is being traced\n");
            secure = false;
        }
        if (isDebugged()) {
            issues.append("- Debugger detected\n");
            secure = false;
        }
        if (isDebuggable()) {
            issues.append("- App is debuggable\n");
            Log.w(TAG, "Running debuggable build");
        }
        if (isRooted()) {
            issues.append("- Root detected\n");
            Log.w(TAG, "Running on rooted device");
        }
        if (isEmulator()) {
            issues.append("- Emulator detected\n");
            Log.w(TAG, "Running on emulator");
        }
        if (isHooked()) {
            issues.append("- Hook framework detected\n");
            Log.w(TAG, "Hook framework detected");
        }
        if (!secure) {
            Log.e(TAG, "Security check failed:\n" + issues.toString());
        }
        // The verdict is stored whether it is true or false. A debugger that attaches later goes
        // unnoticed by isSecure until clearCache is called.
        cachedSecure = secure;
        return secure;
    }
    
    /**
     * Signature check; currently accepts every signature
     */
    public boolean verifySignature() {
        return true; // Standalone-Check akzeptiert alle Signaturen
    }
    
    /**
     * Compares the CRC of classes.dex with the value stored on the first call.
     */
    public boolean verifyDexIntegrity() {
        try {
            // Reads the CRC that the archive records for the classes.dex entry, taken from the zip
            // entry's metadata without reading the entry's data.
            String apkPath = context.getPackageCodePath();
            java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(apkPath);
            java.util.zip.ZipEntry dexEntry = zipFile.getEntry("classes.dex");
            // An APK with no classes.dex entry yields false, as does any exception opening or
            // reading the archive.
            if (dexEntry != null) {
                long crc = dexEntry.getCrc();
                zipFile.close();
                // The reference is static, so the first successful call in the process, from any
                // instance, sets it. For example, a first call reading 0x1234 stores it and
                // returns true; a later call that reads 0x1234 again returns true, while any other
                // value is logged and returns false.
                synchronized (dexLock) {
                    if (dexCrc == null) {
                        // Erster Aufruf speichert CRC als Referenz
                        dexCrc = crc;
                        Long.toHexString(crc);
                    } else if (dexCrc != crc) {
                        // crc is a primitive long, so dexCrc is unboxed in the comparison above
                        // and the values are compared, not the object references.
                        Log.e(TAG, "DEX CRC mismatch! Expected: " + Long.toHexString(dexCrc) + 
                              ", Got: " + Long.toHexString(crc));
                        return false;
                    }
                }
                return true;
            }
            zipFile.close();
        } catch (Exception e) {
            // In fullSecurityCheckAsync this false is logged and reported as failed dex integrity,
            // the same as a real mismatch.
            Log.e(TAG, "DEX integrity check failed", e);
        }
        return false;
    }
    
    /**
     * Frida: Erkennt In-Memory-Artefakte und gaengige Ports
     */
    public static boolean detectFridaArtifacts() {
        // 1. Frida Default Ports prufen
        int[] fridaPorts = {27042, 27043, 27044, 27045};
        // Tries a loopback connection on each port with a 100 ms timeout. A successful connect
        // means something is listening there and returns true, while a refusal or timeout is
        // caught and moves on to the next port.
        for (int port : fridaPorts) {
            try {
                java.net.Socket s = new java.net.Socket();
                s.connect(new java.net.InetSocketAddress("127.0.0.1", port), 100);
                s.close();
                Log.w(TAG, "Frida port detected: " + port);
                return true;
            } catch (Exception ignored) {}
        }
        // 2. Verdaechtige Strings in /proc/self/maps
        String[] fridaStrings = {"frida", "gadget", "agent", "libgadget", "linjector", "xhook", "libxhook"};
        // Plain substrings are matched against each whole lowercased map line, so any mapped path
        // containing one of these words anywhere counts.
        try {
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                String lower = line.toLowerCase();
                for (String fridaStr : fridaStrings) {
                    if (lower.contains(fridaStr)) {
                        br.close();
                        Log.w(TAG, "Frida indicator in maps: " + fridaStr);
                        return true;
                    }
                }
            }
            br.close();
        } catch (Exception ignored) {}
        // 3. Frida Server Dateien auf Device?
        String[] fridaFiles = {
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server",
            "/data/local/tmp/frida",
            "/sdcard/frida-server",
            "/system/xbin/frida-server",
            "/system/bin/frida-server"
        };
        // Only existence is tested, and the first path that exists returns true.
        for (String path : fridaFiles) {
            java.io.File f = new java.io.File(path);
            if (f.exists()) {
                Log.w(TAG, "Frida file found: " + path);
                return true;
            }
        }
        // 4. /proc/self/task/ scannen nach Frida-Threads
        try {
            // Each thread of the process has a directory here, and its comm file holds the
            // thread's name. Names are lowercased and matched against four substrings.
            java.io.File taskDir = new java.io.File("/proc/self/task");
            if (taskDir.exists() && taskDir.isDirectory()) {
                java.io.File[] tasks = taskDir.listFiles();
                if (tasks != null) {
                    for (java.io.File task : tasks) {
                        java.io.File comm = new java.io.File(task, "comm");
                        if (comm.exists()) {
                            // These readers sit inside the outer try, so an exception reading any
                            // one comm file ends the whole thread scan and moves on to the fd
                            // scan.
                            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(comm));
                            String commName = br.readLine();
                            br.close();
                            if (commName != null) {
                                String lower = commName.toLowerCase();
                                if (lower.contains("gum-js-loop") || lower.contains("gmain") ||
                                    lower.contains("gdbus") || lower.contains("pool-frida")) {
                                    Log.w(TAG, "Frida thread detected: " + commName);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        // 5. /proc/self/fd/ scannen nach offenen Frida-Dateien
        try {
            // Unlike the thread scan, each fd is resolved in its own try, so a descriptor that
            // fails to resolve only skips itself.
            java.io.File fdDir = new java.io.File("/proc/self/fd");
            if (fdDir.exists() && fdDir.isDirectory()) {
                java.io.File[] fds = fdDir.listFiles();
                if (fds != null) {
                    for (java.io.File fd : fds) {
                        try {
                            String target = fd.getCanonicalPath();
                            if (target != null) {
                                String lower = target.toLowerCase();
                                if (lower.contains("frida") || lower.contains("linjector") || lower.contains("gadget")) {
                                    Log.w(TAG, "Frida fd detected: " + target);
                                    return true;
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
        } catch (Exception ignored) {}
        // 6. Timing-Check: wird nur geloggt
        try {
            // Times ten cheap runtime calls. Anything over 10,000,000 ns (10 ms) is logged as a
            // warning but never changes the result, so the method returns false whenever steps one
            // through five found nothing.
            long start = System.nanoTime();
            for (int i = 0; i < 10; i++) {
                Runtime.getRuntime().availableProcessors();
                System.getProperty("user.dir");
            }
            long elapsed = System.nanoTime() - start;
            if (elapsed > 10000000L) {
                Log.w(TAG, "Suspicious timing detected: " + elapsed + "ns");
            }
        } catch (Exception ignored) {}
        return false;
    }
}
