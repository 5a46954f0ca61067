/*
 * Wraps a text view with an emoji helper, built with its second argument false. It forwards input
 * filters and all-caps changes to that helper. When attributes load, it enables or disables the
 * helper from a styled boolean.
 */
package unnamed;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import com.evbevan.mixia.R;

public final class TextViewHelper {
    public final TextView view;
    public final EmojiTextViewHelper helper;

    public TextViewHelper(TextView textView) {
        this.view = textView;
        this.helper = new EmojiTextViewHelper(textView, false);
    }

    public final InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        return this.helper.getFilters(inputFilterArr);
    }

    public final void loadAttributes(AttributeSet attributeSet, int i) {
        boolean z = true;
        // Reads the AppCompatTextView styleable using the given default style attribute and no
        // default style resource.
        TypedArray obtainStyledAttributes = this.view.getContext().obtainStyledAttributes(attributeSet, R.styleable.AppCompatTextView, i, 0);
        try {
            // attribute index 14 is a boolean flag that defaults to true
            if (obtainStyledAttributes.hasValue(14)) {
                z = obtainStyledAttributes.getBoolean(14, true);
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading throws.
            obtainStyledAttributes.recycle();
        }
        // Applied after recycling; when the attribute is absent the helper is enabled.
        setAllCapsEnabled(z);
    }

    public final void setAllCaps(boolean z) {
        this.helper.setAllCaps(z);
    }

    public final void setAllCapsEnabled(boolean z) {
        this.helper.setEnabled(z);
    }
}
