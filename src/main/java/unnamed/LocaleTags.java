/*
 * Gives the BCP 47 language tag of a Locale.
 */
package unnamed;

import java.util.Locale;

public abstract class LocaleTags {
    /**
     * Delegates to Locale.toLanguageTag; a null locale throws a NullPointerException.
     */
    public static String getLanguageTag(Locale loc) {
        return loc.toLanguageTag();
    }
}
