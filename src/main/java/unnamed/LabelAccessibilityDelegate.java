/*
 * Accessibility delegate that, after the default node setup, marks the host view's node as labeled
 * by the EditText inside the holder's input layout.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class LabelAccessibilityDelegate extends View.AccessibilityDelegate {
    public final InputFieldDelegate holder;

    public LabelAccessibilityDelegate(InputFieldDelegate inputFieldDelegate) {
        this.holder = inputFieldDelegate;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        EditText editText = this.holder.inputLayout.getEditText();
        // getEditText can return null while the layout has no child field, and the node is then
        // left with no label link.
        if (editText != null) {
            accessibilityNodeInfo.setLabeledBy(editText);
        }
    }
}
