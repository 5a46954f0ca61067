/*
 * Row holder whose item view is itself the TextView, kept typed for binding.
 */
package unnamed;

import android.widget.TextView;

public final class TextViewHolder extends BaseViewHolder {
    public final TextView textView;

    public TextViewHolder(TextView itemView) {
        super(itemView);
        this.textView = itemView;
    }
}
