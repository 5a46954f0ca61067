/*
 * Runs one of two background jobs, chosen by kind. Kind 0 loads a PasswordVault: it sets up the
 * keystore key and migrates legacy data to version 2 after a backup. It then loads the archive
 * cache and the primary vault, falling back to the backup copy. The result is applied under
 * vaultLock only if changeCount still equals the snapshot in arg. If the backup copy was used, the
 * primary keys are rewritten from it, and then listeners are notified. Any other kind posts a
 * notice built from formatFileSize(arg) to an OpenTargetHelper.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import javax.crypto.SecretKey;

public final class VaultLoader implements Runnable {
    public final int kind;
    public final Object target;
    public final long arg;

    public VaultLoader(Object target, long arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

@Override
    public final void run() {
        // For kind 0, target is a PasswordVault and arg is a change-count snapshot; for every
        // other kind, target is an OpenTargetHelper and arg goes to formatFileSize.
        switch (this.kind) {
        case 0:
            {
                PasswordVault pv = (PasswordVault) this.target;
                long snapshotChangeCount = this.arg;
                boolean ksGone = pv.keystoreUnavailable;
                // Setup is skipped when the keystore is marked unavailable; a null key from
                // initKeystoreKey leaves any existing key in place.
                if (!ksGone) {
                    SecretKey k = pv.initKeystoreKey(5000L, "PasswordKeystoreInitBg");
                    if (k != null) {
                        pv.keystoreKey = k;
                    }
                }
                int version = pv.prefs.getInt("vault_version", 1);
                // Migration runs only below version 2 (a missing version counts as 1) and only
                // when a keystore key exists.
                if (version < 2 && pv.keystoreKey != null) {
                    String old = pv.prefs.getString("saved_passwords", null);
                    if (old != null && !old.isEmpty()) {
                        try {
                            String decrypted = PasswordVault.legacyDecrypt(old);
                            ApkInfo2 encrypted = pv.encryptWithKeystore(decrypted);
                            if (encrypted != null) {
                                // The prefs are read again after decrypting and encrypting. If the
                                // stored text or version changed meanwhile, the migration is
                                // skipped so newer data is not overwritten.
                                String currentOld = pv.prefs.getString("saved_passwords", null);
                                int currentVersion = pv.prefs.getInt("vault_version", 1);
                                if (!old.equals(currentOld) || currentVersion != version) {
                                    Log.w("PasswordManager", "Skip password vault migration because source data changed");
                                } else {
                                    // The backup is taken before the primary keys are overwritten
                                    // with version 2 data.
                                    pv.backupSavedPasswords();
                                    pv.prefs.edit()
                                        .putString("saved_passwords", encrypted.encrypted)
                                        .putString("saved_passwords_iv", encrypted.iv)
                                        .putInt("vault_version", 2)
                                        .apply();
                                }
                            }
                        } catch (Exception e) {
                            // A decrypt or encrypt exception leaves the stored data unchanged, and
                            // loading continues with the old format.
                            Log.e("PasswordManager", "Migration failed", e);
                        }
                    }
                }
                pv.loadArchiveCache();
                ListResult result = pv.loadVault("saved_passwords", "saved_passwords_iv", "vault_version", false);
                // A failed primary load tries the backup keys only when backup data exists; if the
                // backup also fails, the primary's failed result is kept.
                if (!result.success) {
                    String backupPasswords = pv.prefs.getString("saved_passwords_backup", null);
                    if (backupPasswords != null && !backupPasswords.isEmpty()) {
                        ListResult backupResult = pv.loadVault("saved_passwords_backup", "saved_passwords_iv_backup", "vault_version_backup", true);
                        if (backupResult.success) {
                            Log.w("PasswordManager", "Password vault primary data failed, loaded backup copy");
                            result = backupResult;
                        }
                    }
                }
                boolean applyResult;
                synchronized (pv.vaultLock) {
                    // Drop the result if another load was started in the meantime
                    applyResult = pv.changeCount == snapshotChangeCount;
                    if (applyResult) {
                        if (result.success) {
                            pv.passwords.clear();
                            pv.passwords.addAll(result.items);
                            // A successful empty load sets state 3 and a non-empty one sets state
                            // 2; a failure sets 4. The list is replaced as a whole while the lock
                            // is held.
                            pv.vaultState = pv.passwords.isEmpty() ? 3 : 2;
                        } else {
                            pv.vaultState = 4;
                        }
                    }
                }
                // Restore the primary entries from the backup copy that was loaded
                if (applyResult && result.success && result.cached) {
                    SharedPreferences prefs = pv.prefs;
                    String backupData = prefs.getString("saved_passwords_backup", null);
                    if (backupData != null && !backupData.isEmpty()) {
                        // The backup text and version are copied into the primary keys; the
                        // version defaults to 1 when the backup has none.
                        SharedPreferences.Editor e2 = prefs.edit()
                            .putString("saved_passwords", backupData)
                            .putInt("vault_version", prefs.getInt("vault_version_backup", 1));
                        String backupIv = prefs.getString("saved_passwords_iv_backup", null);
                        // With no backup IV, the primary IV is removed, so the copied text is
                        // never paired with the primary's earlier IV.
                        if (backupIv != null && !backupIv.isEmpty()) {
                            e2.putString("saved_passwords_iv", backupIv);
                        } else {
                            e2.remove("saved_passwords_iv");
                        }
                        e2.apply();
                    }
                }
                if (applyResult) {
                    // Listeners are notified only when this run's result was applied, and outside
                    // the lock.
                    pv.notifyListeners();
                }
                return;
            }
        // Any kind other than 0 posts a notice text that ends with the size in arg, formatted.
        default:
            ((OpenTargetHelper) this.target).postCopyNotice("\u5df2\u4e0b\u8f7d " + com.evbevan.mixia.MainActivity.formatFileSize(this.arg));
            return;
        }
    }
}
