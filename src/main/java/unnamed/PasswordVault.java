package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The password vault: the named passwords the user saves (a list of {@link Account}), the master
 * password that locks the vault dialog, and the remembered archive passwords
 * ({@link CachedPassword}, keyed by the archive's fingerprint).
 *
 * <p>Both lists are stored encrypted in the "password_vault" preferences. The current format
 * (vault_version 2) is AES/GCM under a key held in the Android Keystore; the ciphertext (with its
 * tag) and the IV are stored Base64 (NO_WRAP) under separate keys. The older format (version 1)
 * is only read, through {@link #legacyDecrypt}, and migrated by {@link VaultLoader}. Without a
 * Keystore key nothing new is written.
 *
 * <p>Vault states: 1 loading, 2 loaded with entries, 3 loaded and empty, 4 failed.
 */
public final class PasswordVault {
    public static final String TAG = "PasswordManager";
    public static final String PREFS_NAME = "password_vault";
    public static final String KEYSTORE_ALIAS = "MXA_PASSWORD_VAULT_KEY";
    public static final int MAX_CACHE_ENTRIES = 64;
    public static final int MASTER_HASH_ITERATIONS = 20000;

    public static volatile PasswordVault instance;

    public final Context context;
    public final SharedPreferences prefs;
    /** Guards passwords, vaultState, changeCount and listeners. */
    public final Object vaultLock = new Object();
    public final ArrayList passwords = new ArrayList();
    public volatile int vaultState = 1;
    public long changeCount;
    public volatile SecretKey keystoreKey;
    public volatile boolean keystoreUnavailable;
    public final ArrayList listeners = new ArrayList();
    /** Loads the vault; the archive-password cache writes (BackgroundTask2 case 18) queue behind it. */
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(1));
    /** Writes the archive-password cache, one write after another. */
    public final ExecutorService cacheSaveExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(0));
    /** Guards passwordCache. */
    public final Object cacheLock = new Object();
    public final ArrayList passwordCache = new ArrayList();

    public PasswordVault(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The one vault of the process; the first call starts loading it in the background. */
    public static PasswordVault getInstance(Context context) {
        PasswordVault vault = instance;
        if (vault == null) {
            synchronized (PasswordVault.class) {
                vault = instance;
                if (vault == null) {
                    Context app = context.getApplicationContext();
                    vault = new PasswordVault(app != null ? app : context);
                    instance = vault;
                    vault.reload();
                }
            }
        }
        return vault;
    }

    /** Marks the vault as loading and schedules a VaultLoader run on loadExecutor. */
    public final void reload() {
        long snapshot;
        synchronized (this.vaultLock) {
            this.changeCount += 1L;
            snapshot = this.changeCount;
            this.vaultState = 1;
        }
        notifyListeners();
        this.loadExecutor.execute(new VaultLoader(this, snapshot, 0));
    }

    public final void addListener(ProgressCallback2 listener) {
        synchronized (this.vaultLock) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /** Tells every listener the current state; called outside vaultLock where possible. */
    public final void notifyListeners() {
        ArrayList copy;
        synchronized (this.vaultLock) {
            copy = new ArrayList(this.listeners);
        }
        int state = this.vaultState;
        for (Object listener : copy) {
            ((ProgressCallback2) listener).onProgress(state);
        }
    }

    /** Loaded, with or without entries. */
    public final boolean isLoaded() {
        int state = this.vaultState;
        return state == 2 || state == 3;
    }

    /** Loaded, and a Keystore key is at hand, so changes can be saved. */
    public final boolean isVaultReady() {
        return isLoaded() && this.keystoreKey != null;
    }

    /** The stored passwords could be read (loading finished without failure). */
    public final boolean isReadable() {
        return isLoaded();
    }

    /**
     * The unlock check of the locked vault (ShowMessageRunnable case 4, run on the
     * "MasterPasswordVerify" thread): the typed master password matches the stored one.
     */
    public final boolean isSupported(String password) {
        return verifyMasterPassword(password);
    }

    // ---------------------------------------------------------------- saved passwords

    /**
     * Writes the password list (vault_version 2). The caller may hold vaultLock. Returns false
     * when the vault is not loaded, there is no Keystore key, or encryption or writing fails.
     */
    public final boolean save() {
        String json;
        synchronized (this.vaultLock) {
            if (!isLoaded()) {
                Log.w(TAG, "Reject password save because vault is not loaded");
                return false;
            }
            JSONArray array = new JSONArray();
            for (Object item : this.passwords) {
                array.put(((Account) item).toJson());
            }
            json = array.toString();
        }
        if (this.keystoreKey == null) {
            Log.w(TAG, "Reject password save because keystore key is unavailable");
            return false;
        }
        ApkInfo2 encrypted = encryptWithKeystore(json);
        if (encrypted == null) {
            return false;
        }
        String current = this.prefs.getString("saved_passwords", null);
        if (current != null && !current.isEmpty()) {
            // The last written copy stays readable as the backup until this write succeeds.
            backupSavedPasswords();
        }
        boolean written = this.prefs.edit()
            .putString("saved_passwords", encrypted.encrypted)
            .putString("saved_passwords_iv", encrypted.iv)
            .putInt("vault_version", 2)
            .commit();
        if (!written) {
            Log.e(TAG, "Failed to write password vault");
            return false;
        }
        synchronized (this.vaultLock) {
            if (this.vaultState == 2 || this.vaultState == 3) {
                this.vaultState = this.passwords.isEmpty() ? 3 : 2;
            }
        }
        notifyListeners();
        return true;
    }

    /** Adds a named password at the top of the list and saves. */
    public final boolean addPassword(String name, String password) {
        synchronized (this.vaultLock) {
            if (!isLoaded()) {
                return false;
            }
            Account entry = new Account();
            entry.name = name;
            entry.password = password;
            this.passwords.add(0, entry);
            this.vaultState = 2;
            this.changeCount += 1L;
            if (save()) {
                return true;
            }
            this.passwords.remove(entry);
            this.vaultState = this.passwords.isEmpty() ? 3 : 2;
            return false;
        }
    }

    /** Changes the name and password of the entry with this id; the old values stay on failure. */
    public final boolean updatePassword(String id, String name, String password) {
        synchronized (this.vaultLock) {
            Account account = findAccount(id);
            if (!isLoaded() || account == null) {
                return false;
            }
            String oldName = account.name;
            String oldPassword = account.password;
            account.name = name;
            account.password = password;
            this.changeCount += 1L;
            if (save()) {
                return true;
            }
            account.name = oldName;
            account.password = oldPassword;
            return false;
        }
    }

    /** Removes the entry with this id (and the default mark, if it was the default). */
    public final boolean deletePassword(String id) {
        synchronized (this.vaultLock) {
            Account account = findAccount(id);
            if (!isLoaded() || account == null) {
                return false;
            }
            int index = this.passwords.indexOf(account);
            this.passwords.remove(index);
            this.changeCount += 1L;
            if (!save()) {
                this.passwords.add(index, account);
                return false;
            }
        }
        if (id.equals(this.prefs.getString("default_password_id", null))) {
            this.prefs.edit().remove("default_password_id").apply();
        }
        return true;
    }

    /** Marks the entry with this id as the default; null clears the mark. */
    public final void setDefaultPassword(String id) {
        if (id == null) {
            this.prefs.edit().remove("default_password_id").apply();
        } else {
            this.prefs.edit().putString("default_password_id", id).apply();
        }
        notifyListeners();
    }

    /** The entry marked default, or null when none is marked or it no longer exists. */
    public final Account getDefaultPassword() {
        String id = this.prefs.getString("default_password_id", null);
        if (id == null) {
            return null;
        }
        synchronized (this.vaultLock) {
            return findAccount(id);
        }
    }

    public final Account findAccount(String id) {
        if (id == null) {
            return null;
        }
        synchronized (this.vaultLock) {
            for (Object item : this.passwords) {
                Account account = (Account) item;
                if (id.equals(account.id)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** Copies the primary data, IV and version to the backup keys. */
    public final void backupSavedPasswords() {
        String data = this.prefs.getString("saved_passwords", null);
        if (data == null || data.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = this.prefs.edit()
            .putString("saved_passwords_backup", data)
            .putInt("vault_version_backup", this.prefs.getInt("vault_version", 1));
        String iv = this.prefs.getString("saved_passwords_iv", null);
        if (iv != null && !iv.isEmpty()) {
            editor.putString("saved_passwords_iv_backup", iv);
        } else {
            editor.remove("saved_passwords_iv_backup");
        }
        editor.commit();
    }

    /**
     * Reads one copy of the vault. No stored data is a success with no entries; a version 2 copy
     * needs the Keystore key and its IV; a version 1 copy is read with legacyDecrypt.
     */
    public final ListResult loadVault(String dataKey, String ivKey, String versionKey, boolean fromBackup) {
        String data = this.prefs.getString(dataKey, null);
        if (data == null || data.isEmpty()) {
            return new ListResult(true, new ArrayList(), fromBackup, "empty");
        }
        int version = this.prefs.getInt(versionKey, 1);
        String plain;
        if (version >= 2) {
            String iv = this.prefs.getString(ivKey, null);
            if (this.keystoreKey == null) {
                Log.w(TAG, "Password vault needs the keystore key, which is unavailable");
                return new ListResult(false, null, fromBackup, "keystore key unavailable");
            }
            if (iv == null || iv.isEmpty()) {
                return new ListResult(false, null, fromBackup, "missing iv");
            }
            plain = decryptWithKeystore(data, iv);
            if (plain == null) {
                return new ListResult(false, null, fromBackup, "decryption failed");
            }
        } else {
            try {
                plain = legacyDecrypt(data);
            } catch (Exception e) {
                Log.e(TAG, "Legacy password vault unreadable", e);
                return new ListResult(false, null, fromBackup, "legacy decryption failed");
            }
        }
        try {
            JSONArray array = new JSONArray(plain);
            ArrayList items = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    items.add(Account.fromJson(object));
                }
            }
            return new ListResult(true, items, fromBackup, null);
        } catch (Exception e) {
            Log.e(TAG, "Password vault content unreadable", e);
            return new ListResult(false, null, fromBackup, "bad content");
        }
    }

    /**
     * Version 1 vault text: the JSON array of accounts, Base64-encoded (a value that is already a
     * JSON array is taken as it is).
     */
    public static String legacyDecrypt(String stored) {
        String trimmed = stored.trim();
        if (trimmed.startsWith("[")) {
            return trimmed;
        }
        String text = new String(Base64.decode(trimmed, Base64.DEFAULT), StandardCharsets.UTF_8);
        if (!text.trim().startsWith("[")) {
            throw new IllegalArgumentException("not a legacy password list");
        }
        return text;
    }

    // ---------------------------------------------------------------- keystore

    /**
     * Gets the Keystore key on a thread of its own (BackgroundTask2 case 17), waiting at most
     * timeoutMs. A failure marks the Keystore as unavailable; a timeout or failure returns null.
     */
    public final SecretKey initKeystoreKey(long timeoutMs, String threadName) {
        SecretKey[] key = new SecretKey[1];
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(new BackgroundTask2(this, key, failure, 17), threadName);
        thread.setDaemon(true);
        thread.start();
        try {
            thread.join(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (thread.isAlive()) {
            Log.w(TAG, "Keystore key init timed out after " + timeoutMs + " ms");
            return null;
        }
        if (failure[0] != null) {
            this.keystoreUnavailable = true;
            Log.w(TAG, "Keystore unavailable, password vault cannot be decrypted", failure[0]);
            return null;
        }
        return key[0];
    }

    /** The AES key under KEYSTORE_ALIAS in the AndroidKeyStore, generated on first use. */
    public final SecretKey getOrCreateKeystoreKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(KEYSTORE_ALIAS)) {
            KeyStore.Entry entry = keyStore.getEntry(KEYSTORE_ALIAS, null);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build());
        return generator.generateKey();
    }

    /** AES/GCM under the Keystore key (BackgroundTask2 case 16); null on failure. */
    public final ApkInfo2 encryptWithKeystore(String plainText) {
        if (this.keystoreKey == null || plainText == null) {
            return null;
        }
        ApkInfo2[] result = new ApkInfo2[1];
        new BackgroundTask2(this, result, plainText, 16).run();
        return result[0];
    }

    /** Reverse of encryptWithKeystore (ShowMessageRunnable case 10); null on failure. */
    public final String decryptWithKeystore(String encrypted, String iv) {
        if (this.keystoreKey == null) {
            return null;
        }
        String[] result = new String[1];
        new ShowMessageRunnable(this, result, encrypted, iv, 10).run();
        return result[0];
    }

    // ---------------------------------------------------------------- master password

    /** Sets (or replaces) the master password: a new salt and its PBKDF2 hash, and enables it. */
    public final boolean setMasterPassword(String password) {
        if (password == null || password.isEmpty()) {
            return false;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        byte[] hash = hashMasterPassword(password, salt);
        if (hash == null) {
            return false;
        }
        return this.prefs.edit()
            .putString("master_password_hash", Base64.encodeToString(hash, Base64.NO_WRAP))
            .putString("master_password_salt", Base64.encodeToString(salt, Base64.NO_WRAP))
            .putBoolean("master_password_enabled", true)
            .commit();
    }

    /** True only when a master password is stored and this one matches it. */
    public final boolean verifyMasterPassword(String password) {
        String storedHash = this.prefs.getString("master_password_hash", null);
        String storedSalt = this.prefs.getString("master_password_salt", null);
        if (password == null || storedHash == null || storedSalt == null) {
            return false;
        }
        try {
            byte[] expected = Base64.decode(storedHash, Base64.NO_WRAP);
            byte[] actual = hashMasterPassword(password, Base64.decode(storedSalt, Base64.NO_WRAP));
            return actual != null && MessageDigest.isEqual(expected, actual);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Stored master password unreadable", e);
            return false;
        }
    }

    /** Checks the current master password before it is changed. */
    public final boolean verifyPassword(String password) {
        return verifyMasterPassword(password);
    }

    public static byte[] hashMasterPassword(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, MASTER_HASH_ITERATIONS, 256);
            try {
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            } finally {
                spec.clearPassword();
            }
        } catch (Exception e) {
            Log.e(TAG, "Master password hashing failed", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- remembered archive passwords

    /** The password remembered for this archive key, or null (also when remembering is off). */
    public final String getArchivedPassword(String key) {
        if (key == null || key.isEmpty() || !this.prefs.getBoolean("archive_password_cache_enabled", true)) {
            return null;
        }
        synchronized (this.cacheLock) {
            for (Object item : this.passwordCache) {
                CachedPassword entry = (CachedPassword) item;
                if (key.equals(entry.key)) {
                    return entry.password;
                }
            }
        }
        return null;
    }

    /** Reads archive_password_cache (version 2, Keystore key) into passwordCache. */
    public final void loadArchiveCache() {
        String data = this.prefs.getString("archive_password_cache", null);
        String iv = this.prefs.getString("archive_password_cache_iv", null);
        int version = this.prefs.getInt("archive_password_cache_version", 0);
        if (data == null || data.isEmpty() || iv == null || version < 2) {
            return;
        }
        String plain = decryptWithKeystore(data, iv);
        if (plain == null) {
            Log.w(TAG, "Archive password cache unreadable");
            return;
        }
        ArrayList loaded = new ArrayList();
        try {
            JSONArray array = new JSONArray(plain);
            for (int i = 0; i < array.length() && loaded.size() < MAX_CACHE_ENTRIES; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    loaded.add(CachedPassword.fromJson(object));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Archive password cache content unreadable", e);
            return;
        }
        synchronized (this.cacheLock) {
            this.passwordCache.clear();
            this.passwordCache.addAll(loaded);
        }
    }

    /** Writes a snapshot of passwordCache on cacheSaveExecutor (skipped without a Keystore key). */
    public final void persistCache() {
        final ArrayList snapshot;
        synchronized (this.cacheLock) {
            snapshot = new ArrayList(this.passwordCache);
        }
        this.cacheSaveExecutor.execute(() -> {
            JSONArray array = new JSONArray();
            for (Object item : snapshot) {
                array.put(((CachedPassword) item).toJson());
            }
            ApkInfo2 encrypted = encryptWithKeystore(array.toString());
            if (encrypted == null) {
                Log.w(TAG, "Archive password cache not saved: keystore key unavailable");
                return;
            }
            this.prefs.edit()
                .putString("archive_password_cache", encrypted.encrypted)
                .putString("archive_password_cache_iv", encrypted.iv)
                .putInt("archive_password_cache_version", 2)
                .commit();
        });
    }

    /** Forgets every remembered archive password, in memory and in the preferences. */
    public final void clearArchiveCache() {
        synchronized (this.cacheLock) {
            this.passwordCache.clear();
        }
        // Queued behind the cache writes already waiting, so none of them brings the passwords back.
        this.cacheSaveExecutor.execute(() -> this.prefs.edit().remove("archive_password_cache").remove("archive_password_cache_iv").remove("archive_password_cache_version").apply());
    }
}
