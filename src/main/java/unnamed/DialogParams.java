/*
 * Holds the parts DialogCompressHandler's dialog is built from; the inflater is made once from the
 * context at construction, while every other field is set afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/** What DialogCompressHandler's dialog is built from: title or custom title view, icon, list and listeners. */
public final class DialogParams {
    public final Context context;
    public final LayoutInflater inflater;
    public View customView;
    public CharSequence title;
    public Drawable icon;
    public ListAdapter adapter;
    public boolean singleChoice;
    /**
     * Starts at -1, outside the row indices that begin at 0.
     */
    public int checkedItem = -1;
    public DialogInterface.OnClickListener onClickListener;
    public DialogInterface.OnKeyListener onKeyListener;

    public DialogParams(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}
