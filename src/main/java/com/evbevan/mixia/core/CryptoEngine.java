/*
 * Derives the AES key and HMAC key for password-protected files with PBKDF2, optionally mixed with
 * a per-install device fingerprint, and provides AES-GCM, header HMACs, magic-byte checks,
 * format-version detection and password scoring. A native library is preferred whenever it loaded,
 * with Java fallbacks behind it. The fingerprint is built once per process and kept in a static
 * cache. It combines a stored build fingerprint, a random install id, an Android Keystore binding
 * and an app identity digest. Key derivation calls ensureDeviceFingerprint itself, so callers need
 * no setup step. The same password and salt reproduce a bound key only while the fingerprint
 * inputs stay the same.
 */
package com.evbevan.mixia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.KeyDerivationTask;

/**
 * Holds only an application Context and the per-instance copy of the fingerprint. All other state
 * is static and shared by every instance in the process: the native flag, the fingerprint cache,
 * the attestation result and the thread pool.
 */
public class CryptoEngine {

    /**
     * Set by the static initializer and read by every method that chooses between a native call
     * and its Java fallback.
     */
    public static boolean nativeAvailable = false;

    static {
        try {
            System.loadLibrary("crypto_engine");
            nativeAvailable = true;
            // The flag is raised before this probe. If the library loads but does not export the
            // expected entry points, the probe throws UnsatisfiedLinkError and the flag is lowered
            // again. The version number it returns is not kept.
            nativeGetVersion();
        } catch (UnsatisfiedLinkError e) {
            Log.e("CryptoEngine", "Failed to load native crypto engine: " + e.getMessage());
            nativeAvailable = false;
        } catch (Exception e) {
            Log.e("CryptoEngine", "Unexpected error loading native crypto engine: " + e.getMessage());
            nativeAvailable = false;
        }
    }

    public static final int SALT_SIZE = 16;
    public static final int NONCE_SIZE = 12;
    public static final int TAG_SIZE = 16;
    public static final int HMAC_SIZE = 32;        // HMAC-SHA256
    public static final int V3_HEADER_SIZE = 65;   // 4(magic) + 1(version) + 16(salt) + 12(nonce) + 32(HMAC-SHA256)
    
    // PBKDF2 iterations for the AES key derivation.
    public static final int PBKDF2_ITERATIONS = 100000;

    // PBKDF2 iterations for the HMAC key derivation.
    public static final int HMAC_KEY_ITERATIONS = 50000;
    
    public static final byte FORMAT_VERSION_LEGACY = 0x01;
    public static final byte FORMAT_VERSION_V2 = 0x02;
    public static final byte FORMAT_VERSION_V3 = 0x03;
    public static final byte FORMAT_VERSION_V4 = 0x04;
    public static final byte FORMAT_VERSION_V5 = 0x05;
    
    public static final int VERSION_SIZE = 1;
    /**
     * Example: 4 + 1 + 16 + 12 = 33, the same header as V3 without the trailing 32-byte HMAC.
     */
    public static final int V2_HEADER_SIZE = 33;   // 4(magic) + 1(version) + 16(salt) + 12(nonce)
    public static final int DERIVED_MAGIC_SIZE = 4;
    public static final int RANDOM_MAGIC_SIZE = 4;
    
    /**
     * Seven bytes, since every character is ASCII. Only detectFormatVersion uses it, comparing it
     * with the first seven header bytes of a legacy file.
     */
    public static final byte[] magicBytes = "MXA_PVT".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    
    /**
     * Cached device fingerprint. Uses AtomicReference for lock-free reads
     * and synchronized block for the initial computation to prevent races.
     */
    public static final AtomicReference<byte[]> cachedFingerprint = new AtomicReference<>(null);
    /**
     * Monitor guarding the slow path of initDeviceFingerprint, so that only one thread builds the
     * shared fingerprint.
     */
    public static final Object fingerprintLock = new Object();

    /**
     * Shared pool used by deriveKeysPar. The floor of two threads lets the AES and HMAC
     * derivations run at the same time even on a single-core device.
     */
    public static final java.util.concurrent.ExecutorService executor = 
            java.util.concurrent.Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
            
    /**
     * Application context, so an instance never holds on to an Activity. It is used for
     * SharedPreferences and PackageManager lookups.
     */
    public final Context context;
    /**
     * Per-instance copy of the fingerprint; null until ensureDeviceFingerprint succeeds. The
     * derive methods treat null as having no device binding.
     */
    public byte[] deviceFingerprint;

    /**
     * Cached result of Key Attestation check.
     * null = not yet checked, true = Keystore key is hardware-backed,
     * false = software-only or the check failed.
     */
    public static Boolean hardwareBacked = null;

    public static boolean isNativeAvailable() {
        return nativeAvailable;
    }
    
