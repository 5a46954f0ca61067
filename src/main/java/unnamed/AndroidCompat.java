/*
 * Thin static wrappers over three platform calls: the default FORMAT-category locale, a LocaleList
 * equality check with the list as receiver, and stopping a service's foreground state with flag 1.
 */
package unnamed;

import android.os.LocaleList;

import com.evbevan.mixia.service.ArchiveService;

import java.util.Locale;

public abstract class AndroidCompat {
    public static Locale getDefaultFormatLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }

    public static boolean isSameLocaleList(Object other, LocaleList localeList) {
        return localeList.equals(other);
    }

    public static void stopForegroundNotification(ArchiveService service) {
        service.stopForeground(1);
    }
}
