/*
 * Runs one CryptoEngine derivation on the stored password and salt when called, so it can go to an
 * executor and its key bytes come back through a Future.
 */
package unnamed;

import com.evbevan.mixia.core.CryptoEngine;
import java.util.concurrent.Callable;

/**
 * One half of CryptoEngine.deriveKeysPar: which 0 derives the encryption key, which 1 the HMAC key.
 */
public final class KeyDerivationTask implements Callable<byte[]> {
    public final CryptoEngine engine;
    public final String password;
    public final byte[] salt;
    public final int which;

    public KeyDerivationTask(CryptoEngine engine, String password, byte[] salt, int which) {
        this.engine = engine;
        this.password = password;
        this.salt = salt;
        this.which = which;
    }

    @Override
    public byte[] call() {
        // Any value of which other than 0 yields the HMAC key.
        return which == 0 ? engine.deriveKey(password, salt) : engine.deriveHmacKey(password, salt);
    }
}