    public CryptoEngine(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * Ensures the device fingerprint is initialized before use.
     * Automatically called by public methods that depend on it.
     */
    public final void ensureDeviceFingerprint() {
        // Only this instance's field is checked here. A fresh instance still goes through
        // initDeviceFingerprint, which takes the cheap path when the static cache is already
        // filled.
        if (deviceFingerprint != null) {
            return; // already initialized
        }
        try {
            initDeviceFingerprint();
            byte[] fp = deviceFingerprint;
            if (fp != null) {
                int len = fp.length;
            }
        } catch (Exception e) {
            Log.e("CryptoEngine", "Failed to initialize device fingerprint", e);
            // Any failure leaves the field null. deriveKey and deriveHmacKey then fall back to
            // salt-only inputs rather than failing.
            deviceFingerprint = null; // ensure explicit null for fallbacks
        }
    }
    
    /**
     * Double-checked initialization of the static fingerprint cache. Each branch stores a clone in
     * the cache and gives this instance its own array, so a caller changing one array never
     * changes the other.
     */
    public final void initDeviceFingerprint() {
        // Fast path: check AtomicReference (lock-free read)
        byte[] cached = cachedFingerprint.get();
        if (cached != null) {
            // A clone, so this instance cannot alter the cached bytes shared with other instances.
            deviceFingerprint = cached.clone();
            return;
        }
        
        // Slow path: synchronized initialization
        synchronized (fingerprintLock) {
            // Double-check after acquiring lock
            cached = cachedFingerprint.get();
            // Checked again under the lock, because another thread may have filled the cache while
            // this one waited.
            if (cached != null) {
                deviceFingerprint = cached.clone();
                return;
            }
            
            // Passed to the native fingerprint as an empty string.
            String androidId = "";
            SharedPreferences prefs = context.getSharedPreferences("crypto_prefs", Context.MODE_PRIVATE);
            // The build fingerprint is recorded on first use and reused afterwards, so a system
            // update does not change the device fingerprint.
            String buildFp = prefs.getString("build_fp", null);
            if (buildFp == null) {
                buildFp = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
                // apply() writes in the background, but later reads of the same prefs object in
                // this process already see the value.
                prefs.edit().putString("build_fp", buildFp).apply();
            }
            String installId = prefs.getString("install_id", null);
            if (installId == null) {
                // A random UUID makes the fingerprint differ between installs. Clearing the app
                // data removes it, and the next call creates a new one.
                installId = UUID.randomUUID().toString();
                prefs.edit().putString("install_id", installId).apply();
            }
            
            // Dual-key Keystore binding signature
            byte[] keystoreBinding = loadDualKeystoreBinding();
            
            // Key Attestation: record whether the Keystore key is hardware-backed
            checkKeyAttestation();
            
            // Final fingerprint combines:
            // - the native fingerprint (BuildFingerprint + InstallId)
            // - the Keystore-derived binding signature
            // - the app identity digest (package name, install time, signing certificate)
            if (nativeAvailable) {
                // The native path is chosen first. A null result sends control to the Java
                // fallback below.
                byte[] nativeResult = nativeGenerateDeviceFingerprint(androidId, buildFp != null ? buildFp : "", installId);
                if (nativeResult != null) {
                    // If Keystore binding available, combine into final fingerprint
                    if (keystoreBinding != null) {
                        // When a dual-Keystore binding exists, the result is SHA-256(native result
                        // || binding || app identity digest), always 32 bytes.
                        try {
                            MessageDigest md = MessageDigest.getInstance("SHA-256");
                            md.update(nativeResult);
                            md.update(keystoreBinding);
                            md.update(computeAppIdentityDigest());
                            byte[] tightenedFp = md.digest();
                            deviceFingerprint = tightenedFp;
                            cachedFingerprint.set(tightenedFp.clone());
                            return;
                        } catch (Exception e) {
                            // If hashing fails, fall back to native-only fingerprint
                            deviceFingerprint = nativeResult;
                            cachedFingerprint.set(nativeResult.clone());
                            return;
                        }
                    }
                    // Without a Keystore binding, the native result is used as it is and the app
                    // identity digest is not mixed in.
                    deviceFingerprint = nativeResult;
                    cachedFingerprint.set(nativeResult.clone());
                    return;
                }
            }
            // Java fallback
            byte[] fp = computeFingerprintDigest(installId, buildFp);
            // Reached when the library is missing or returned null. This path uses the single-key
            // binding inside computeFingerprintDigest, not the dual binding computed above.
            deviceFingerprint = fp;
            cachedFingerprint.set(fp.clone());
        }
    }

    /**
     * PBKDF2 with HMAC-SHA256 and a fixed 32-byte output, used when no SecretKeyFactory algorithm
     * worked. The password is encoded as UTF-8 and used as the HMAC key. It returns null on any
     * error, including an empty password, which SecretKeySpec rejects. Callers substitute a marker
     * for empty passwords first.
     */
    public static byte[] derivePbkdf2Manually(char[] password, int iterations, byte[] salt) {
        try {
            byte[] pwdBytes = new String(password).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            int dkLen = 32; // 256 bits
            int hLen = 32;  // HmacSHA256
            int l = (dkLen + hLen - 1) / hLen;
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(pwdBytes, "HmacSHA256");
            mac.init(keySpec);
            
            byte[] out = new byte[dkLen];
            int k = 0;
            
            // PBKDF2 core loop
            byte[] saltBlock = new byte[salt.length + 4];
            // The salt is copied once. Only the last four bytes, the block index, change on each
            // pass.
            System.arraycopy(salt, 0, saltBlock, 0, salt.length);
            // The number of blocks is the ceiling of 32 / 32, which is 1, so the loop runs once
            // and fills the output exactly.
            for (int i = 1; i <= l; i++) {
                // The block index is written big-endian. For i = 1 the last four bytes are 00 00
                // 00 01.
                saltBlock[salt.length] = (byte) (i >> 24);
                saltBlock[salt.length + 1] = (byte) (i >> 16);
                saltBlock[salt.length + 2] = (byte) (i >> 8);
                saltBlock[salt.length + 3] = (byte) i;
                
                // doFinal resets the Mac after each call, so the same instance serves every
                // iteration with the same key.
                byte[] u = mac.doFinal(saltBlock);
                byte[] t = u.clone();
                
                // U2..Un are each XORed into T. With iterations = 1 the loop is skipped and T
                // equals U1.
                for (int j = 1; j < iterations; j++) {
                    u = mac.doFinal(u);
                    for (int m = 0; m < t.length; m++) t[m] ^= u[m];
                }
                
                System.arraycopy(t, 0, out, k, hLen);
                k += hLen;
            }
            
            byte[] derived = new byte[dkLen];
            System.arraycopy(out, 0, derived, 0, dkLen);
            // The UTF-8 password copy and the working buffer are zeroed. The returned array is a
            // separate copy.
            Arrays.fill(pwdBytes, (byte) 0); Arrays.fill(out, (byte) 0); // Security: Clear memory
            return derived;
        } catch (java.security.NoSuchAlgorithmException e) {
            Log.e("CryptoEngine", "Manual PBKDF2 failed: HmacSHA256 not available", e);
            return null;
        } catch (java.security.InvalidKeyException e) {
            Log.e("CryptoEngine", "Manual PBKDF2 failed: invalid key", e);
            return null;
        } catch (Exception e) {
            Log.e("CryptoEngine", "Manual PBKDF2 failed: " + e.getClass().getName() + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Uses the live Build.FINGERPRINT, while initDeviceFingerprint passes the value stored in
     * prefs.
     */
    public static byte[] computeFingerprintDigest(String installId) {
        return computeFingerprintDigest(installId, Build.FINGERPRINT);
    }

    private static byte[] computeFingerprintDigest(String installId, String buildFp) {
        // Single-key binding. It may be null when the Keystore is unavailable, and the digest then
        // covers only the build fingerprint and the install id.
        byte[] keystoreBinding = loadKeystoreBinding();
        
        // The build fingerprint and install id are joined with no separator before hashing as
        // UTF-8.
        String input = (buildFp != null ? buildFp : "") + installId;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            if (keystoreBinding != null) md.update(keystoreBinding);
            return md.digest();
        } catch (Exception e) {
            // If SHA-256 is unavailable, 32 random bytes are returned, so the caller still gets an
            // array of the usual length.
            byte[] rand = new byte[32];
            new SecureRandom().nextBytes(rand);
            return rand;
        }
    }

    /**
     * SHA-256 over the package name, the first-install time as a decimal string, and the first
     * signing certificate. Each optional part is skipped on error, so the digest changes with
     * whichever parts were readable. It returns an empty array only when SHA-256 itself is
     * unavailable.
     */
    public final byte[] computeAppIdentityDigest() {
        Context context = this.context;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(context.getPackageName().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            
            try {
                long firstInstallTime = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0)
                        .firstInstallTime;
                md.update(String.valueOf(firstInstallTime).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Ignore
            }
            
            // Signature hash
            try {
                android.content.pm.PackageManager pm = context.getPackageManager();
                android.content.pm.Signature[] signatures;
                // Android P (API 28) and later read signers through SigningInfo; older versions
                // use the signatures array of PackageInfo.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    android.content.pm.PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                            android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES);
                    signatures = pi.signingInfo.getApkContentsSigners();
                } else {
                    android.content.pm.PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                            android.content.pm.PackageManager.GET_SIGNATURES);
                    signatures = pi.signatures;
                }
                if (signatures != null && signatures.length > 0) {
                    // Only the first signer is hashed.
                    md.update(signatures[0].toByteArray());
                }
            } catch (Exception e) {
                // Ignore
            }
            
            return md.digest();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Returns a copy, or null when no fingerprint has been built yet. It never starts
     * initialization.
     */
    public byte[] getDeviceFingerprint() {
        return deviceFingerprint != null ? deviceFingerprint.clone() : null;
    }
    
    /**
     * Native bytes are returned when the library gives a non-null result; otherwise
     * java.security.SecureRandom fills the buffer. A negative length throws in the fallback.
     */
    public byte[] secureRandom(int length) {
        if (nativeAvailable) {
            byte[] nativeResult = nativeSecureRandom(length);
            if (nativeResult != null) {
                return nativeResult;
            }
        }
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return random;
    }
    
    private static native byte[] nativeDeriveMagic(byte[] password);
    private static native byte[] nativeGenerateDeviceFingerprint(String androidId, String buildFp, String installId);
    
    private static native byte[] nativeSecureRandom(int length);

    private static native byte[] nativeDeriveKey(byte[] password, byte[] salt, byte[] fingerprint, int iterations);

    private static native int nativeGetVersion();

    /**
     * Returns the 32-byte HMAC-SHA256, or null after logging if the key is empty or the Mac cannot
     * be created. Callers must check for null.
     */
    public byte[] computeHmac(byte[] key, byte[] data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            Log.e("CryptoEngine", "HMAC computation failed", e);
            return null;
        }
    }
    

    private static native byte[] nativeEncryptGCM(byte[] plaintext, byte[] key, byte[] nonce);
    private static native byte[] nativeDecryptGCM(byte[] ciphertext, byte[] key, byte[] nonce);
    
    /**
     * AES-GCM with a 128-bit tag, matching TAG_SIZE. In the Java path, Cipher.doFinal appends the
     * 16-byte tag to the ciphertext. The nonce should be NONCE_SIZE bytes, and a key and nonce
     * pair must not be reused for two plaintexts.
     */
    public byte[] encryptGCM(byte[] plaintext, byte[] key, byte[] nonce) {
        // The native result is returned directly, with no Java fallback and no exception handling.
        if (nativeAvailable) {
            return nativeEncryptGCM(plaintext, key, nonce);
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            javax.crypto.spec.GCMParameterSpec gcmSpec = new javax.crypto.spec.GCMParameterSpec(128, nonce);
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, 
                new javax.crypto.spec.SecretKeySpec(key, "AES"), gcmSpec);
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            Log.e("CryptoEngine", "GCM encryption fallback failed", e);
            return null;
        }
    }
    
    /**
     * Expects ciphertext with the tag appended. In the Java path a wrong key, nonce or altered
     * data fails tag verification and gives null.
     */
    public byte[] decryptGCM(byte[] ciphertext, byte[] key, byte[] nonce) {
        if (nativeAvailable) {
            return nativeDecryptGCM(ciphertext, key, nonce);
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            javax.crypto.spec.GCMParameterSpec gcmSpec = new javax.crypto.spec.GCMParameterSpec(128, nonce);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, 
                new javax.crypto.spec.SecretKeySpec(key, "AES"), gcmSpec);
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            Log.e("CryptoEngine", "GCM decryption fallback failed", e);
            return null;
        }
    }

