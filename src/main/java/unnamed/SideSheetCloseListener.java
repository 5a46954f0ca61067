/*
 * An accessibility action that moves a side sheet to the state fixed at construction, whatever the
 * view or arguments, and always reports the action as handled.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SideSheetCloseListener implements AccessibilityViewCommand {
    public final SideSheetBehavior sideSheet;
    public final int state;

    public SideSheetCloseListener(SideSheetBehavior sideSheet, int state) {
        this.sideSheet = sideSheet;
        this.state = state;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        sideSheet.setState(state);
        return true;
    }
}
