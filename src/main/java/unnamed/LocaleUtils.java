/*
 * Converts between framework LocaleList objects and LocaleListCompat through language-tag strings,
 * and copies locales between configurations.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

/**
 * Static helpers moving locales between Configuration and LocaleListCompat through language-tag
 * strings.
 */
public abstract class LocaleUtils {
    /**
     * Copies configuration2's locale list and primary locale into configuration3, unless
     * AndroidCompat finds them the same as configuration's, in which case configuration3 stays
     * untouched.
     */
    public static void syncLocales(Configuration configuration, Configuration configuration2, Configuration configuration3) {
        LocaleList locales = configuration.getLocales();
        LocaleList locales2 = configuration2.getLocales();
        if (AndroidCompat.isSameLocaleList(locales2, locales)) {
            return;
        }
        configuration3.setLocales(locales2);
        configuration3.locale = configuration2.locale;
    }

    public static LocaleListCompat readLocale(Configuration configuration) {
        return LocaleListCompat.forLanguageTags(configuration.getLocales().toLanguageTags());
    }

    public static void applyDefaultLocale(LocaleListCompat localeListWrapper) {
        // Replaces the process-wide default LocaleList, which changes later default-locale lookups
        // across the app.
        LocaleList.setDefault(LocaleList.forLanguageTags(localeListWrapper.toLanguageTags()));
    }

    public static void applyLocale(Configuration configuration, LocaleListCompat localeListWrapper) {
        configuration.setLocales(LocaleList.forLanguageTags(localeListWrapper.toLanguageTags()));
    }
}