    /**
     * Binds the key to the device fingerprint by default.
     */
    public byte[] deriveKey(String password, byte[] salt) {
        return deriveKey(password, salt, true);
    }
    
    /**
     * Runs the two KeyDerivationTask instances, indexed 0 and 1, on the shared pool and returns
     * {key, hmacKey}. get() blocks until each finishes. The sequential retry runs only when an
     * exception is thrown. Null results without an exception give null.
     */
    public byte[][] deriveKeysPar(String password, byte[] salt) {
        try {
            KeyDerivationTask task1 = new KeyDerivationTask(this, password, salt, 0);
            KeyDerivationTask task2 = new KeyDerivationTask(this, password, salt, 1);

            Future<?> future1 = executor.submit(task1);
            Future<?> future2 = executor.submit(task2);

            byte[] key = (byte[]) future1.get();
            byte[] hmacKey = (byte[]) future2.get();

            if (key != null && hmacKey != null) {
                return new byte[][] {key, hmacKey};
            }
        } catch (Exception e) {
            Log.e("CryptoEngine", "Parallel key derivation failed", e);
            // Fallback to sequential if parallel fails
            byte[] key = deriveKey(password, salt);
            byte[] hmacKey = deriveHmacKey(password, salt);
            if (key != null && hmacKey != null) {
                return new byte[][] {key, hmacKey};
            }
        }
        return null;
    }

