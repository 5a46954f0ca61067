package unnamed;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public final class TextViewHelper {
    public final TextView view;
    public final HistoryCallback helper;

    public TextViewHelper(TextView textView) {
        this.view = textView;
        this.helper = new HistoryCallback(textView);
    }

    public final InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        // impl must be a DocumentUtils; any other type fails with ClassCastException.
        return ((DocumentUtils) this.helper.impl).getFilters(inputFilterArr);
    }

    public final void loadAttributes(AttributeSet attributeSet, int i) {
        // The flag stays true when the style does not set the attribute.
        boolean z = true;
        TypedArray obtainStyledAttributes = this.view.getContext().obtainStyledAttributes(attributeSet, StyleableAttrs.TEXT_VIEW, i, 0);
        try {
            // attribute index 14 is a boolean flag that defaults to true
            if (obtainStyledAttributes.hasValue(14)) {
                z = obtainStyledAttributes.getBoolean(14, true);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading throws.
            obtainStyledAttributes.recycle();
        }
        setAllCapsEnabled(z);
    }

    public final void setAllCaps(boolean z) {
        ((DocumentUtils) this.helper.impl).setAllCaps(z);
    }

    public final void setAllCapsEnabled(boolean z) {
        ((DocumentUtils) this.helper.impl).setAllCapsEnabled(z);
    }
}
