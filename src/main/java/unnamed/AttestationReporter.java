package unnamed;

import android.security.keystore.KeyInfo;
import android.util.Log;

/**
 * Logs the security level of a Keystore key (API 31 and later).
 */
public final class AttestationReporter {
    public static void reportSecurityLevel(KeyInfo keyInfo) {
        Log.i("CryptoEngine", "Key security level: " + keyInfo.getSecurityLevel());
    }
}
