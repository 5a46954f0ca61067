package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The privacy consent store, kept in the "privacy_prefs" preferences: whether the privacy policy was
 * accepted and for which version (privacy_version, current {@link #PRIVACY_VERSION}), the
 * data-collection switch (data_collection_enabled, default on), the server device id, and the
 * last seen reply of each feedback (reply_&lt;id&gt; = reply fingerprint). Until consent is given
 * for the current version nothing is sent.
 */
public final class FeedbackSubmitter {
    public static final String PREFS_NAME = "privacy_prefs";
    public static final int PRIVACY_VERSION = 3;

    public static volatile FeedbackSubmitter instance;

    public final Context context;
    public final SharedPreferences prefs;

    public FeedbackSubmitter(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static FeedbackSubmitter getInstance(Context context) {
        FeedbackSubmitter store = instance;
        if (store == null) {
            synchronized (FeedbackSubmitter.class) {
                store = instance;
                if (store == null) {
                    store = new FeedbackSubmitter(context);
                    instance = store;
                }
            }
        }
        return store;
    }

    /** The policy was accepted (any version). */
    public final boolean isPrivacyAccepted() {
        return this.prefs.getBoolean("privacy_accepted", false);
    }

    public final void setPrivacyAccepted(boolean accepted) {
        this.prefs.edit().putBoolean("privacy_accepted", accepted).apply();
    }

    /** Consent is given for the current policy version. */
    public final boolean hasConsent() {
        return isPrivacyAccepted() && this.prefs.getInt("privacy_version", 0) >= PRIVACY_VERSION;
    }

    /** Requests that identify the device (feedback device id) may be made. */
    public final boolean isEnabled() {
        return hasConsent();
    }

    /** Usage data (visit report, SDK permission flag) may be collected. */
    public final boolean isDataCollectionEnabled() {
        return hasConsent() && this.prefs.getBoolean("data_collection_enabled", true);
    }

    /**
     * A feedback has a reply that was not seen yet: it has a reply with a fingerprint, and that
     * fingerprint differs from the one stored under reply_&lt;id&gt;.
     */
    public final boolean isNewReply(int feedbackId, String replyFingerprint, boolean hasReply) {
        if (!hasReply || feedbackId <= 0 || TextUtils.isEmpty(replyFingerprint)) {
            return false;
        }
        return !replyFingerprint.equals(this.prefs.getString("reply_" + feedbackId, null));
    }
}
