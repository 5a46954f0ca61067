/*
 * Update prompt dialog filled from an UpdateInfo. onCreate fixes the window width, binds the
 * views, sets title, version and notes, and for forced updates removes both cancelability and the
 * cancel button. Clicks go to UpdateDialogClickListener instances with codes 0, 1 and 2.
 * setButtonLayout, visibleIndexOf and countVisibleButtons share one order (cancel, browser,
 * update) and count only non-null VISIBLE buttons. adjustContentHeight caps the notes scroll area
 * so the card fits the visible screen, and show and dismiss log window-manager RuntimeExceptions
 * instead of throwing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbevan.mixia.R;
import com.evbevan.mixia.model.UpdateInfo;

public final class UpdateDialog extends Dialog {
    public Button browserButton;
    public Button cancelButton;
    public LinearLayout actionsLayout;
    public ScrollView contentScroll;
    public View updateRoot;
    public final UpdateInfo updateInfo;
    public final UpdateDialogListener listener;
    public boolean layoutDone;
    public boolean sizeAdjusted;
    public Button updateButton;

    public UpdateDialog(Context context, UpdateInfo updateInfo, UpdateDialogListener listener) {
        super(context, R.style.CustomDialog);
        this.updateInfo = updateInfo;
        this.listener = listener;
    }

    /**
     * stacked true stacks buttons at full width; false shares one row by weight
     * with width 0. Null buttons are ignored.
     */
    public final void setButtonLayout(Button button, boolean stacked) {
        if (button == null) return;

        int margin = dpToPx(8);
        int top =0;
        int buttonHeight = dpToPx(35);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(stacked ? ViewGroup.LayoutParams.MATCH_PARENT : 0, buttonHeight);
        if (stacked) {
            // Stacked layout: the first visible button sits flush and each later one gets an 8dp
            // gap above it.
            if (visibleIndexOf(button) != 0) {
                top = margin;

            }
            layoutParams.topMargin = top;

        } else {
            // Width 0 with weight 1 splits the row evenly among the visible buttons.
            layoutParams.weight = 1.0f;
            int side = dpToPx(6);
            int index = visibleIndexOf(button);
            int end=0;
            int start = 0;
            // With all three visible, cancel gets start 0 and end 6dp, browser gets 6dp on both
            // sides, and update gets start 6dp and end 0, giving 12dp between neighbours and none
            // at the row edges.
            if (index == 0) {
                start = 0;
            } else {
                start = side;
            }
            // A lone visible button is index 0 and also the last one, so both of its margins are
            // 0.
            if (index == countVisibleButtons() - 1) {
                end = 0;
            } else {
                end = side;
            }
            layoutParams.setMarginStart(start);
            layoutParams.setMarginEnd(end);
        }
        button.setLayoutParams(layoutParams);
        button.setSingleLine(true);
    }
    public final int dpToPx(int dp) {
        // The cast truncates, e.g. 35dp at density 2.75 gives 96.25,
        // stored as 96px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());

    }

    /** Limits the scrollable content height so the whole dialog fits into the visible screen area. */
    public final void adjustContentHeight() {
        // This does nothing before onCreate has found the views, or when the notes are hidden
        // because they are empty.
        if (this.updateRoot != null) {
            View view = this.contentScroll;


            if (view != null &&  view.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams layoutParams = this.contentScroll.getLayoutParams();
                int dialogWidth = computeDialogWidth();
                if (layoutParams != null) {
                    // Reset to WRAP_CONTENT first, so the measure below yields the natural
                    // content height rather than an earlier cap.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    this.contentScroll.setLayoutParams(layoutParams);
                    // Exact dialog width with an unspecified height,
                    // so nothing clips the measured height.
                    this.updateRoot.measure(View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int measuredHeight = this.updateRoot.getMeasuredHeight();
                    int scrollHeight = this.contentScroll.getMeasuredHeight();
                    // A zero height means nothing was measured, and the WRAP_CONTENT just set is
                    // kept.
                    if (measuredHeight > 0 && scrollHeight > 0) {
                        Rect rect = new Rect();
                        Window window = getWindow();

                        if (window != null) {
                            window.getDecorView().getWindowVisibleDisplayFrame(rect);
                        }
                        // With no window, or an empty visible frame, height is 0 and the display's
                        // full height in pixels is used instead.
                        int height = rect.height();
                        int minHeight = dpToPx(32);
                        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

                        if (height > 0) {
                            screenHeight = height;

                        }
                        int maxHeight = Math.max(0, screenHeight - dpToPx(24));


                        // otherHeight is everything in the card besides the scroll view, such as
                        // the title, version and button rows.
                        int otherHeight = Math.max(0, measuredHeight - scrollHeight);
                        int naturalHeight = scrollHeight;
                        // At density 2.75, a 1800px frame gives maxHeight 1734. With measured 1900
                        // and scroll 1600, other is 300 and the cap is min(1600, max(88, 1434)) =
                        // 1434. The minHeight floor can push the card past maxHeight when
                        // otherHeight is very large.
                        int cappedHeight = Math.min(naturalHeight, Math.max(minHeight, maxHeight - otherHeight));


                        // A fixed height is set only when the cap shrinks the notes; otherwise
                        // WRAP_CONTENT lets short notes size themselves.
                        if (cappedHeight < naturalHeight) {
                            layoutParams.height = cappedHeight;

                        } else {
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        this.contentScroll.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 to 3; setButtonLayout uses it to find the last visible button.
     */
    public final int countVisibleButtons() {
        Button[] buttons = {this.cancelButton, this.browserButton, this.updateButton};
        int count = 0;
        for (int i = 0; i < 3; i++) {

            View view = buttons[i];
            if (view != null) {

                if (view.getVisibility() == View.VISIBLE) {

                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public final void dismiss() {
        try {

            // The isShowing check makes repeat calls no-ops.
            if (isShowing()) {
                super.dismiss();
            }
        } catch (RuntimeException e) {
            Log.w("UpdateDialog", "Dialog dismiss rejected by window manager", e);
        }
    }

    public final int computeDialogWidth() {
        Window window = getWindow();
        // onCreate stores the computed width in the window attributes, so that value is returned
        // when positive, and the fallback repeats the same formula.
        if (window != null) {
            int width = window.getAttributes().width;
            if (width > 0) {
                return width;
            }
        }
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int horizontalPadding= dpToPx(32);

        // For a 1080px-wide screen at density 2.75: min(1122, 1080 - 176) = 904, then max(825,
        // 904) = 904px. On narrow screens the 300dp floor wins even if that is wider than the
        // screen minus padding.
        int maxWidth = Math.min(dpToPx(408), screenWidth - horizontalPadding*2);

        return Math.max(dpToPx(300), maxWidth);
    }

    /**
     * Returns the position among visible buttons. It returns 0 when the button is null, hidden or
     * not one of the three, so such a button is laid out as the first.
     */
    public final int visibleIndexOf(Button button) {
        Button[] orderedButtons = new Button[]{this.cancelButton, this.browserButton, this.updateButton};

        int visibleIndex = 0;
        for (int i = 0; i < 3; i++) {

            View buttonView = orderedButtons[i];
            if (buttonView != null) {

                if (buttonView.getVisibility() == View.VISIBLE) {

                    if (buttonView == button) {

                        return visibleIndex;
                    }
                    visibleIndex++;
                }
            }
        }
        return 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature must be requested before setContentView, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background keeps the default dialog frame from drawing behind
            // the layout's own card.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int horizontalPadding = dpToPx(32);
            int maxWidth = Math.min(dpToPx(408), screenWidth - horizontalPadding*2);

            attributes.width = Math.max(dpToPx(300), maxWidth);
            window.setAttributes(attributes);
        }
        // For a forced update, back and outside touches can't close the dialog, and the cancel
        // button is hidden below. Outside touches never cancel in either case.
        boolean cancelable = !this.updateInfo.isForceUpdate();
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        this.updateRoot = findViewById(R.id.card_update_root);
        this.contentScroll = (ScrollView) findViewById(R.id.scroll_update_content);
        this.actionsLayout = (LinearLayout) findViewById(R.id.layout_update_actions);
        TextView titleText = (TextView) findViewById(R.id.tv_update_title);
        TextView versionText = (TextView) findViewById(R.id.tv_update_version);
        TextView contentText = (TextView) findViewById(R.id.tv_update_content);
        this.browserButton = (Button) findViewById(R.id.btn_browser_update);
        this.updateButton = (Button) findViewById(R.id.btn_update);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
        String updateTitle = this.updateInfo.getUpdateTitle();
        // A null or empty title falls back to a fixed default string.
        Object title = TextUtils.isEmpty(updateTitle) ? "发现新版本" : updateTitle;
        titleText.setText((CharSequence) title);
        // For example, version name 2.1.0 shows as "v2.1.0".
        versionText.setText("v" + this.updateInfo.getVersionName());
        String updateContent = this.updateInfo.getUpdateContent();
        if (!TextUtils.isEmpty(updateContent)) {
            contentText.setText(updateContent);
            this.contentScroll.setVisibility(View.VISIBLE);
        } else {
            contentText.setText("");
            // adjustContentHeight then leaves the scroll view alone.
            this.contentScroll.setVisibility(View.GONE);
        }
        if (this.updateInfo.isForceUpdate()) {
            this.cancelButton.setVisibility(View.GONE);
        } else {
            this.cancelButton.setVisibility(View.VISIBLE);
            // The shared listener class tells the buttons apart by these codes: 0 for cancel, 1
            // for update and 2 for browser.
            this.cancelButton.setOnClickListener(new UpdateDialogClickListener(this, 0));
        }
        this.updateButton.setOnClickListener(new UpdateDialogClickListener(this, 1));
        this.browserButton.setOnClickListener(new UpdateDialogClickListener(this, 2));
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.updateRoot != null) {
            // Posting queues the task on the root view's message queue instead of running it
            // inside onStart.
            this.updateRoot.post(new ButtonLayoutTask(this, 0));
        }
    }

    @Override
    public final void show() {
        // Nothing is shown when DialogUtils.isActivityAlive rejects the context. A call while
        // already showing is ignored, and a RuntimeException from the window manager is logged
        // rather than thrown.
        if (DialogUtils.isActivityAlive(getContext())) {
            try {
                if (!isShowing()) {
                    super.show();
                }
            } catch (RuntimeException e) {
                Log.w("UpdateDialog", "Dialog show rejected by window manager", e);
            }
        }
    }
}