    /**
     * Derives the 32-byte HMAC key with 50,000 PBKDF2 iterations. The salt input is "HMAC_KEY" ||
     * salt || fingerprint, so the result differs from the AES key made from the same password and
     * salt. A null salt throws inside the try, which logs and returns null.
     */
    public byte[] deriveHmacKey(String password, byte[] salt, boolean useDeviceBinding) {
        // Fallback if password is empty or null
        if (password == null || password.isEmpty()) {
            // Null and empty passwords both map to this marker, so they give the same key.
            password = "MXA_NO_PASSWORD_V3_PROTECTION";
        }

        if (useDeviceBinding) {
            ensureDeviceFingerprint();
        }

        try {
            // Example: a 16-byte salt gives 8 + 16 = 24 bytes, or 56 with a 32-byte fingerprint
            // appended.
            int baseLen = 8 + salt.length; // 'HMAC_KEY' + salt
            byte[] combined;
            byte[] hmacPrefix = "HMAC_KEY".getBytes(java.nio.charset.StandardCharsets.UTF_8);

            if (useDeviceBinding && deviceFingerprint != null) {
                combined = new byte[baseLen + deviceFingerprint.length];
                System.arraycopy(hmacPrefix, 0, combined, 0, 8);
                System.arraycopy(salt, 0, combined, 8, salt.length);
                System.arraycopy(deviceFingerprint, 0, combined, baseLen, deviceFingerprint.length);
            } else {
                combined = new byte[baseLen];
                System.arraycopy(hmacPrefix, 0, combined, 0, 8);
                System.arraycopy(salt, 0, combined, 8, salt.length);
            }

            // The first algorithm that returns a 32-byte key wins. Each algorithm gives different
            // bytes for the same input, so a key matches earlier output only when the same
            // algorithm is chosen.
            String[] algorithms = {"PBKDF2WithHmacSHA256", "PBKDF2WithHmacSHA1", "PBKDF2WithHmacSHA512"};
            char[] passwordChars = password.toCharArray();

            for (String alg : algorithms) {
                try {
                    javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance(alg);
                    javax.crypto.spec.PBEKeySpec spec = new javax.crypto.spec.PBEKeySpec(
                            passwordChars, combined, HMAC_KEY_ITERATIONS, 256);
                    byte[] result = factory.generateSecret(spec).getEncoded();
                    spec.clearPassword();
                    if (result != null && result.length == 32) {
                        return result;
                    }
                } catch (Exception e) {
                    Log.w("CryptoEngine", "HMAC key: Algorithm " + alg + " not available: " + e.getMessage());
                }
            }
            
            // Final fallback: Manual PBKDF2
            Log.w("CryptoEngine", "Using manual PBKDF2 for HMAC key derivation");
            // Manual PBKDF2 uses HMAC-SHA256 over the same combined input, with the UTF-8 bytes of
            // the password as the HMAC key.
            return derivePbkdf2Manually(passwordChars, HMAC_KEY_ITERATIONS, combined);

        } catch (Exception e) {
            Log.e("CryptoEngine", "HMAC key derivation failed", e);
            return null;
        }
    }

