/*
 * Looks up an APK row's icon, title and subtitle views once, so binding code can reuse them
 * without repeating findViewById.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.mixia.R;

public final class ApkItemViewHolder {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;

    public ApkItemViewHolder(View itemView) {
        this.iconView = itemView.findViewById(R.id.iv_apk_icon);
        this.titleView = itemView.findViewById(R.id.tv_apk_title);
        this.subtitleView = itemView.findViewById(R.id.tv_apk_subtitle);
    }
}
