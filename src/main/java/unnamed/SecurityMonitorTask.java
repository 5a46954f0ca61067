/*
 * Runs one of two tamper-detection routines on a SecurityCheck, chosen by mode, and reports each
 * finding through SecurityCheck.logThreat as a category tag plus a message. Mode 0 keeps polling
 * tracing, instrumentation and debugger detectors until the shared static monitoring flag turns
 * false. Any other mode makes a single deeper pass and then runs runtime sanity checks. The tasks
 * share only SecurityCheck's static state.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evbevan.mixia.core.SecurityCheck;

public final class SecurityMonitorTask implements Runnable {
    public final int mode;
    public final SecurityCheck check;

    public SecurityMonitorTask(SecurityCheck check, int mode) {
        this.mode = mode;
        this.check = check;
    }

    @Override
    public final void run() {
        String[] paths = SecurityCheck.rootPaths;
        SecurityCheck securityCheck = this.check;
        switch (this.mode) {
            case 0:
                // Periodic monitor loop, runs until monitoring is switched off or the thread is interrupted
                while (SecurityCheck.monitoring.get()) {
                    try {
                        if (securityCheck.isPtraceAttached()) {
                            SecurityCheck.logThreat("PTRACE", "Process is being traced by debugger");
                        }
                        if (SecurityCheck.detectFridaArtifacts()) {
                            SecurityCheck.logThreat("FRIDA", "Frida instrumentation framework detected");
                        }
                        if (securityCheck.isDebugged()) {
                            SecurityCheck.logThreat("DEBUGGER", "Debugger is attached to process");
                        }
                        // Math.random() is in [0, 1), so the cast gives 0 to 2999 and the pause is
                        // 2000 to 4999 ms.
                        Thread.sleep(((long)(Math.random() * 3000)) + 2000);
                    } catch (InterruptedException e) {
                        // An interrupt, usually arriving during the sleep, ends the loop and the
                        // task.
                        break;
                    } catch (Exception e) {
                        // Other failures are only logged, and the loop goes on to its next pass.
                        Log.w("SecurityCheck", "Monitor check failed: " + e.getMessage());
                    }
                }
                return;
            // One-shot pass. Each detector logs under its own tag, and all four always run
            // whatever the earlier results.
            default:
                if (securityCheck.isPtraceAttachedMultiSample()) {
                    SecurityCheck.logThreat("PTRACE_MULTI", "Multiple ptrace samples detected tracing");
                }
                if (SecurityCheck.detectFridaMemory()) {
                    SecurityCheck.logThreat("FRIDA_MEMORY", "Frida memory signature detected");
                }
                if (SecurityCheck.detectFridaSockets()) {
                    SecurityCheck.logThreat("FRIDA_DBUS", "Frida D-Bus communication detected");
                }
                if (SecurityCheck.detectWchanTrace()) {
                    SecurityCheck.logThreat("WCHAN", "Suspicious process wait channel detected");
                }
                // Sanity checks on core methods; any failure falls through to the integrity threat below
                try {
                    // The clock must move forward across a 10 ms sleep. For example, if the
                    // reading after the sleep is not greater than the start value, the method logs
                    // and falls through.
                    long currentTimeMillis = System.currentTimeMillis();
                    Thread.sleep(10);
                    if (System.currentTimeMillis() <= currentTimeMillis) {
                        Log.w("SecurityCheck", "Time not advancing - possible hook");
                    } else if (Runtime.getRuntime() == null) {
                        Log.w("SecurityCheck", "Runtime is null - possible hook");
                    } else if (Runtime.getRuntime().availableProcessors() <= 0) {
                        Log.w("SecurityCheck", "Invalid processor count - possible hook");
                    } else {
                        Context context = securityCheck.context;
                        String packageName = context.getPackageName();
                        if (packageName != null) {
                            // Only an exact package-name match returns early. Every other branch,
                            // including a thrown exception, reaches the METHOD_INTEGRITY report
                            // below.
                            if (packageName.equals("com.evbevan.mixia")) {
                                return;
                            }
                        }
                        Log.w("SecurityCheck", "Package name mismatch - possible hook");
                    }
                } catch (Exception e2) {
                    Log.w("SecurityCheck", "Method integrity check failed", e2);
                }
                SecurityCheck.logThreat("METHOD_INTEGRITY", "Critical method may have been hooked");
                return;
        }
    }
}