    /**
     * Binds the HMAC key to the device by default.
     */
    public byte[] deriveHmacKey(String password, byte[] salt) {
        return deriveHmacKey(password, salt, true);
    }

    /**
     * Derives the 32-byte AES key with 100,000 PBKDF2 iterations. The native path runs first. The
     * Java path runs only when the native result is null or threw, and the manual PBKDF2 runs
     * after that. It returns null when every path fails or the salt is null.
     */
    public byte[] deriveKey(String password, byte[] salt, boolean useDeviceBinding) {
        // Fallback: if password is null or empty, use a fixed marker
        if (password == null || password.isEmpty()) {
            password = "MXA_NO_PASSWORD_V3_PROTECTION";
        }
        
        // Validate salt
        if (salt == null) {
            // Unlike deriveHmacKey, a null salt is rejected here, before any work is done.
            Log.e("CryptoEngine", "deriveKey: salt is null");
            return null;
        }

        // Ensure device fingerprint is initialized
        if (useDeviceBinding) {
            ensureDeviceFingerprint();
        }

        byte[] passwordBytes = password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] key = null;
        
        // Try native implementation first
        if (nativeAvailable) {
            try {
                // An empty fingerprint array tells the native code to derive without device
                // binding.
                byte[] fp = (useDeviceBinding && deviceFingerprint != null) ? deviceFingerprint : new byte[0];
                key = nativeDeriveKey(passwordBytes, salt, fp, PBKDF2_ITERATIONS);
                if (key == null) {
                    Log.w("CryptoEngine", "Native key derivation returned null");
                }
            } catch (Exception e) {
                Log.e("CryptoEngine", "Native key derivation failed: " + e.getClass().getName() + ": " + e.getMessage(), e);
            }
        }
        
