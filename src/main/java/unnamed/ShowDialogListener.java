/*
 * When the dialog is shown, it wires the dialog's positive button. It stores the button in
 * textViews[0] so holders of the same array can reach it, and enables it only while flags[0] is
 * false. It then has the activity style a link button with a dismiss task over the runnables, and
 * installs a confirm listener carrying the handlers, title, items and labels. The arrays are
 * shared by reference, so later writes to them are seen by every holder.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

public final class ShowDialogListener implements DialogInterface.OnShowListener {
	public final MainActivity activity;
	public final GeneralDialog dialogHolder;
	public final TextView[] textViews;
	public final boolean[] flags;
	public final Runnable[] runnables;
	public final FilePickerAdapter[] handlers;
	public final boolean showFlag;
	public final String title;
	public final DocumentFile[] items;
	public final String[] labels;

	public ShowDialogListener(MainActivity activity, GeneralDialog dialogHolder, TextView[] textViews, boolean[] flags, Runnable[] runnables, FilePickerAdapter[] handlers, boolean showFlag, String title, DocumentFile[] items, String[] labels) {
		this.activity = activity;
		this.dialogHolder = dialogHolder;
		this.textViews = textViews;
		this.flags = flags;
		this.runnables = runnables;
		this.handlers = handlers;
		this.showFlag = showFlag;
		this.title = title;
		this.items = items;
		this.labels = labels;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		GeneralDialog dialogHolder = this.dialogHolder;
		TextView positiveBtn = dialogHolder.positiveButton;
		textViews[0] = positiveBtn;
		boolean showFlag = this.showFlag;
		MainActivity.setEnabledWithAlpha(positiveBtn, !flags[0]);
		DialogDismissTask task = new DialogDismissTask(runnables, dialogHolder, 2);
		activity.styleLinkButton(dialogHolder, flags, task);
		positiveBtn.setOnClickListener(new ConfirmClickListener(activity, handlers, showFlag, dialogHolder, title, items, labels));
	}
}
