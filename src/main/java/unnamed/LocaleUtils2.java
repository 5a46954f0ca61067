/*
 * Parses BCP 47 language tags and decides whether two locales match loosely. They match if equal,
 * or if the languages agree, neither is a pseudo-locale, and the script, or else the country,
 * fits.
 */
package unnamed;

import java.util.Locale;

public abstract class LocaleUtils2 {

    public static Locale toLocale(final String str) {
        return Locale.forLanguageTag(str);
    }

    public static final Locale[] pseudoLocales = {
            new Locale("en", "XA"),  // Accented English
            new Locale("ar", "XB"),  // Bidi (Arabic) English
    };

    public static boolean isSameLocale(final Locale locale1, final Locale locale2) {
        if (locale1.equals(locale2)) return true;

        if (!locale1.getLanguage().equals(locale2.getLanguage())) return false;

        for (final Locale pseudo : pseudoLocales) {
            // Pseudo-locales match only by exact equality, so en-XA never matches plain en.
            if (pseudo.equals(locale1)) return false;
        }

        for (final Locale pseudo : pseudoLocales) {
            if (pseudo.equals(locale2)) return false;
        }

        final String s1 = locale1.getScript();
        // The check is one-sided. For example, locale1 en matches locale2 en-GB, but locale1 en-US
        // does not match locale2 en-GB.
        if (s1.isEmpty()) {
            final String c1 = locale1.getCountry();
            return c1.isEmpty() || c1.equals(locale2.getCountry());
        }

        final String s2 = locale2.getScript();
        return s1.equals(s2);
    }
}