        // Java fallback when native derivation is unavailable or returned nothing
        if (key == null) {
            Log.w("CryptoEngine", "Using Java fallback for key derivation");
            try {
                byte[] combined;
                // The Java input is salt || fingerprint, without the prefix that deriveHmacKey
                // adds.
                if (useDeviceBinding && deviceFingerprint != null) {
                    combined = new byte[salt.length + deviceFingerprint.length];
                    System.arraycopy(salt, 0, combined, 0, salt.length);
                    System.arraycopy(deviceFingerprint, 0, combined, salt.length, deviceFingerprint.length);
                } else {
                    combined = salt;
                }
                
                String[] algorithms = {"PBKDF2WithHmacSHA256", "PBKDF2WithHmacSHA1", "PBKDF2WithHmacSHA512"};
                
                // Convert the UTF-8 password bytes back to chars
                String passwordStr = new String(passwordBytes, java.nio.charset.StandardCharsets.UTF_8);
                // The UTF-8 bytes are decoded back to chars because PBEKeySpec takes a char array.
                char[] passwordChars = passwordStr.toCharArray();
                
                for (String alg : algorithms) {
                    try {
                        javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance(alg);
                        javax.crypto.spec.PBEKeySpec spec = new javax.crypto.spec.PBEKeySpec(
                                passwordChars, combined, PBKDF2_ITERATIONS, 256);
                        byte[] result = factory.generateSecret(spec).getEncoded();
                        spec.clearPassword(); // immediately clear the PBEKeySpec
                        
                        // Only a 32-byte result, which is 256 bits, is accepted. Any other length
                        // moves on to the next algorithm.
                        if (result != null && result.length == 32) {
                            key = result;
                            break;
                        } else {
                            Log.w("CryptoEngine", "Algorithm " + alg + " returned invalid key: " +
                                (result == null ? "null" : "length=" + result.length));
                        }
                    } catch (java.security.NoSuchAlgorithmException e) {
                        Log.w("CryptoEngine", "Algorithm " + alg + " not available: " + e.getMessage());
                    } catch (Exception e) {
                        Log.e("CryptoEngine", "Algorithm " + alg + " failed: " + e.getClass().getName() + ": " + e.getMessage());
                    }
                }
                
                if (key == null) {
                    Log.w("CryptoEngine", "All standard algorithms failed, using manual PBKDF2 implementation");
                    // Reached when none of the three algorithms produced a valid key. The result
                    // is null if HmacSHA256 is also missing.
                    key = derivePbkdf2Manually(passwordChars, PBKDF2_ITERATIONS, combined);
                }
                
            } catch (Exception e) {
                Log.e("CryptoEngine", "Fallback key derivation failed completely: " +
                    e.getClass().getName() + ": " + e.getMessage(), e);
            }
            
            // Report a failed fallback
            if (key == null) {
                Log.e("CryptoEngine", "Java fallback key derivation also failed!");
            }
        }
        return key;
    }
    
    /**
     * Returns the 4-byte derived magic that opens a file's header. A null password throws before
     * either path is taken.
     */
    public byte[] deriveMagic(String password) {
        byte[] pwdBytes = password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (nativeAvailable) {
            return nativeDeriveMagic(pwdBytes);
        }
        
        try {
            // The fixed prefix is hashed before the password. This keeps the magic different from
            // a plain SHA-256 of the password, and only its first 4 bytes are kept.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update("MXA_MAGIC_DERIVE_V2".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] full = md.digest(pwdBytes);
            byte[] magic = new byte[DERIVED_MAGIC_SIZE];
            System.arraycopy(full, 0, magic, 0, DERIVED_MAGIC_SIZE);
            return magic;
        } catch (Exception e) {
            // Fixed magic, used only when SHA-256 is unavailable.
            return new byte[] { 'M', 'X', 'A', '2' };
        }
    }
    
    /**
     * 使用 HMAC 保护整个文件头
     * 确保文件头不被篡改
     */
    public byte[] generateHeaderHmac(byte[] hmacKey, byte[] magic, byte[] salt, byte[] nonce) {
        // Builds the 33-byte header: magic(4) || version(1) || salt(16) || nonce(12). The version
        // byte is always FORMAT_VERSION_V3, so the MAC covers that value whatever the file's
        // version is. Only the leading bytes of magic, salt and nonce are read, so each array must
        // be at least that long. It returns null when computeHmac fails.
        byte[] headerData = new byte[DERIVED_MAGIC_SIZE + VERSION_SIZE + SALT_SIZE + NONCE_SIZE];
        System.arraycopy(magic, 0, headerData, 0, DERIVED_MAGIC_SIZE);
        headerData[DERIVED_MAGIC_SIZE] = FORMAT_VERSION_V3;
        System.arraycopy(salt, 0, headerData, DERIVED_MAGIC_SIZE + VERSION_SIZE, SALT_SIZE);
        System.arraycopy(nonce, 0, headerData, DERIVED_MAGIC_SIZE + VERSION_SIZE + SALT_SIZE, NONCE_SIZE);
        
        return computeHmac(hmacKey, headerData);
    }
    
    /**
     * 验证文件头 hmac
     */
    public boolean verifyHeaderHmac(byte[] hmacKey, byte[] magic, byte[] salt, byte[] nonce, byte[] expectedHmac) {
        // Recomputes the header MAC and compares it with the stored one. expectedHmac must hold at
        // least HMAC_SIZE bytes, since the loop reads indexes 0 to 31.
        byte[] actualHmac = generateHeaderHmac(hmacKey, magic, salt, nonce);
        if (actualHmac == null || expectedHmac == null) return false;
        
        // Differences are ORed over all 32 bytes with no early exit, so the time taken does not
        // depend on where the first mismatch is.
        int diff = 0;
        for (int i = 0; i < HMAC_SIZE; i++) {
            diff |= actualHmac[i] ^ expectedHmac[i];
        }
        return diff == 0;
    }
    
    /**
     * Compares the file's first four bytes with deriveMagic(password). It returns false for a
     * short file, a read error or a mismatch.
     */
    public boolean verifyMagic(File file, String password) {
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] fileMagic = new byte[DERIVED_MAGIC_SIZE];
                // A file shorter than four bytes, or a short read, counts as a mismatch.
                if (fis.read(fileMagic) != DERIVED_MAGIC_SIZE) return false;
                
                byte[] expectedMagic = deriveMagic(password);
                if (expectedMagic == null) return false;
                
                // The bytes are compared by OR-of-XOR over every byte rather than stopping at the
                // first difference.
                int diff = 0;
                for (int i = 0; i < DERIVED_MAGIC_SIZE; i++) {
                    diff |= fileMagic[i] ^ expectedMagic[i];
                }
                return diff == 0;
            }
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Reads the first 8 bytes and returns a FORMAT_VERSION_* value, or -1 for unknown data, a
     * short read or an IO error. Example: "MXA_PVT" followed by 0x01 gives 1. A 4-byte magic
     * followed by 0x05 gives 5.
     */
    public static int detectFormatVersion(File file) {
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                // 读取前8个字节
                byte[] header = new byte[8];
                if (fis.read(header) != 8) return -1;
                
                // 检查是否是旧 V1 格式 ("MXA_PVT" + 0x01)
                boolean isV1 = true;
                // Legacy files start with the seven bytes "MXA_PVT", and their version byte is at
                // index 7.
                for (int i = 0; i < magicBytes.length; i++) {
                    if (header[i] != magicBytes[i]) {
                        isV1 = false;
                        break;
                    }
                }
                // The legacy check comes first. A legacy header has 'P' at index 4, which matches
                // none of the newer version bytes anyway.
                if (isV1 && header[7] == 0x01) {
                    return FORMAT_VERSION_LEGACY;
                }
                
                // 检查版本号
                byte version = header[4];
                // Newer files have a 4-byte magic, so the version byte sits at index 4.
                if (version == FORMAT_VERSION_V3 || version == FORMAT_VERSION_V4 || version == FORMAT_VERSION_V5) {
                    return version;
                }
                if (version == FORMAT_VERSION_V2) {
                    return FORMAT_VERSION_V2;
                }
                
                return -1;
            }
        } catch (IOException e) {
            return -1;
        }
    }
    
    /**
     * False until checkKeyAttestation has run, and also when it recorded false.
     */
    public static boolean isKeystoreHardwareBacked() {
        return hardwareBacked != null && hardwareBacked;
    }
    
    /**
     * Dual-key Keystore Binding.
     * Computes a binding signature chained over two Keystore keys twice
     * and returns it only if both computations match.
     */
    public static byte[] loadDualKeystoreBinding() {
        // Computes the chained signature of the two binding keys twice, 5 ms apart, and returns it
        // only if both runs match. A mismatch returns null without falling back. A missing key, a
        // null signature or an exception falls back to the single-key binding.
        try {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // Create two independent keys
            if (!ks.containsAlias("MXA_DEVICE_BINDING_KEY"))
                createKeystoreKey("MXA_DEVICE_BINDING_KEY");
            // Creation can fail silently, so the keys fetched below are checked for null.
            if (!ks.containsAlias("MXA_DEVICE_BINDING_KEY_2"))
                createKeystoreKey("MXA_DEVICE_BINDING_KEY_2");

            javax.crypto.SecretKey key1 = (javax.crypto.SecretKey) ks.getKey("MXA_DEVICE_BINDING_KEY", null);
            javax.crypto.SecretKey key2 = (javax.crypto.SecretKey) ks.getKey("MXA_DEVICE_BINDING_KEY_2", null);

            // If either key could not be created or read, the single-key binding is used instead.
            if (key1 == null || key2 == null) {
                return loadKeystoreBinding();
            }

            // First signature
            byte[] sig1 = deriveBindingSignature(key1, key2);
            
            // Short pause between the two computations
            try { Thread.sleep(5); } catch (InterruptedException ignored) {}
            
            // Second signature
            byte[] sig2 = deriveBindingSignature(key1, key2);

            // Verify both signatures match
            if (sig1 == null || sig2 == null) {
                // Either computation failed, so control drops to the single-key binding.
                Log.w("CryptoEngine", "Keystore signature computation failed");
                return loadKeystoreBinding();
            }
            
            // Arrays of different lengths count as a mismatch. Arrays of equal length are compared
            // byte by byte with no early exit.
            int diff = 0;
            if (sig1.length == sig2.length) {
                for (int i = 0; i < sig1.length; i++) {
                    diff |= (sig1[i] ^ sig2[i]);
                }
            } else {
                diff = 1;
            }
            
            // This returns null rather than the single-key binding. The fingerprint is then built
            // without a Keystore binding.
            if (diff != 0) {
                Log.e("CryptoEngine", "Keystore signature inconsistent - possible tampering!");
                return null;
            }

            return sig1;
        } catch (Exception e) {
            Log.w("CryptoEngine", "Dual Keystore binding failed, falling back to single key: " + e.getMessage());
            return loadKeystoreBinding();
        }
    }

    // 辅助方法：创建特定别名的密钥（StrongBox → 标准 Keystore 降级链）
    public static void createKeystoreKey(String alias) {
        // Step 1: Try StrongBox-backed key (API 28+)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // On API 28 and later a StrongBox-backed HMAC-SHA256 signing key is tried first. Any
            // failure falls through to a plain Keystore key with the same alias and size.
            try {
                javax.crypto.KeyGenerator keyGen = javax.crypto.KeyGenerator.getInstance(
                        android.security.keystore.KeyProperties.KEY_ALGORITHM_HMAC_SHA256,
                        "AndroidKeyStore");
                keyGen.init(unnamed.StrongBoxSpecBuilder.enableStrongBox(
                        new android.security.keystore.KeyGenParameterSpec.Builder(alias,
                        android.security.keystore.KeyProperties.PURPOSE_SIGN)
                        .setKeySize(256))
                        .build());
                keyGen.generateKey();
                return; // StrongBox key created successfully
            } catch (android.security.keystore.StrongBoxUnavailableException e) {
                Log.w("CryptoEngine", "StrongBox not available, falling back to standard Keystore");
                // Continue to fallback below
            } catch (Exception e) {
                Log.w("CryptoEngine", "StrongBox key generation failed: " + e.getMessage() + ", falling back to standard Keystore");
                // Continue to fallback below
            }
        }
        
        // Step 2: Fallback to a standard Keystore key
        try {
            javax.crypto.KeyGenerator keyGen = javax.crypto.KeyGenerator.getInstance(
                    android.security.keystore.KeyProperties.KEY_ALGORITHM_HMAC_SHA256,
                    "AndroidKeyStore");
            // Same spec without StrongBox. A failure here is only logged, so the alias may still
            // be missing afterwards.
            keyGen.init(new android.security.keystore.KeyGenParameterSpec.Builder(alias,
                    android.security.keystore.KeyProperties.PURPOSE_SIGN)
                    .setKeySize(256)
                    .build());
            keyGen.generateKey();
        } catch (Exception e) {
            Log.e("CryptoEngine", "Failed to generate Keystore key: " + e.getMessage());
        }
    }
    
    // Single-key Keystore binding, used as fallback
    public static byte[] loadKeystoreBinding() {
        // Returns HMAC-SHA256 of a fixed constant under the first binding key. The result is 32
        // bytes and stays the same for as long as that key exists. It returns null if the key
        // cannot be created, read or used.
        try {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            if (!ks.containsAlias("MXA_DEVICE_BINDING_KEY"))
                createKeystoreKey("MXA_DEVICE_BINDING_KEY");
            javax.crypto.SecretKey key = (javax.crypto.SecretKey)
                    ks.getKey("MXA_DEVICE_BINDING_KEY", null);
            if (key == null) return null;
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(key);
            return mac.doFinal("MXA_DEVICE_BINDING_CONSTANT".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("CryptoEngine", "Keystore binding not available: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Derive binding signature from two Keystore keys.
     * Uses HMAC(key1, constant) then HMAC(key2, firstHmac).
     */
    public static byte[] deriveBindingSignature(javax.crypto.SecretKey key1, javax.crypto.SecretKey key2) {
        // Computes HMAC(key2, HMAC(key1, constant)), so the result depends on both keys. It
        // returns null on any failure.
        try {
            // First HMAC: key1 signs the constant
            javax.crypto.Mac mac1 = javax.crypto.Mac.getInstance("HmacSHA256");
            mac1.init(key1);
            byte[] firstHmac = mac1.doFinal("MXA_DEVICE_BINDING_CONSTANT".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            
            // Second HMAC: key2 signs the first HMAC
            javax.crypto.Mac mac2 = javax.crypto.Mac.getInstance("HmacSHA256");
            mac2.init(key2);
            return mac2.doFinal(firstHmac);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Runs at most once per process once it has stored a result. Only the first binding key is
     * examined. A missing key or any failure records false.
     */
    public static void checkKeyAttestation() {
        if (hardwareBacked != null) return;
        try {
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            if (ks.containsAlias("MXA_DEVICE_BINDING_KEY")) {
                javax.crypto.SecretKey key = (javax.crypto.SecretKey)
                        ks.getKey("MXA_DEVICE_BINDING_KEY", null);
                if (key != null) {
                    javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory
                            .getInstance(key.getAlgorithm(), "AndroidKeyStore");
                    android.security.keystore.KeyInfo keyInfo = (android.security.keystore.KeyInfo)
                            keyFactory.getKeySpec(key, android.security.keystore.KeyInfo.class);
                    // isInsideSecureHardware() is deprecated on API 31+ but still
                    // functions. Use AttestationReporter for SecurityLevel on API 31+.
                    hardwareBacked = keyInfo.isInsideSecureHardware();
                    // API 31 and later also pass the KeyInfo to AttestationReporter.
                    if (sdkInt >= 31) {
                        unnamed.AttestationReporter.reportSecurityLevel(keyInfo);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            Log.w("CryptoEngine", "Key Attestation check failed: " + e.getMessage());
        }
        // Reached when the alias or key was missing or an exception was thrown.
        hardwareBacked = false;
    }
    
    /**
     * Evaluate password strength and return a score (0-100).
     * Higher score = stronger password.
     * 
     * Scoring criteria:
     * - Length (up to 40 points)
     * - Character classes: lower, upper, digits, symbols (10 points each)
     * - No run of three identical characters (10 points)
     * - No common pattern such as "123", "abc", "password", "qwerty" (10 points)
     * 
     * @param password The password to evaluate
     * @return Score 0-100 (0=very weak, 100=very strong)
     */
    public static int evaluatePasswordStrength(String password) {
        // Null and empty passwords score 0.
        if (password == null || password.isEmpty()) {
            return 0;
        }
        
        int score = 0;
        // Length is counted in UTF-16 chars, so a character outside the BMP counts as two.
        int length = password.length();
        
        // Base score from length (max 40 points)
        if (length >= 16) score += 40;
        else if (length >= 12) score += 30;
        else if (length >= 8) score += 20;
        else if (length >= 6) score += 10;
        // length < 6 = 0 points
        
        // Character complexity (max 40 points)
        boolean hasLower = false;
        boolean hasUpper = false;
        boolean hasDigit = false;
        boolean hasSymbol = false;
        
        // Each char counts toward one class only. Anything that is not lower case, upper case or a
        // digit, including spaces and letters without case, counts as a symbol.
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) hasLower = true;
            else if (Character.isUpperCase(c)) hasUpper = true;
            else if (Character.isDigit(c)) hasDigit = true;
            else hasSymbol = true;
        }
        
        if (hasLower) score += 10;
        if (hasUpper) score += 10;
        if (hasDigit) score += 10;
        if (hasSymbol) score += 10;
        
        // Bonus for no run of three identical characters (10 points)
        boolean hasTriple = false;
        // Looks for any three identical chars in a row. For passwords shorter than 3, the loop
        // does not run and the bonus is given.
        for (int i = 0; i < length - 2; i++) {
            if (password.charAt(i) == password.charAt(i + 1) && 
                password.charAt(i + 1) == password.charAt(i + 2)) {
                hasTriple = true;
                break;
            }
        }
        if (!hasTriple) {
            score += 10;
        }
        
        // Bonus for no common patterns (10 points)
        String lower = password.toLowerCase();
        // Checked on the lower-cased password. For example, "PASSWORD1" contains "password".
        boolean hasCommonPattern = lower.contains("123") || lower.contains("abc") || 
                                   lower.contains("password") || lower.contains("qwerty");
        if (!hasCommonPattern) {
            score += 10;
        }
        
        // Example: "Passw0rd!" gets 20 (length 9) + 40 (all four classes) + 10 (no triple) + 10
        // (the 0 breaks "password") = 80. "aaa123" gets 10 + 20 + 0 + 0 = 30. The largest possible
        // sum is 100, so the cap never changes the result.
        return Math.min(100, score);
    }
    
    /**
     * Get a human-readable strength label.
     */
    public static String getPasswordStrengthLevel(String password) {
        int score = evaluatePasswordStrength(password);
        // 70 or more is strong, 40 to 69 is medium, and anything lower is weak. For example, 80 is
        // strong and 30 is weak.
        if (score >= 70) return "strong";
        if (score >= 40) return "medium";
        return "weak";
    }

}
