package unnamed;

import android.content.Context;

import androidx.profileinstaller.ProfileVerifier;

/** Records, after a baseline-profile install attempt, whether the app's profile is in place. */
public final class InstallNotifier {
    private InstallNotifier() {
    }

    /**
     * written tells whether a new profile was just written; the verifier re-reads the profile
     * state either way and stores it for later compilation-status queries.
     */
    public static void notifyResult(Context context, boolean written) {
        try {
            ProfileVerifier.writeProfileVerification(context);
        } catch (RuntimeException e) {
            android.util.Log.w("ProfileInstaller", "profile verification failed", e);
        }
    }
}
