package unnamed;

import android.content.Intent;

/** Typed parcelable lookups of API 33 and later. */
public final class ParcelableCompat {
    private ParcelableCompat() {
    }

    /** The intent the installer puts under EXTRA_INTENT (the confirmation screen). */
    public static Intent getIntentExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
