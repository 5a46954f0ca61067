package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.evbevan.mixia.R;

/**
 * State of an alert dialog's layout: the layout from the alertDialogStyle, the views found in it
 * and the title, icon, list and adapter that AlertDialogCompat applies in onCreate.
 */
public final class AlertController {
    public final Context context;
    public final ThemedDialog dialog;
    public final Window window;
    public final int layoutResId;
    public boolean showTitle;
    /** Dismisses the dialog on a button click; no button message is set in this copy. */
    public final View.OnClickListener buttonClickListener;
    public CharSequence title;
    public Drawable icon;
    public View customTitleView;
    public TextView titleView;
    public ImageView iconView;
    public TextView messageView;
    public NestedScrollView scrollView;
    public RecycleListView listView;
    public ListAdapter adapter;
    public int checkedItem = -1;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;

    public AlertController(Context context, ThemedDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        this.layoutResId = a.getResourceId(R.styleable.AlertDialog_android_layout, 0);
        this.showTitle = a.getBoolean(R.styleable.AlertDialog_showTitle, true);
        a.recycle();
        // The layout carries its own title, so the window's title is never requested.
        dialog.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.buttonClickListener = v -> dialog.dismiss();
    }

    /** The custom panel when there is one, else the default; a ViewStub is inflated first. */
    public static ViewGroup resolvePanel(View customPanel, View defaultPanel) {
        if (customPanel == null) {
            if (defaultPanel instanceof ViewStub) {
                defaultPanel = ((ViewStub) defaultPanel).inflate();
            }
            return (ViewGroup) defaultPanel;
        }
        if (defaultPanel != null) {
            ViewParent parent = defaultPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(defaultPanel);
            }
        }
        if (customPanel instanceof ViewStub) {
            customPanel = ((ViewStub) customPanel).inflate();
        }
        return (ViewGroup) customPanel;
    }

    /** The dialog's list, with the paddings to use without a title (a) and without buttons (b). */
    public static class RecycleListView extends ListView {
        public final int a;
        public final int b;

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecycleListView);
            this.b = ta.getDimensionPixelOffset(R.styleable.RecycleListView_paddingBottomNoButtons, -1);
            this.a = ta.getDimensionPixelOffset(R.styleable.RecycleListView_paddingTopNoTitle, -1);
            ta.recycle();
        }
    }
}
