/*
 * Builds a GeneralDialog fluently: callers set the public fields or call setItems, then call
 * build, create or show. build copies texts and flags onto a new dialog, takes the first non-null
 * of each group of aliased fields, and makes a ListView from items when no listView was given.
 * create is build under another name, and show builds and then shows; every call makes a new
 * dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evbevan.mixia.R;

/**
 * Collects the parts of a {@link GeneralDialog} (title, message, custom view, list items, buttons)
 * and builds it. view, contentView and customView all name the custom content; the first one set
 * is used. positiveAction and negativeAction are the button listeners under their other names.
 */
public class DialogBuilder {
    public final Context context;
    public String title;
    public CharSequence message;
    public View view;
    public View contentView;
    public View customView;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveAction;
    public DialogInterface.OnClickListener negativeAction;
    public DialogInterface.OnClickListener listListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public ListView listView;
    public CharSequence[] items;
    public boolean isSingleChoice;
    public boolean cancelable = true;
    public boolean expanded;
    public boolean fullWidth;
    public boolean manualDismiss;
    public boolean noContentPadding;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Converts dp to whole pixels with the display density, rounding to nearest; for example 16 dp
     * at density 2.75 gives 44 px.
     */
    public static int dpToPx(DialogBuilder builder, Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A plain list of choices; a click hands the index to listener and closes the dialog. */
    public final DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.listListener = listener;
        return this;
    }

    public final GeneralDialog build() {
        final GeneralDialog dialog = new GeneralDialog(this.context, R.style.CustomDialog);
        dialog.title = this.title;
        dialog.message = this.message;
        dialog.positiveText = this.positiveText;
        dialog.negativeText = this.negativeText;
        // The listener fields win over their action aliases when both are set.
        dialog.positiveListener = this.positiveListener != null ? this.positiveListener : this.positiveAction;
        dialog.negativeListener = this.negativeListener != null ? this.negativeListener : this.negativeAction;
        dialog.manualDismiss = this.manualDismiss;
        dialog.noContentPadding = this.noContentPadding;
        // Precedence is view, then contentView, then customView.
        View content = this.view != null ? this.view : (this.contentView != null ? this.contentView : this.customView);
        ListView list = this.listView;
        // Items become a new ListView only when no listView was supplied; the adapter gets 1 for
        // single choice and 0 otherwise.
        if (this.items != null && list == null) {
            list = new ListView(this.context);
            list.setAdapter(new ChoiceListAdapter(this, this.context, this.items, this.isSingleChoice ? 1 : 0));
            list.setDivider(null);
            // The generated list becomes the content only when no custom view was set.
            if (content == null) {
                content = list;
            }
        }
        // A click listener is attached only when there is both a list and a choice listener.
        if (list != null && this.listListener != null) {
            final DialogInterface.OnClickListener choice = this.listListener;
            final boolean singleChoice = this.isSingleChoice;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    choice.onClick(dialog, position);
                    // Plain lists always close after a click; a single-choice list stays open only
                    // when manualDismiss is set, so the caller can close it itself.
                    if (!singleChoice || !DialogBuilder.this.manualDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
        dialog.customView = content;
        // One flag drives both back-key cancel and touch-outside cancel; it starts as true.
        dialog.setCancelable(this.cancelable);
        dialog.setCanceledOnTouchOutside(this.cancelable);
        // dismissListener wins over onDismissListener.
        DialogInterface.OnDismissListener dismiss = this.dismissListener != null ? this.dismissListener : this.onDismissListener;
        if (dismiss != null) {
            dialog.setOnDismissListener(dismiss);
        }
        // Either flag turns on the dialog's expanded layout.
        if (this.expanded || this.fullWidth) {
            dialog.expanded = true;
        }
        return dialog;
    }

    public final GeneralDialog create() {
        return build();
    }

    public final GeneralDialog show() {
        GeneralDialog dialog = build();
        dialog.show();
        return dialog;
    }
}
