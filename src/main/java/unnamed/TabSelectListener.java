package unnamed;

import com.evbevan.mixia.ui.FeedbackActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Switches the feedback screen between its two sections: tab 0 the form, tab 1 the history
 * (loaded on first show; selecting it again keeps the loaded list).
 */
public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final FeedbackActivity activity;

    public TabSelectListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.switchSection(tab.getPosition() == 1, false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TabSelectListener && ((TabSelectListener) other).activity == activity;
    }

    @Override
    public int hashCode() {
        return activity.hashCode();
    }
}
