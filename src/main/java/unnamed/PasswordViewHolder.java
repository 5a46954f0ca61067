/*
 * View holder for one password row that looks up its name, preview, default badge and three action
 * icons once at construction, and keeps the owning PasswordListAdapter.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.mixia.R;

public final class PasswordViewHolder extends BaseViewHolder {

    public final TextView defaultBadge;
    public final TextView nameText;
    public final TextView previewText;
    public final ImageView editButton;
    public final ImageView deleteButton;
    public final ImageView setDefaultButton;
    public final PasswordListAdapter adapter;

    public PasswordViewHolder(PasswordListAdapter passwordListAdapter, View view) {
        super(view);
        this.adapter = passwordListAdapter;
        // findViewById returns null when an id is absent from the row layout, so the layout must
        // contain all six ids for these fields to be usable.
        this.nameText = (TextView) view.findViewById(R.id.tv_password_name);
        this.previewText = (TextView) view.findViewById(R.id.tv_password_preview);
        this.defaultBadge = (TextView) view.findViewById(R.id.tv_default_badge);
        this.editButton = (ImageView) view.findViewById(R.id.btn_edit);
        this.deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
        this.setDefaultButton = (ImageView) view.findViewById(R.id.btn_set_default);
    }
}
