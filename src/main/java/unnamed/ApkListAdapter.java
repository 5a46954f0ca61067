/*
 * Feeds each ApkInfo of the list to the dialog as one row, reusing a recycled row view when the
 * list hands one in. Row positions double as item ids.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.mixia.R;

import java.util.List;

/**
 * Rows of the "several packages found" dialog: one ApkInfo each (icon, title, subtitle), laid out
 * by item_apk. The dialog's item click listener picks the package to install.
 */
public final class ApkListAdapter extends BaseAdapter {
    public final Context context;
    public final List items;

    public ApkListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stay valid only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false gives the row the parent's layout params while leaving
        // attachment to the ListView.
        View view = convertView != null ? convertView : LayoutInflater.from(this.context).inflate(R.layout.item_apk, parent, false);
        // Every element of items must be an ApkInfo, or this cast throws.
        ApkInfo info = (ApkInfo) this.items.get(position);
        ((TextView) view.findViewById(R.id.tv_apk_title)).setText(info.title);
        ((TextView) view.findViewById(R.id.tv_apk_subtitle)).setText(info.subtitle);
        // The icon comes from the package file itself, which ApkInfo keeps as icon.
        ApkUtils.loadFileIcon((ImageView) view.findViewById(R.id.iv_apk_icon), info.icon);
        return view;
    }
}
