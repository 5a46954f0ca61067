/*
 * Builds the announcement's view entirely in code, with no layout resource: a vertical column of
 * title, optional image, text, optional link, an "知道了" button and a centered "不再提示" line. Both
 * controls end in dismiss, so the dismiss listener set in onCreate is the single point where the
 * next announcement takes over. Ignored ids live in the activity's SharedPreferences as a string
 * set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.model.Announcement;
import com.google.android.material.button.MaterialButton;

import java.util.HashSet;
import java.util.Set;

/**
 * One server announcement: title, text, an optional image and link. "不再提示" stores its id in
 * ignored_announcement_ids so it is not shown again; closing the dialog in any way hands over to
 * onDone, which shows the next announcement.
 */
public final class AnnouncementDialog extends Dialog {
    public final MainActivity activity;
    public final Announcement announcement;
    public final DialogInterface.OnDismissListener onDone;

    public AnnouncementDialog(MainActivity activity, Announcement announcement, DialogInterface.OnDismissListener onDone) {
        super(activity);
        this.activity = activity;
        this.announcement = announcement;
        this.onDone = onDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView further down, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // Outer padding in pixels, e.g. 20 dp at density 2.0 gives 40 px on every side.
        int pad = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(ColorUtils.getColor(context, R.color.surface));

        TextView title = new TextView(context);
        // A null or empty title falls back to "公告".
        title.setText(TextUtils.isEmpty(this.announcement.getTitle()) ? "公告" : this.announcement.getTitle());
        title.setTextSize(18f);
        title.setTextColor(ColorUtils.getColor(context, R.color.text_primary));
        root.addView(title);

        String imageUrl = this.announcement.getImageUrl();
        // The image row exists only for a non-empty URL; Glide fills it asynchronously, so the
        // dialog may appear before the picture does.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = new ImageView(context);
            // With full width and wrap-content height, adjusting view bounds keeps the picture's
            // aspect ratio.
            image.setAdjustViewBounds(true);
            image.setPadding(0, dp(12), 0, 0);
            root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(context).load(imageUrl).into(image);
        }

        TextView content = new TextView(context);
        content.setText(this.announcement.getContent());
        content.setTextColor(ColorUtils.getColor(context, R.color.text_secondary));
        content.setPadding(0, dp(12), 0, dp(12));
        root.addView(content);

        final String linkUrl = this.announcement.getLinkUrl();
        if (!TextUtils.isEmpty(linkUrl)) {
            TextView link = new TextView(context);
            link.setText("查看详情");
            link.setTextColor(ColorUtils.getColor(context, R.color.link));
            link.setPadding(0, 0, 0, dp(12));
            link.setOnClickListener(v -> openLink(linkUrl));
            root.addView(link);
        }

        MaterialButton ok = new MaterialButton(context);
        ok.setText("知道了");
        ok.setOnClickListener(v -> dismiss());
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView ignore = new TextView(context);
        ignore.setText("不再提示");
        ignore.setGravity(Gravity.CENTER_HORIZONTAL);
        ignore.setPadding(0, dp(10), 0, 0);
        ignore.setTextColor(ColorUtils.getColor(context, R.color.text_hint));
        // The id is written before dismissing, so onDone runs with the preference edit already
        // queued.
        ignore.setOnClickListener(v -> {
            ignoreAnnouncement();
            dismiss();
        });
        root.addView(ignore);

        setContentView(root);
        // Without onDone, closing the dialog leads nowhere further.
        if (this.onDone != null) {
            setOnDismissListener(this.onDone);
        }
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the root's surface colour visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog takes 90% of the screen width, e.g. 1080 px gives 972 px; height follows
            // the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Adds the announcement's id to the ignored set; an announcement without id cannot be ignored. */
    private void ignoreAnnouncement() {
        Long id = this.announcement.getId();
        if (id == null || this.activity.prefs == null) {
            return;
        }
        SharedPreferences prefs = this.activity.prefs;
        // The set returned by getStringSet must not be modified, so it is copied before the new id
        // is added.
        Set<String> ignored = new HashSet<>(prefs.getStringSet("ignored_announcement_ids", new HashSet<>()));
        // Ids are stored as decimal strings, e.g. 42 becomes "42"; adding one already present
        // leaves the set unchanged.
        ignored.add(String.valueOf(id));
        prefs.edit().putStringSet("ignored_announcement_ids", ignored).apply();
    }

    private void openLink(String url) {
        // Any failure, such as no app able to open the URL, ends in a toast instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Toaster.show(0, this.activity, "无法打开链接");
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 12 dp at density 2.75 gives 33 px.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
