/*
 * Holds sort options, a text view, a callback and a kind tag in final fields set once by the
 * constructor; it has no behavior of its own.
 */
package unnamed;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class ItemViewHolder {

    public final SortOption[] entries;

    public final int kind;

    public final TextView textView;

    public final Runnable callback;

    public ItemViewHolder(AppCompatActivity appCompatActivity, SortOption[] entries, TextView textView, Runnable callback, int kind) {
        this.kind = kind;
        this.entries = entries;
        this.textView = textView;
        this.callback = callback;
    }
}
