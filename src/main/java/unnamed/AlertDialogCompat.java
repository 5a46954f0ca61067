/*
 * Builds an alert dialog's window from the state held in an AlertController. The constructor
 * settles the theme and creates the controller. onCreate then inflates the controller's layout,
 * picks the top, content and button panels, wires the three buttons to one shared listener, fills
 * or hides the title, icon and message, and attaches any list and adapter. onCreate reads the
 * list, adapter, icon and custom title from the controller, so these must be set before it runs.
 * Later, key events go first to the controller's scroll view, and setTitle keeps the controller
 * and any bound title view in step.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.evbevan.mixia.R;

import java.util.WeakHashMap;

public final class AlertDialogCompat extends ThemedDialog implements DialogInterface {
    /**
     * Holds the views and settings that onCreate reads and fills in; the key handlers and setTitle
     * read it afterwards.
     */
    public final AlertController controller;

    /**
     * Returns the given value unchanged when its top byte is nonzero, and otherwise the theme's
     * alertDialogTheme attribute. For example, 0x7f0f0001 has top byte 127, so it comes back as
     * is, while 0 has top byte 0 and falls through to the lookup. The unsigned shift means any
     * negative value is also returned as is.
     */
    public static int resolveDialogTheme(Context context, int i) {
        if (((i >>> 24) & 255) >= 1) {
            return i;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    public AlertDialogCompat(ContextThemeWrapper contextThemeWrapper, int i) {
        // The theme must be resolved inside the super call, because Java allows no statement
        // before it. The controller is created after super returns, because getContext and
        // getWindow need the constructed dialog.
        super(contextThemeWrapper, resolveDialogTheme(contextThemeWrapper, i));
        this.controller = new AlertController(getContext(), this, getWindow());
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AlertController alertController = this.controller;
        int i = alertController.layoutResId;
        // The layout has to be set first, since every findViewById below searches it; without it
        // those lookups return null and the later calls fail.
        alertController.dialog.setContentView(i);
        AlertController alertController2 = this.controller;
        Context context = alertController2.context;
        Window window = alertController2.window;
        View parentPanel = window.findViewById(R.id.parentPanel);
        View defaultTopPanel = parentPanel.findViewById(R.id.topPanel);
        View defaultContentPanel = parentPanel.findViewById(R.id.contentPanel);
        View defaultButtonPanel = parentPanel.findViewById(R.id.buttonPanel);
        ViewGroup customPanel = (ViewGroup) parentPanel.findViewById(R.id.customPanel);
        window.setFlags(131072, 131072);
        // Giving the custom panel visibility 8 here makes hasCustomPanel false further down, which
        // lets the scroll-indicator block run.
        customPanel.setVisibility(8);
        View customTopPanel = customPanel.findViewById(R.id.topPanel);
        View customContentPanel = customPanel.findViewById(R.id.contentPanel);
        View customButtonPanel = customPanel.findViewById(R.id.buttonPanel);
        // Each custom-panel candidate is paired with its default counterpart; resolvePanel returns
        // the ViewGroup that every later step uses.
        ViewGroup topPanel = AlertController.resolvePanel(customTopPanel, defaultTopPanel);
        ViewGroup contentPanel = AlertController.resolvePanel(customContentPanel, defaultContentPanel);
        ViewGroup buttonPanel = AlertController.resolvePanel(customButtonPanel, defaultButtonPanel);
        NestedScrollView nestedScrollView = (NestedScrollView) window.findViewById(R.id.scrollView);
        alertController2.scrollView = nestedScrollView;
        nestedScrollView.setFocusable(false);
        alertController2.scrollView.setNestedScrollingEnabled(false);
        TextView textView = (TextView) contentPanel.findViewById(android.R.id.message);
        alertController2.messageView = textView;
        // When a message view exists, it is given visibility 8 and taken out of the scroll view.
        // If a list is set, the scroll view is then swapped for the list at the same child index,
        // so the list keeps the scroll view's place among its siblings. With no list, the whole
        // content panel gets visibility 8.
        if (textView != null) {
            textView.setVisibility(8);
            alertController2.scrollView.removeView(alertController2.messageView);
            if (alertController2.listView != null) {
                ViewGroup scrollParent = (ViewGroup) alertController2.scrollView.getParent();
                int indexOfChild = scrollParent.indexOfChild(alertController2.scrollView);
                scrollParent.removeViewAt(indexOfChild);
                scrollParent.addView(alertController2.listView, indexOfChild, new ViewGroup.LayoutParams(-1, -1));
            } else {
                contentPanel.setVisibility(8);
            }
        }
        Button button = (Button) buttonPanel.findViewById(android.R.id.button1);
        alertController2.positiveButton = button;
        // All three buttons share buttonClickListener.
        button.setOnClickListener(alertController2.buttonClickListener);
        // Bit flags for the visible buttons: 1 for positive, 2 for negative and 4 for neutral, so
        // only negative and neutral visible gives 6.
        int whichButtons;
        if (TextUtils.isEmpty(null)) {
            alertController2.positiveButton.setVisibility(8);
            whichButtons = 0;
        } else {
            alertController2.positiveButton.setText(null);
            alertController2.positiveButton.setVisibility(0);
            whichButtons = 1;
        }
        Button button2 = (Button) buttonPanel.findViewById(android.R.id.button2);
        alertController2.negativeButton = button2;
        button2.setOnClickListener(alertController2.buttonClickListener);
        if (TextUtils.isEmpty(null)) {
            alertController2.negativeButton.setVisibility(8);
        } else {
            alertController2.negativeButton.setText(null);
            alertController2.negativeButton.setVisibility(0);
            whichButtons |= 2;
        }
        Button button3 = (Button) buttonPanel.findViewById(android.R.id.button3);
        alertController2.neutralButton = button3;
        button3.setOnClickListener(alertController2.buttonClickListener);
        if (TextUtils.isEmpty(null)) {
            alertController2.neutralButton.setVisibility(8);
        } else {
            alertController2.neutralButton.setText(null);
            alertController2.neutralButton.setVisibility(0);
            whichButtons |= 4;
        }
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogCenterButtons, typedValue, true);
        // The layout changes only for the exact values 1, 2 or 4; a mix such as 3 or 6 matches no
        // branch and leaves every button's layout as it is.
        if (typedValue.data != 0) {
            // A single visible button is centered
            if (whichButtons == 1) {
                View centered = alertController2.positiveButton;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centered.getLayoutParams();
                layoutParams.gravity = 1;
                layoutParams.weight = 0.5f;
                centered.setLayoutParams(layoutParams);
            } else if (whichButtons == 2) {
                View centered = alertController2.negativeButton;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centered.getLayoutParams();
                layoutParams.gravity = 1;
                layoutParams.weight = 0.5f;
                centered.setLayoutParams(layoutParams);
            } else if (whichButtons == 4) {
                View centered = alertController2.neutralButton;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centered.getLayoutParams();
                layoutParams.gravity = 1;
                layoutParams.weight = 0.5f;
                centered.setLayoutParams(layoutParams);
            }
        }
        // With no bits set, the whole button panel gets visibility 8, which later makes hasButtons
        // false.
        if (whichButtons == 0) {
            buttonPanel.setVisibility(8);
        }
        // A custom title view goes in at index 0 of the top panel, and the default title template
        // is set to visibility 8 so the two never show together.
        if (alertController2.customTitleView != null) {
            topPanel.addView(alertController2.customTitleView, 0, new ViewGroup.LayoutParams(-1, -2));
            window.findViewById(R.id.title_template).setVisibility(8);
        } else {
            alertController2.iconView = (ImageView) window.findViewById(android.R.id.icon);
            // The default title is used only when the text is non-empty and showTitle is set.
            // Without an icon, the title view takes the icon's padding and the icon gets
            // visibility 8.
            if (!TextUtils.isEmpty(alertController2.title) && alertController2.showTitle) {
                alertController2.titleView = (TextView) window.findViewById(R.id.alertTitle);
                alertController2.titleView.setText(alertController2.title);
                Drawable drawable = alertController2.icon;
                if (drawable != null) {
                    alertController2.iconView.setImageDrawable(drawable);
                } else {
                    alertController2.titleView.setPadding(alertController2.iconView.getPaddingLeft(), alertController2.iconView.getPaddingTop(), alertController2.iconView.getPaddingRight(), alertController2.iconView.getPaddingBottom());
                    alertController2.iconView.setVisibility(8);
                }
            } else {
                // With no title, the template, the icon and the whole top panel all get visibility
                // 8, so hasTitle below is false.
                window.findViewById(R.id.title_template).setVisibility(8);
                alertController2.iconView.setVisibility(8);
                topPanel.setVisibility(8);
            }
        }
        // These three flags read visibility after all the steps above, so they must stay after
        // them.
        boolean hasCustomPanel = customPanel.getVisibility() != 8;
        // A null top panel also counts as no title.
        boolean hasTitle = (topPanel == null || topPanel.getVisibility() == 8) ? false : true;
        boolean hasButtons = buttonPanel.getVisibility() != 8;
        if (!hasButtons) {
            View textSpacerNoButtons = contentPanel.findViewById(R.id.textSpacerNoButtons);
            if (textSpacerNoButtons != null) {
                textSpacerNoButtons.setVisibility(0);
            }
        }
        if (hasTitle) {
            NestedScrollView nestedScrollView2 = alertController2.scrollView;
            if (nestedScrollView2 != null) {
                nestedScrollView2.setClipToPadding(true);
            }
            View titleDivider;
            // The title divider is looked up only when a list is shown; otherwise it stays as the
            // layout defines it.
            if (alertController2.listView != null) {
                titleDivider = topPanel.findViewById(R.id.titleDividerNoCustom);
            } else {
                titleDivider = null;
            }
            if (titleDivider != null) {
                titleDivider.setVisibility(0);
            }
        } else {
            View textSpacerNoTitle = contentPanel.findViewById(R.id.textSpacerNoTitle);
            if (textSpacerNoTitle != null) {
                textSpacerNoTitle.setVisibility(0);
            }
        }
        AlertController.RecycleListView recycleListView = alertController2.listView;
        if (recycleListView != null) {
            if (!hasButtons || !hasTitle) {
                // Only runs when the title or the buttons are missing. The top padding switches to
                // field a when there is no title, and the bottom padding to field b when there are
                // no buttons; the sides are kept.
                recycleListView.setPadding(recycleListView.getPaddingLeft(), hasTitle ? recycleListView.getPaddingTop() : recycleListView.a, recycleListView.getPaddingRight(), hasButtons ? recycleListView.getPaddingBottom() : recycleListView.b);
            }
        }
        if (!hasCustomPanel) {
            // The list, when set, takes precedence over the scroll view as the view that gets
            // scroll indicators.
            ViewGroup scrollContainer = alertController2.listView;
            if (scrollContainer == null) {
                scrollContainer = alertController2.scrollView;
            }
            if (scrollContainer != null) {
                // A title sets bit 1 and buttons set bit 2, so both give 3 and a title alone gives
                // 1. The mask 3 limits the change to these two bits. The separate up and down
                // indicator views are then removed from the content panel.
                int indicators = (hasTitle ? 1 : 0) | (hasButtons ? 2 : 0);
                View scrollIndicatorUp = window.findViewById(R.id.scrollIndicatorUp);
                View scrollIndicatorDown = window.findViewById(R.id.scrollIndicatorDown);
                WeakHashMap weakHashMap = ViewCompatRegistry.viewProperties;
                scrollContainer.setScrollIndicators(indicators, 3);
                if (scrollIndicatorUp != null) {
                    contentPanel.removeView(scrollIndicatorUp);
                }
                if (scrollIndicatorDown != null) {
                    contentPanel.removeView(scrollIndicatorDown);
                }
            }
        }
        AlertController.RecycleListView recycleListView2 = alertController2.listView;
        ListAdapter listAdapter;
        // The adapter is attached only when both a list and an adapter exist. A checkedItem of -1
        // or less means nothing is selected; otherwise that row is checked and the list scrolls to
        // it.
        if (recycleListView2 != null && (listAdapter = alertController2.adapter) != null) {
            recycleListView2.setAdapter(listAdapter);
            int checkedItem = alertController2.checkedItem;
            if (checkedItem > -1) {
                recycleListView2.setItemChecked(checkedItem, true);
                recycleListView2.setSelection(checkedItem);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        NestedScrollView nestedScrollView = this.controller.scrollView;
        // The scroll view gets the first chance at the key; only when it is missing or does not
        // use the event does normal dialog handling run.
        if (nestedScrollView == null || !nestedScrollView.executeKeyEvent(keyEvent)) {
            return super.onKeyDown(i, keyEvent);
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(int i, KeyEvent keyEvent) {
        NestedScrollView nestedScrollView = this.controller.scrollView;
        // Key-up follows the same order as onKeyDown, so both halves of a key press reach the
        // scroll view.
        if (nestedScrollView == null || !nestedScrollView.executeKeyEvent(keyEvent)) {
            return super.onKeyUp(i, keyEvent);
        }
        return true;
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        AlertController alertController = this.controller;
        // Stored on the controller so a later onCreate shows it. When a title view is already
        // bound, its text is updated at once.
        alertController.title = charSequence;
        TextView textView = alertController.titleView;
        if (textView != null) {
            textView.setText(charSequence);
        }
    }
}
