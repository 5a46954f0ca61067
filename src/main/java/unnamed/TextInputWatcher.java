/*
 * A TextWatcher that, after each edit, filters the adapter in holders[0] with the trimmed text and
 * shows textView only when the filtered list is empty. holders[0] is read on every edit, so an
 * adapter stored in the array after construction is picked up.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class TextInputWatcher implements TextWatcher {
    public final FilePickerAdapter[] holders;
    public final TextView textView;

    public TextInputWatcher(FilePickerAdapter[] holders, TextView textView) {
        this.holders = holders;
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        FilePickerAdapter[] holders = this.holders;
        FilePickerAdapter holder0 = holders[0];
        // With no adapter yet, the edit is ignored and textView keeps its current visibility.
        if (holder0 == null) {
            return;
        }
        holder0.setQuery(s.toString().trim());
        // The item count is read right after setQuery. Zero items makes textView VISIBLE; any
        // other count hides it with GONE.
        this.textView.setVisibility(holders[0].getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
