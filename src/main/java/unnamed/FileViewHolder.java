/*
 * Holds a file row's icon, name, size and checkbox views, which the constructor leaves null.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class FileViewHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView nameView;
    public TextView sizeView;
    public CheckBox checkBox;

    public FileViewHolder(View v) {
        super(v);
    }
}
