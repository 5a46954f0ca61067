package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evbevan.mixia.ui.FeedbackActivity;

/**
 * Text watcher of the feedback form. Kind 0 keeps the character counter under the content field
 * up to date ("n", or "n/max" when the field has a length filter).
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final FeedbackActivity activity;
    public final int kind;

    public TextWatcherAdapter(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (kind != 0 || activity.charCountView == null) {
            return;
        }
        int length = s == null ? 0 : s.length();
        int max = -1;
        if (activity.contentInput != null) {
            for (android.text.InputFilter filter : activity.contentInput.getFilters()) {
                if (filter instanceof android.text.InputFilter.LengthFilter) {
                    max = ((android.text.InputFilter.LengthFilter) filter).getMax();
                }
            }
        }
        activity.charCountView.setText(max > 0 ? length + "/" + max : String.valueOf(length));
    }
}
