/*
 * Runnable that shows an outcome dialog through an OpenTargetHelper, which owns the dialog and its
 * views. Mode 0 clears the helper's pendingTimeout and immediately runs a mode 1 copy of itself
 * when the activity is still alive. Any other mode builds the dialog: it dismisses the previous
 * one, inflates the layout, stores its views on the helper, styles them by success, optionally
 * shows a clickable path row, then shows the dialog and animates the icon. Listeners created here
 * hold the helper, so they act on whatever dialog and views it holds at click or dismiss time.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.evbevan.mixia.R;

public final class ResultDialogTask implements Runnable {
    /**
     * 0 selects the hand-off step; any other value builds and shows the dialog.
     */
    public final int mode;
    public final OpenTargetHelper host;
    public final boolean success;
    public final String title;
    public final String message;
    public final String path;
    public final String pathRoot;

    public ResultDialogTask(OpenTargetHelper host, boolean success, String title, String message, String path, String pathRoot, int mode) {
        this.mode = mode;
        this.host = host;
        this.success = success;
        this.title = title;
        this.message = message;
        this.path = path;
        this.pathRoot = pathRoot;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                OpenTargetHelper helper = this.host;
                // Cleared before the alive check, so it is reset even when no dialog ends up
                // shown.
                helper.pendingTimeout = null;
                Activity activity = helper.activity;
                // The copy carries the same data and is run directly on the current thread, not
                // posted.
                ResultDialogTask task = new ResultDialogTask(
                        helper,
                        this.success,
                        this.title,
                        this.message,
                        this.path,
                        this.pathRoot,
                        1
                );
                if (ApkInstallUtils.isActivityAlive(activity)) {
                    task.run();
                }
                break;
            default:
                OpenTargetHelper helper2 = this.host;
                Context ctx = helper2.activity;
                // Checked again because mode 1 can also be run on its own, not only from mode 0.
                if (ApkInstallUtils.isActivityAlive(ctx)) {
                    // The old dialog is dismissed before its field is overwritten; otherwise it
                    // would stay on screen with nothing referring to it.
                    ApkInstallUtils.dismissSafely(helper2.progressDialog);

                    helper2.progressDialog = new Dialog(ctx);
                    helper2.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // With both cancel routes off, only the action button or code can close the
                    // dialog.
                    helper2.progressDialog.setCancelable(false);
                    helper2.progressDialog.setCanceledOnTouchOutside(false);

                    View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_result, null);
                    helper2.progressDialog.setContentView(view);

                    // Stored on the helper so other code and the listeners below can reach these
                    // views after this task ends.
                    helper2.iconView = (ImageView) view.findViewById(R.id.iv_result_icon);
                    helper2.summaryText = (TextView) view.findViewById(R.id.tv_result_title);
                    helper2.detailText = (TextView) view.findViewById(R.id.tv_result_message);
                    helper2.footerText = (TextView) view.findViewById(R.id.tv_result_path);
                    helper2.containerLayout = (LinearLayout) view.findViewById(R.id.layout_path);
                    helper2.actionButton = (MaterialButton) view.findViewById(R.id.btn_ok);

                    // Success takes the title color and button tint from a color resource; failure
                    // uses one hard-coded hex color for both.
                    if (this.success) {
                        helper2.iconView.setImageResource(R.drawable.ic_success);
                        helper2.summaryText.setText(this.title);
                        helper2.summaryText.setTextColor(ctx.getResources().getColor(R.color.green_primary));
                        helper2.actionButton.setBackgroundTintList(ctx.getResources().getColorStateList(R.color.green_primary));
                    } else {
                        helper2.iconView.setImageResource(R.drawable.ic_error);
                        helper2.summaryText.setText(this.title);
                        helper2.summaryText.setTextColor(Color.parseColor("#F44336"));
                        helper2.actionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F44336")));
                    }

                    helper2.detailText.setText(this.message);

                    // The path row appears only for a non-null, non-empty path; clicks pass both
                    // pathRoot and path to ClickActionListener with mode 4.
                    if (this.path != null && !this.path.isEmpty()) {
                        helper2.containerLayout.setVisibility(View.VISIBLE);
                        helper2.footerText.setText(this.path);
                        helper2.containerLayout.setOnClickListener(
                                new ClickActionListener(helper2, this.pathRoot, this.path, 4)
                        );
                    } else {
                        helper2.containerLayout.setVisibility(View.GONE);
                    }

                    helper2.actionButton.setOnClickListener(new CloseListener(helper2, 2));
                    helper2.progressDialog.setOnDismissListener(new DismissListener(1, helper2));

                    // getWindow can return null, in which case the styling below is skipped and
                    // the dialog still shows.
                    Window window = helper2.progressDialog.getWindow();
                    if (window != null) {
                        // Transparent window background lets the inflated layout supply the
                        // dialog's visible shape.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted
                        // to content.
                        window.setLayout(-1, -2);
                        window.setGravity(Gravity.CENTER);
                        window.setWindowAnimations(R.style.DialogAnimation);
                    }

                    // A failed show nulls the field so it does not hold a dialog that never
                    // appeared; the icon animation runs only after a successful show.
                    if (!ApkInstallUtils.showDialogSafely(helper2.progressDialog)) {
                        helper2.progressDialog = null;
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.icon_bounce);
                        helper2.iconView.startAnimation(anim);
                    }
                }
                break;
        }
    }
}
