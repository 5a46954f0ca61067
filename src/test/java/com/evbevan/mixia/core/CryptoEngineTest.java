/*
 * Checks CryptoEngine's password-derived keys using the application context. Keys from
 * deriveKeysPar must match deriveKey and deriveHmacKey for the same password and salt, and a wrong
 * password must fail both decryption and the header check. The device-bound key must also survive
 * a changed build fingerprint.
 */
package com.evbevan.mixia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CryptoEngineTest {

    @Test
    public void passwordKeysRoundTripAndHeaderRefusesWrongPassword() {
        CryptoEngine engine = new CryptoEngine(RuntimeEnvironment.getApplication());
        byte[] salt = engine.secureRandom(16);
        byte[] nonce = engine.secureRandom(12);
        byte[] data = "MiXia archive body".getBytes(StandardCharsets.UTF_8);

        // keys[0] serves as the body key and keys[1] as the header HMAC key, and these are what
        // the single derivations are compared against below.
        byte[][] keys = engine.deriveKeysPar("secret", salt);
        byte[] body = engine.encryptGCM(data, keys[0], nonce);
        assertArrayEquals(data, engine.decryptGCM(body, engine.deriveKey("secret", salt), nonce));
        // With the wrong key, GCM's tag check fails and decryptGCM returns null rather than
        // throwing.
        assertNull(engine.decryptGCM(body, engine.deriveKey("wrong", salt), nonce));

        byte[] magic = engine.deriveMagic("secret");
        byte[] hmac = engine.generateHeaderHmac(keys[1], magic, salt, nonce);
        assertTrue(engine.verifyHeaderHmac(engine.deriveHmacKey("secret", salt), magic, salt, nonce, hmac));
        assertFalse(engine.verifyHeaderHmac(engine.deriveHmacKey("wrong", salt), magic, salt, nonce, hmac));
    }

    @Test
    public void deviceBoundKeyStaysAfterASystemUpdate() {
        byte[] salt = new byte[16];
        // The fingerprint is cached statically; clearing it makes the next engine read Build
        // again, both before and after the change.
        CryptoEngine.cachedFingerprint.set(null);
        byte[] before = new CryptoEngine(RuntimeEnvironment.getApplication()).deriveKey("secret", salt, true);

        // Only the fingerprint string changes, and the assertion requires the device-bound key to
        // be the same before and after.
        ShadowBuild.setFingerprint("vendor/device/device:15/UPDATED/1:user/release-keys");
        CryptoEngine.cachedFingerprint.set(null);
        assertArrayEquals(before, new CryptoEngine(RuntimeEnvironment.getApplication()).deriveKey("secret", salt, true));
    }
}
