/*
 * A serializable wrapper around an OkHttp HTTP/2 Settings object; its text form is the settings'
 * own text, or "null" when unset.
 */
package unnamed;

import java.io.Serializable;

import okhttp3.internal.http2.Settings;

public final class HttpSettingsHolder implements Serializable {
    public Settings settings;

    @Override
    public final String toString() {
        return String.valueOf(this.settings);
    }
}
