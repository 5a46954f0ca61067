/*
 * Custom dialog whose public fields are bound to the dialog_general layout once in onCreate, so
 * callers set them before the dialog is first shown. If the custom view holds a layout_file_list
 * with a fixed positive height, that height becomes a cap. The list is then resized so the whole
 * card fits on screen. onCreate makes a first fit from a measured card. Follow-up DispatchRunnable
 * tasks are posted on the card from onCreate, onStart and adjustHeight, and adjustHeight
 * recomputes the list height from laid-out sizes. show and dismiss log window-manager
 * RuntimeExceptions instead of throwing them.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evbevan.mixia.R;

public final class GeneralDialog extends Dialog {

  /**
   * Each content and flag field is read only in onCreate, so a change made after the dialog is
   * created does not reach the views.
   */
  public CharSequence message;
  public String title;
  public View customView;
  public TextView titleView;
  public TextView messageView;
  public FrameLayout customContainer;
  public TextView positiveButton;
  public TextView negativeButton;
  public String positiveText;
  public String negativeText;
  public DialogInterface.OnClickListener positiveListener;
  public DialogInterface.OnClickListener negativeListener;
  public boolean noContentPadding;
  public View actionsLayout;
  /**
   * Cap for the file list, taken from its positive layout height in onCreate; zero or less skips
   * every fitting step.
   */
  public int maxHeight;
  /**
   * Set only when the custom view holds a layout_file_list with a fixed positive height; null
   * means no fitting is done.
   */
  public View fileList;
  public View cardRoot;
  /** The positive button leaves closing to its listener (input that is checked first). */
  public boolean manualDismiss;
  /** Set by DialogBuilder for dialogs that want the full usable height. */
  public boolean expanded;

  public GeneralDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because the platform rejects window features once content
    // has been set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_general);

    Window windowHandle = this.getWindow();
    if (windowHandle != null) {
      // Transparent, so only the layout's own card paints a background.
      windowHandle.setBackgroundDrawableResource(android.R.color.transparent);

      WindowManager.LayoutParams params = windowHandle.getAttributes();

      // The window takes 92% of the screen width; on a 1080 px wide display that is (int) 993.6 =
      // 993 px. The card measurement below uses the same ratio.
      float widthRatio = 0.92f;
      params.width =
          (int)
              (widthRatio
                  * this.getContext().getResources().getDisplayMetrics().widthPixels);

      windowHandle.setAttributes(params);

      windowHandle.setWindowAnimations(R.style.DialogAnimation);
    }

    this.titleView = this.findViewById(R.id.tv_dialog_title);
    this.messageView = this.findViewById(R.id.tv_dialog_message);
    this.customContainer = this.findViewById(R.id.fl_custom_container);
    this.positiveButton = this.findViewById(R.id.tv_btn_positive);
    this.negativeButton = this.findViewById(R.id.tv_btn_negative);
    this.cardRoot = this.findViewById(R.id.card_dialog_root);
    this.actionsLayout = this.findViewById(R.id.layout_dialog_actions);

    // Applied only here, so noContentPadding has to be set before onCreate runs.
    if (this.noContentPadding) {
      this.customContainer.setPadding(0, 0, 0, 0);
    }

    if (!TextUtils.isEmpty(this.title)) {
      this.titleView.setText(this.title);
      this.titleView.setVisibility(View.VISIBLE);
    } else {
      this.titleView.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(this.message)) {
      this.messageView.setText(this.message);
      this.messageView.setVisibility(View.VISIBLE);
    } else {
      this.messageView.setVisibility(View.GONE);
    }

    if (this.customView != null) {
      // A view can have only one parent, and addView throws if the custom view is still attached
      // elsewhere, for example to an earlier dialog, so it is detached first.
      this.customContainer.removeAllViews();
      if (this.customView.getParent() != null) {
        ((ViewGroup) this.customView.getParent()).removeView(this.customView);
      }
      this.customContainer.addView(this.customView);
      this.customContainer.setVisibility(View.VISIBLE);
    } else {
      this.customContainer.setVisibility(View.GONE);
    }

    // A button is shown only when its text is non-null and non-empty. Clicks go through a
    // DialogClickListener2 built with this dialog, with 0 for the positive button and 1 for the
    // negative one.
    if (!TextUtils.isEmpty(this.positiveText)) {
      this.positiveButton.setText(this.positiveText);
      this.positiveButton.setVisibility(View.VISIBLE);
      this.positiveButton.setOnClickListener(new DialogClickListener2(this, 0));
    } else {
      this.positiveButton.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(this.negativeText)) {
      this.negativeButton.setText(this.negativeText);
      this.negativeButton.setVisibility(View.VISIBLE);
      this.negativeButton.setOnClickListener(new DialogClickListener2(this, 1));
    } else {
      this.negativeButton.setVisibility(View.GONE);
    }

    if (this.customView != null) {
      View container = this.customView.findViewById(R.id.layout_file_list);
      if (container != null) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Only a fixed positive height counts. match_parent and wrap_content are negative
        // constants, so lists using them get no fitting at all.
        if (lp != null && lp.height > 0) {
          this.fileList = container;
          this.maxHeight = lp.height;

          Window softInputWindow = this.getWindow();
          if (softInputWindow != null) {
            // Clears only the adjust bits and sets ADJUST_NOTHING, keeping the rest of the soft
            // input mode. The keyboard then neither resizes nor pans this window, and adjustHeight
            // reads the visible frame instead.
            softInputWindow.setSoftInputMode(
                (softInputWindow.getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
          }

          if (this.titleView != null && this.titleView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams tlp = this.titleView.getLayoutParams();
            if (tlp instanceof ViewGroup.MarginLayoutParams) {
              ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tlp;
              int topMarginPx = dpToPx(this.getContext(), 12);
              int bottomMarginPx = dpToPx(this.getContext(), 6);
              // Margins are written only when they differ, because each setLayoutParams call
              // requests a new layout.
              if (mlp.topMargin != topMarginPx || mlp.bottomMargin != bottomMarginPx) {
                mlp.topMargin = topMarginPx;
                mlp.bottomMargin = bottomMarginPx;
                this.titleView.setLayoutParams(mlp);
              }
            }
          }

          if (this.actionsLayout != null) {
            ViewGroup.LayoutParams alp = this.actionsLayout.getLayoutParams();
            if (alp instanceof ViewGroup.MarginLayoutParams) {
              ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) alp;
              int actionsTopMarginPx = dpToPx(this.getContext(), 2);
              if (mlp.topMargin != actionsTopMarginPx) {
                mlp.topMargin = actionsTopMarginPx;
                this.actionsLayout.setLayoutParams(mlp);
              }
            }

            int desiredActionBottomPaddingPx = dpToPx(this.getContext(), 2);
            if (this.actionsLayout.getPaddingBottom() != desiredActionBottomPaddingPx) {
              this.actionsLayout.setPadding(
                  this.actionsLayout.getPaddingLeft(),
                  this.actionsLayout.getPaddingTop(),
                  this.actionsLayout.getPaddingRight(),
                  desiredActionBottomPaddingPx);
            }
          }

          // First fit of the file list, measuring the card before it is laid out.
          if (this.fileList != null && this.cardRoot != null && this.maxHeight > 0) {
            ViewGroup.LayoutParams fileLp = this.fileList.getLayoutParams();
            if (fileLp != null) {
              int fileHeight = this.measureContentHeight(fileLp);
              int cardHeight;
              if (this.cardRoot == null) {
                cardHeight = 0;
              } else {
                // The card is measured at the exact window width with an unspecified height, so it
                // reports its full content height before any layout pass.
                int widthSpec =
                    View.MeasureSpec.makeMeasureSpec(
                        (int)
                            (this.getContext().getResources().getDisplayMetrics().widthPixels
                                * 0.92f),
                        View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                this.cardRoot.measure(widthSpec, heightSpec);
                cardHeight = this.cardRoot.getMeasuredHeight();
              }
              if (cardHeight > 0) {
                // Example at density 3 on a 2400 px tall screen: 12 dp is 36, leaving 2364. A card
                // of 2800 holding a 600 list has 2200 of other content, so the list gets max(72,
                // 164) = 164, then min(164, 600) = 164.
                int availableHeight =
                    Math.max(
                        0,
                        this.getContext().getResources().getDisplayMetrics().heightPixels
                            - dpToPx(this.getContext(), 12));
                // Card height minus list height is everything else in the card, clamped at zero.
                int otherContentHeight = Math.max(0, cardHeight - fileHeight);
                int targetHeight =
                    Math.min(
                        Math.max(dpToPx(this.getContext(), 24), availableHeight - otherContentHeight),
                        this.maxHeight);
                if (fileLp.height != targetHeight) {
                  fileLp.height = targetHeight;
                  this.fileList.setLayoutParams(fileLp);
                }
              }
            }
          }

          if (this.cardRoot != null) {
            // Queues a DispatchRunnable on the card's message queue, so it runs only after the
            // current onCreate work has returned.
            this.cardRoot.post(new DispatchRunnable(10, this));
          }
        }
      }
    }
  }

  // Shrinks the file list so the whole dialog fits into the visible window area.
  public static void adjustHeight(GeneralDialog dialog) {
    // There is nothing to fit unless onCreate found a capped file list and the card.
    if (dialog.fileList == null || dialog.cardRoot == null || dialog.maxHeight <= 0) {
      return;
    }

    ViewGroup.LayoutParams lp = dialog.fileList.getLayoutParams();
    if (lp == null) {
      return;
    }

    // This is the whole card height. Zero means the card has not been laid out yet, so the task is
    // posted again instead of computing with zero.
    int otherHeight = dialog.cardRoot.getHeight();
    if (otherHeight <= 0) {
      dialog.cardRoot.post(new DispatchRunnable(10, dialog));
      return;
    }

    int fileHeight = dialog.measureContentHeight(lp);

    // The visible display frame shrinks when the keyboard or system bars cover part of the screen.
    // An empty frame falls back to the full display height.
    Rect r = new Rect();
    Window w = dialog.getWindow();
    if (w != null) {
      w.getDecorView().getWindowVisibleDisplayFrame(r);
    }
    int visibleScreenHeight = r.height();
    if (visibleScreenHeight <= 0) {
      visibleScreenHeight =
          dialog.getContext().getResources().getDisplayMetrics().heightPixels;
    }
    int verticalMarginPx = dpToPx(dialog.getContext(), 12);
    int availableHeightWithoutExtraMargin = Math.max(0, visibleScreenHeight - verticalMarginPx);
    int currentBasePanelHeight = otherHeight;
    int currentTotalDesiredDialogHeight = availableHeightWithoutExtraMargin;
    int currentDialogMaxHeight = dialog.maxHeight;
    int minConstraintPx = dpToPx(dialog.getContext(), 24);

    // Same formula as in onCreate: the list gets the space left after the rest of the card, at
    // least 24 dp and at most maxHeight. Example at density 3: visible 1800, margin 36, card 1500
    // and list 600 give 1764 - 900 = 864, which is capped to 600.
    int maxAllowedFileListHeight =
        Math.min(
            Math.max(
                minConstraintPx,
                currentTotalDesiredDialogHeight - Math.max(0, currentBasePanelHeight - fileHeight)),
            currentDialogMaxHeight);

    // Only a changed height triggers setLayoutParams and a new post, so the chain of posts stops
    // once the value settles.
    if (lp.height != maxAllowedFileListHeight) {
      lp.height = maxAllowedFileListHeight;
      dialog.fileList.setLayoutParams(lp);
      dialog.cardRoot.post(new DispatchRunnable(10, dialog));
    }
  }

  /**
   * Prefers the laid-out height, then the measured height, then the fixed layout height, then
   * maxHeight. Example: before layout with lp.height 600, both view heights are 0, so 600 is
   * returned. fileList must be non-null.
   */
  public int measureContentHeight(ViewGroup.LayoutParams lp) {
    int height = this.fileList.getHeight();
    if (height <= 0) {
      height = this.fileList.getMeasuredHeight();
    }
    if (height <= 0 && lp.height > 0) {
      height = lp.height;
    }
    if (height <= 0) {
      height = this.maxHeight;
    }
    return height;
  }

  @Override
  public void onStart() {
    // Queues the fit again each time the dialog starts, so a dialog shown again is fitted to the
    // current screen.
    super.onStart();
    if (this.cardRoot != null && this.fileList != null) {
      this.cardRoot.post(new DispatchRunnable(10, this));
    }
  }

  @Override
  public void show() {
    // Shows only while ApkInstallUtils.isActivityAlive accepts the context and the dialog is not
    // already showing.
    if (ApkInstallUtils.isActivityAlive(this.getContext())) {
      try {
        if (!this.isShowing()) {
          super.show();
        }
      } catch (RuntimeException error) {
        android.util.Log.w("GeneralDialog", "Dialog show rejected by window manager", error);
      }
    }
  }

  @Override
  public void dismiss() {
    // Dismisses only a dialog that is showing, so a second call does nothing.
    try {
      if (this.isShowing()) {
        super.dismiss();
      }
    } catch (RuntimeException error) {
      android.util.Log.w("GeneralDialog", "Dialog dismiss rejected by window manager", error);
    }
  }

  /**
   * Converts dp using the display density and truncates the result; at density 2.75, 2 dp is 5.5
   * and becomes 5 px.
   */
  public static int dpToPx(Context context, float dp) {
    return (int)
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
}
