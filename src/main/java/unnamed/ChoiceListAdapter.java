/*
 * Turns an array of dialog items into list rows for a DialogBuilder. The constructor picks the row
 * layout from the list type, and getView then styles each row's stock text1 TextView using the
 * builder's context.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evbevan.mixia.R;

public final class ChoiceListAdapter extends ArrayAdapter {
    public final int layoutMode;
    public final DialogBuilder owner;

    public ChoiceListAdapter(DialogBuilder builder, Context context, CharSequence[] items, int listType) {
        // List type 1 uses the app's single-choice row; any other value uses the platform's
        // one-line row. Both layouts must contain android.R.id.text1, because getView looks it up
        // and casts it to TextView.
        super(context, listType == 1 ? R.layout.item_dialog_single_choice : android.R.layout.simple_list_item_1, android.R.id.text1, items);
        this.layoutMode = listType;
        this.owner = builder;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.layoutMode) {
            // Mode 0 also gives the text 24dp horizontal and 12dp vertical padding, converted
            // through the builder's dpToPx. Every other mode, 1 included, keeps the layout's own
            // padding. All modes use 15sp text in the primary text color.
            case 0: {
                View v1 = super.getView(position, convertView, parent);
                TextView tv = (TextView) v1.findViewById(android.R.id.text1);
                DialogBuilder owner = this.owner;
                tv.setTextColor(ColorUtils.getColor(owner.context, R.color.text_primary));
                tv.setTextSize(2, 15.0f);
                tv.setPadding(DialogBuilder.dpToPx(owner, owner.context, 24.0f), DialogBuilder.dpToPx(owner, owner.context, 12.0f), DialogBuilder.dpToPx(owner, owner.context, 24.0f), DialogBuilder.dpToPx(owner, owner.context, 12.0f));
                return v1;
            }
            default: {
                View v1 = super.getView(position, convertView, parent);
                TextView tv = (TextView) v1.findViewById(android.R.id.text1);
                tv.setTextColor(ColorUtils.getColor(this.owner.context, R.color.text_primary));
                tv.setTextSize(2, 15.0f);
                return v1;
            }
        }
    }
}
