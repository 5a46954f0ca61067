package unnamed;

import com.evbevan.mixia.ui.SettingsActivity;

/** The settings screen, handed to a task that updates its views (DispatchRunnable kind 17). */
public final class SettingsHolder {
    public final SettingsActivity settings;

    public SettingsHolder(SettingsActivity settings) {
        this.settings = settings;
    }
}
