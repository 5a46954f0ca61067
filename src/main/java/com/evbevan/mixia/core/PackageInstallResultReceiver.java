/*
 * Picks out the package-install-result broadcast and moves its handling onto a new named thread.
 * goAsync keeps the broadcast open after onReceive returns, and its PendingResult goes to
 * BackgroundTask2 with the application context and the intent. Other actions, and null input, are
 * ignored.
 */
package com.evbevan.mixia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BackgroundTask2;

public class PackageInstallResultReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.evbevan.mixia.action.PACKAGE_INSTALL_RESULT".equals(action)) {
            PendingResult pendingResult = goAsync();
            Context applicationContext = context.getApplicationContext();
            new Thread(new BackgroundTask2(applicationContext, intent, pendingResult, 15), "mixia-package-install-result").start();
        }
    }
}
