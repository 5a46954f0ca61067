package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row of the document-tree pickers (entries of a granted folder); like FileViewHolder, its views
 * are assigned after construction.
 */
public final class PickerViewHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView nameView;
    public TextView sizeView;
    public CheckBox checkBox;

    public PickerViewHolder(View v) {
        super(v);
    }
}
