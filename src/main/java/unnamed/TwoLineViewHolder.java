/*
 * Caches a row's title and subtitle text views from the platform text1 and text2 ids, its left and
 * right icons from icon1 and icon2, and an edit-query image from the app's own id. Binding code
 * can then use them without repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.mixia.R;

public final class TwoLineViewHolder {
    public final ImageView editQuery;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView subtitleView;
    public final TextView titleView;

    public TwoLineViewHolder(View view) {
        this.titleView = (TextView) view.findViewById(android.R.id.text1);
        this.subtitleView = (TextView) view.findViewById(android.R.id.text2);
        this.leftIcon = (ImageView) view.findViewById(android.R.id.icon1);
        this.rightIcon = (ImageView) view.findViewById(android.R.id.icon2);
        this.editQuery = (ImageView) view.findViewById(R.id.edit_query);
    }
}
