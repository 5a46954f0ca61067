/*
 * Decides whether the UpdateDialog's action buttons fit side by side or must stack in a column,
 * applies that orientation, then adjusts the content height. Action 0 measures and lays out the
 * buttons. If that changed the layout, it posts a second task with action 1 on the root view, so
 * the height is adjusted only after the new layout pass. Any other action value only calls
 * adjustContentHeight.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

public final class ButtonLayoutTask implements Runnable {

    /**
     * 0 runs the measuring step; any other value skips straight to height adjustment.
     */
    public final int action;
    public final UpdateDialog target;

    public ButtonLayoutTask(UpdateDialog target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        UpdateDialog dialog = this.target;
        switch (action) {
            case 0:
                // Without a root view there is nothing to post to, so no height adjustment happens
                // either.
                if (dialog.updateRoot == null) return;
                boolean needsColumnLayout = false;
                // If any of these views is missing, needsColumnLayout stays false and the height
                // is adjusted at once.
                if (dialog.actionsLayout != null && dialog.browserButton != null && dialog.updateButton != null) {
                    int actionsWidth = dialog.actionsLayout.getWidth();
                    // Before the first layout pass the width is 0, so it falls back to the
                    // measured width, then to the dialog width minus 56dp.
                    if (actionsWidth <= 0) {
                        actionsWidth = dialog.actionsLayout.getMeasuredWidth();
                    }
                    if (actionsWidth <= 0) {
                        actionsWidth = Math.max(0, dialog.computeDialogWidth() - dialog.dpToPx(56));
                    }
                    int buttonCount = dialog.countVisibleButtons();
                    if (buttonCount > 1 && actionsWidth > 0) {
                        // Large fonts with three buttons always stack vertically
                        boolean useColumn = dialog.getContext().getResources().getConfiguration().fontScale >= 1.3f && buttonCount >= 3;
                        if (!useColumn) {
                            // Example: width 300 px, three buttons, 12dp gaps of 12 px each gives
                            // (300 - 24) / 3 = 92 px per button.
                            int totalPadding = (buttonCount - 1) * dialog.dpToPx(12);
                            if (actionsWidth > totalPadding) {
                                int buttonWidth = (actionsWidth - totalPadding) / buttonCount;
                                int buttonMaxWidth = dialog.dpToPx(16);
                                Button[] buttons = new Button[]{dialog.cancelButton, dialog.browserButton, dialog.updateButton};
                                for (Button button : buttons) {
                                    if (button == null || button.getVisibility() != View.VISIBLE) continue;
                                    CharSequence text = button.getText();
                                    String textStr = text == null ? "" : text.toString();
                                    // The text width, rounded up, plus a 16dp margin must fit the
                                    // per-button share; the first visible button that does not fit
                                    // forces the column.
                                    if ((int) Math.ceil(button.getPaint().measureText(textStr)) + buttonMaxWidth <= buttonWidth) continue;
                                    useColumn = true;
                                    break;
                                }
                            } else {
                                // When the gaps alone use up the width, no row can fit.
                                useColumn = true;
                            }
                        }
                        needsColumnLayout = useColumn;
                    }
                    // The first run always counts as changed, as does a switch of mode or an
                    // orientation that differs from the one requested.
                    boolean changed = !dialog.sizeAdjusted || dialog.layoutDone != needsColumnLayout || dialog.actionsLayout.getOrientation() != (needsColumnLayout ? 1 : 0);
                    dialog.layoutDone = needsColumnLayout;
                    dialog.sizeAdjusted = true;
                    dialog.actionsLayout.setOrientation(needsColumnLayout ? 1 : 0);
                    dialog.setButtonLayout(dialog.cancelButton, needsColumnLayout);
                    dialog.setButtonLayout(dialog.browserButton, needsColumnLayout);
                    dialog.setButtonLayout(dialog.updateButton, needsColumnLayout);
                    // From here the variable means "layout changed", which decides whether a
                    // follow-up pass is needed.
                    needsColumnLayout = changed;
                }
                if (!needsColumnLayout) {
                    dialog.adjustContentHeight();
                    return;
                }
                // Posting defers height adjustment until the new orientation has been measured.
                dialog.updateRoot.post(new ButtonLayoutTask(dialog, 1));
                return;
            default:
                dialog.adjustContentHeight();
                return;
        }
    }
}
