/*
 * When the dialog's positive button is pressed, onClick reads the radio group and the check box,
 * writes both to the chooser_prefs preferences, resets the activity's previewState to 0 and opens
 * an encryption-mode list. The list's item handler carries on with a ToastTask picked by which
 * chooser was chosen.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

/**
 * "确定" of the file-chooser choice: stores the choice (chooser_type 0 built-in, 1 system) and
 * whether to remember it, then goes on as a remembered choice does, with the encryption-mode list.
 */
public final class ChooserConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final RadioGroup group;
    public final CheckBox remember;
    public final ArchiveOpenResultHandler callback;
    public final int mode;

    public ChooserConfirmListener(MainActivity activity, RadioGroup group, CheckBox remember,
                                  ArchiveOpenResultHandler callback, int mode) {
        this.activity = activity;
        this.group = group;
        this.remember = remember;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any checked id other than rb_system, including no selection at all (-1), counts as the
        // built-in chooser and is stored as 0.
        boolean builtin = this.group.getCheckedRadioButtonId() != R.id.rb_system;
        SharedPreferences prefs = this.activity.getSharedPreferences("chooser_prefs", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("chooser_type", builtin ? 0 : 1)
                .putBoolean("remember_chooser", this.remember.isChecked())
                .apply();
        this.activity.previewState = 0;
        // The two tasks differ only in kind: 2 follows the built-in chooser, 3 the system one.
        ToastTask next = builtin ? new ToastTask(this.activity, 2) : new ToastTask(this.activity, 3);
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.title = "选择加密模式";
        // Each item click goes to the DialogActionListener of kind 4, which holds the task chosen
        // above.
        builder.setItems(new String[]{"分享模式（可发送给他人解压）", "私密模式（仅本机可解压）"},
                new DialogActionListener(this.activity, next, 4));
        builder.show();
    }
}
