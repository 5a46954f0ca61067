package unnamed;

/**
 * A small result pair used in three places, told apart by kind:
 * <ul>
 * <li>kind 0: an APK's {@code label} and {@code versionName} (ApkIconLoader.readApkInfo);</li>
 * <li>kind 1: a resolved archive {@code password} and the {@code source} it came from
 * (candidate, input, memory, archive_cache, default, empty; MainActivity.resolvePassword);</li>
 * <li>no-argument form: the Keystore encryption result, {@code encrypted} (Base64 ciphertext with
 * its GCM tag) and {@code iv} (Base64), both NO_WRAP (PasswordVault.encryptWithKeystore).</li>
 * </ul>
 */
public final class ApkInfo2 {
    public final int kind;
    public String label;
    public String versionName;
    public String password;
    public String source;
    public String encrypted;
    public String iv;

    public ApkInfo2() {
        this.kind = 2;
    }

    public ApkInfo2(String first, String second, int kind) {
        this.kind = kind;
        if (kind == 0) {
            this.label = first;
            this.versionName = second;
        } else {
            this.password = first;
            this.source = second;
        }
    }
}
