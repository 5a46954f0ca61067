package unnamed;

import android.security.keystore.KeyGenParameterSpec;

/**
 * Asks for a StrongBox-backed key (API 28 and later).
 */
public final class StrongBoxSpecBuilder {
    public static KeyGenParameterSpec.Builder enableStrongBox(KeyGenParameterSpec.Builder builder) {
        return builder.setIsStrongBoxBacked(true);
    }
}
